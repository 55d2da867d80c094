package fm.icelink.webrtc;

/**
 * How a video fits its frame: Contain shows the whole video (letterboxed), Cover fills the frame
 * (cropped), Stretch fills the frame (distorted). The assigned value is the integer form that
 * crosses the applet remoting messages and the Android render configuration.
 */
public enum LayoutScale
{
	Stretch(1),
	Contain(2),
	Cover(3);

	private final int assignedValue;

	LayoutScale(int assignedValue)
	{
		this.assignedValue = assignedValue;
	}

	public int getAssignedValue()
	{
		return assignedValue;
	}

	/**
	 * Returns null for a value no scale has.
	 */
	public static LayoutScale getByAssignedValue(int value)
	{
		for (LayoutScale scale : values())
		{
			if (scale.assignedValue == value)
			{
				return scale;
			}
		}
		return null;
	}
}
