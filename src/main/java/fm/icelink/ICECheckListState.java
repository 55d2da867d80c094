package fm.icelink;

/**
 * The state of a check list (RFC 8445 6.1.2.1).
 */
public enum ICECheckListState
{
	Running,
	Completed,
	Failed
}
