package fm.icelink.webrtc;

import fm.icelink.RTPPacket;

import app.chat.DateUtils;
import app.chat.IntegerStrings;
import app.chat.LogDispatcher;

/**
 * Represents a video packetizer and depacketizer.
 */
public abstract class VideoPadep extends Padep {

	private long _startTicks = -1;
	private long _frameCount = 0;
	private long _lastLogFrameRateTimestamp = -1;
	/**
	 * Ticks run at 10,000,000 per second, so this is 150,000,000 ticks, or 15 seconds between
	 * frame-rate log lines.
	 */
	private long _logFrameRateIntervalTicks = 15000000 * 10;

	protected VideoPadep() {
	}

	/**
	 * Gets the average frame rate.
	 */
	public int getAverageFrameRate() {

		if (_frameCount == 0) {

			return -1;
		}

		// Calculate average frame rate.
		long ticks = DateUtils.toTicks(DateUtils.now()) - _startTicks;

		// Ignore less than one second.
		if (ticks < 10000000) {

			return -1;
		}

		// Frames per second: 300 frames over 100,000,000 ticks (10 s) give 30.
		return (int) (_frameCount * 10000000 / ticks);
	}

	/**
	 * Gets the next buffer timestamp, in clock rate units.
	 */
	public long getNextTimestamp(int clockRate) {

		// Determine current ticks.
		long ticks = DateUtils.toTicks(DateUtils.now());

		// The first frame fixes the start time, so its timestamp is 0.
		if (_startTicks == -1) {

			_startTicks = ticks;
		}

		// Increment frame count and log frame rate.
		_frameCount++;
		// Logged after the count is incremented so the current frame counts in the average.
		logFrameRate(ticks);

		// Determine next timestamp.
		long timestamp = clockRate * (ticks - _startTicks) / 10000000;

		// Elapsed seconds times clockRate: at 90000 Hz, 5,000,000 ticks (0.5 s) after the first
		// frame give 45000.
		return timestamp;
	}

	private void logFrameRate(long ticks) {

		// Check for sufficient time.
		if (LogDispatcher.isEnabled() && getAverageFrameRate() >= 0) {

			// Logs at most once per interval, and never before an average is available.
			if (_lastLogFrameRateTimestamp == -1 || ticks - _lastLogFrameRateTimestamp > _logFrameRateIntervalTicks) {

				// Log current frame rate.
				LogDispatcher.info("Average video frame rate: {0}",
						new String[] { IntegerStrings.integerToString(getAverageFrameRate()) });

				_lastLogFrameRateTimestamp = ticks;
			}
		}
	}

	public abstract RTPPacket[] packetize(byte[] buffer, int clockRate);
}
