package fm.icelink.webrtc;

import app.chat.DynamicObject;
import app.chat.RandomGenerator;

/**
 * Base for render providers. It supplies the random draws used to simulate dropped and delayed
 * packets, with one generator per instance.
 */
public class RenderProvider extends DynamicObject
{
	private RandomGenerator _randomizer = new RandomGenerator();

	protected int getPacketDelay(int maxDelay)
	{
		// Random delay of at least 1.

		return _randomizer.nextInt(0, maxDelay) + 1;
	}
	protected boolean shouldDelayPacket(int delayPercentage)
	{
		// True when a random value from 0 to 100 falls below the desired percentage.

		return (delayPercentage > _randomizer.nextInt(0, 100));
	}
	protected boolean shouldDropPacket(int dropPercentage)
	{
		// True when a random value from 0 to 100 falls below the desired percentage.

		return (dropPercentage > _randomizer.nextInt(0, 100));
	}
}
