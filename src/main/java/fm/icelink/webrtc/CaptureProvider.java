package fm.icelink.webrtc;

import app.chat.DynamicObject;
import app.chat.RandomGenerator;

/**
 * A base capture provider class.
 */
public class CaptureProvider extends DynamicObject
{
	private RandomGenerator _randomizer;

	public CaptureProvider()
	{
		_randomizer = new RandomGenerator();
	}

	protected int getPacketDelay(int max)
	{
		// shift by one so the delay is never zero
		return _randomizer.nextInt(0, max) + 1;
	}

	/**
	 * Fires when percent exceeds a draw from nextInt(0, 100), so higher percentages delay more
	 * often.
	 */
	protected boolean shouldDelayPacket(int percent)
	{
		return percent > _randomizer.nextInt(0, 100);
	}

	protected boolean shouldDropPacket(int percent)
	{
		return percent > _randomizer.nextInt(0, 100);
	}
}
