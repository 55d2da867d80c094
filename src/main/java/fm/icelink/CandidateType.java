package fm.icelink;

/**
 * The topology of a candidate: a local (host) address, a public address learned from a server or a peer, or a relayed address.
 */
public enum CandidateType
{
	Private,
	Public,
	Relay
}
