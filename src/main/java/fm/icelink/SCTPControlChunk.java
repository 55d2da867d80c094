package fm.icelink;

import app.chat.AsyncTask2;
import app.chat.ConsumerChain;

/**
 * Base for control chunks. The bundling flag defaults to false and the timer chain to null until a
 * caller sets them.
 */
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

	private ConsumerChain<AsyncTask2> _timeoutTimerThread;

	public ConsumerChain<AsyncTask2> getTimeoutTimerThread()
	{
		return _timeoutTimerThread;
	}

	public void setTimeoutTimerThread(ConsumerChain<AsyncTask2> value)
	{
		_timeoutTimerThread = value;
	}

	protected SCTPControlChunk()
	{
		super();
	}
}
