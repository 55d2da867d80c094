package fm.icelink;

/**
 * When local candidates are signalled: Early sends each one as it is found (trickle ICE), Late
 * waits and puts them all in the offer or answer. The assigned value is the integer form used
 * across the native-extension boundary (AdobeLink).
 */
public enum CandidateMode
{
	Early(1),
	Late(2);

	private final int assignedValue;

	CandidateMode(int assignedValue)
	{
		this.assignedValue = assignedValue;
	}

	public int getAssignedValue()
	{
		return assignedValue;
	}

	/**
	 * Returns null for a value no mode has.
	 */
	public static CandidateMode getByAssignedValue(int value)
	{
		for (CandidateMode mode : values())
		{
			if (mode.assignedValue == value)
			{
				return mode;
			}
		}
		return null;
	}
}
