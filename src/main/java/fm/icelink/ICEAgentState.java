package fm.icelink;

/**
 * The state of an ICE agent's connectivity checks.
 */
public enum ICEAgentState
{
	Inactive,
	Running,
	Completing,
	Completed,
	Failed
}
