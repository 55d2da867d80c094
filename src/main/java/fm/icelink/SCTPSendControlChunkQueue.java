/*
 * Holds outgoing control chunks in first-in, first-out order in a list created by the constructor.
 * Dequeue and peek return null on an empty queue instead of throwing, and only dequeue removes the
 * head.
 */
package fm.icelink;

import java.util.ArrayList;

import app.chat.ListHelper;

class SCTPSendControlChunkQueue
{
	private ArrayList<SCTPControlChunk> _controlChunks;

	public SCTPControlChunk dequeue()
	{
		SCTPControlChunk outChunk = null;

		if (_controlChunks != null && ListHelper.size(_controlChunks) > 0)
		{
			outChunk = (SCTPControlChunk)ListHelper.asList(_controlChunks).get(0);
			// Removing index 0 shifts every later chunk down one slot.
			ListHelper.removeAt(_controlChunks, 0);
		}

		return outChunk;
	}

	public void enqueue(SCTPControlChunk chunk)
	{
		_controlChunks.add(chunk);
	}

	public int getCount()
	{
		return ListHelper.size(_controlChunks);
	}

	public SCTPControlChunk peek()
	{
		SCTPControlChunk outChunk = null;

		if (_controlChunks != null && ListHelper.size(_controlChunks) > 0)
		{
			outChunk = (SCTPControlChunk)ListHelper.asList(_controlChunks).get(0);
		}

		return outChunk;
	}

	public SCTPSendControlChunkQueue()
	{
		_controlChunks = new ArrayList<SCTPControlChunk>();
	}
}
