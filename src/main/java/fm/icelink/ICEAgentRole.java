package fm.icelink;

/**
 * The ICE role of an agent (RFC 8445): the controlling agent nominates the pair.
 */
public enum ICEAgentRole
{
	Controlling,
	Controlled
}
