package fm.icelink;

/**
 * The state of a candidate pair in a check list (RFC 8445 6.1.2.6).
 */
public enum ICECandidatePairState
{
	Waiting,
	InProgress,
	Succeeded,
	Failed
}
