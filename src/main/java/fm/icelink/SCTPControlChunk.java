/*
 * Gives every control chunk two settable properties: a flag saying whether it may be bundled with
 * DATA and SACK chunks, which the COOKIE ACK constructor sets to true, and a holder for a timeout
 * timer thread.
 */
package fm.icelink;

import app.chat.LoopThread;
import app.chat.ConsumerChain;

abstract class SCTPControlChunk extends SCTPChunk
{
	private boolean _canBundleWithDataAndSACKChunks;

	public boolean getCanBundleWithDataAndSACKChunks()
	{
		return _canBundleWithDataAndSACKChunks;
	}

	public void setCanBundleWithDataAndSACKChunks(boolean value)
	{
		_canBundleWithDataAndSACKChunks = value;
	}

	private ConsumerChain<LoopThread> _timeoutTimerThread;

	public ConsumerChain<LoopThread> getTimeoutTimerThread()
	{
		return _timeoutTimerThread;
	}

	public void setTimeoutTimerThread(ConsumerChain<LoopThread> value)
	{
		_timeoutTimerThread = value;
	}

	protected SCTPControlChunk()
	{
		super();
	}
}
