package fm.icelink;

/**
 * The state of a component's SCTP association setup.
 */
public enum ICESctpInitializationState
{
	Inactive,
	Running,
	Finished,
	Failed
}
