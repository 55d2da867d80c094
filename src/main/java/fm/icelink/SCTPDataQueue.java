/*
 * Holds DATA chunks awaiting confirmation in a map keyed by the formatted TSN. add, lookup,
 * existence checks and removal all format the TSN the same way, while getTSNs and getEarliestTSN
 * parse the keys back into numbers.
 */
package fm.icelink;

import java.util.HashMap;

import app.chat.HashMapUtil;
import app.chat.IntParser;
import app.chat.LongFormatter;

class SCTPDataQueue
{
	private HashMap<String, SCTPDataChunk> _tsnDATADictionary; // (uint, Chunk) //TSN number and DATA chunks waiting for confirmation

	public void add(SCTPDataChunk chunk)
	{
		HashMapUtil.put(_tsnDATADictionary, LongFormatter.format(chunk.getTSN()), chunk);
	}

	public boolean chunkExists(long tsn)
	{
		return _tsnDATADictionary.containsKey(LongFormatter.format(tsn));
	}

	public SCTPDataChunk getChunk(long tsn)
	{
		SCTPDataChunk retChunk = null;

		// check if this TSN chunk still pending confirmation
		if (chunkExists(tsn))
		{
			// give away the chunk
			retChunk = HashMapUtil.asMap(_tsnDATADictionary).get(LongFormatter.format(tsn));
		}

		return retChunk;
	}

	public int getCount()
	{
		return HashMapUtil.size(_tsnDATADictionary);
	}

	/**
	 * Returns -1 for an empty queue. Otherwise it takes the plain minimum, unless the TSNs
	 * straddle the wrap point by having some above 3435973836 and some below 858993459, the same
	 * bounds compareTSNs uses. In that case the smallest high TSN is the oldest; for example, keys
	 * 4294967290, 4294967295 and 5 give 4294967290, not 5.
	 */
	public long getEarliestTSN()
	{
		if (HashMapUtil.size(_tsnDATADictionary) == 0)
		{
			return -1;
		}

		long earliestTSN = 0xFFFFFFFFL;
		long earliestHighTSNWrapAround = 0xFFFFFFFFL;

		boolean preexistingLowTSNs = false;
		boolean preexistingHighTSNs = false;
		for (String tsnStr : HashMapUtil.keySet(_tsnDATADictionary))
		{
			long tsn = IntParser.parseLong(tsnStr);

			if (earliestTSN > tsn)
			{
				earliestTSN = tsn;
			}

			// Using <= lets a high TSN equal to the starting 0xFFFFFFFF still set the flag.
			if (tsn > 3435973836L && tsn <= earliestHighTSNWrapAround)
			{
				earliestHighTSNWrapAround = tsn;
				preexistingHighTSNs = true;
			}

			if (tsn < 858993459L)
			{
				preexistingLowTSNs = true;
			}
		}

		if (preexistingLowTSNs && preexistingHighTSNs)
		{
			// the TSNs have wrapped around, so the lowest of the high TSNs is the earliest
			return earliestHighTSNWrapAround;
		}
		else
		{
			return earliestTSN;
		}
	}

	/**
	 * The order follows HashMap key iteration, so it is not sorted by TSN.
	 */
	public long[] getTSNs()
	{
		long[] retVal = new long[HashMapUtil.size(_tsnDATADictionary)];

		int n = 0;
		for (String tsnStr : HashMapUtil.keySet(_tsnDATADictionary))
		{
			retVal[n] = IntParser.parseLong(tsnStr);

			n++;
		}

		return retVal;
	}

	public boolean remove(long tsn)
	{
		return HashMapUtil.remove(_tsnDATADictionary, LongFormatter.format(tsn));
	}

	public void removeAll()
	{
		// Taking a snapshot of the keys first means the entries are removed without iterating over
		// the live key set.
		long[] existingTSNs = getTSNs();
		for (long tsn : existingTSNs)
		{
			HashMapUtil.remove(_tsnDATADictionary, LongFormatter.format(tsn));
		}
	}

	public SCTPDataQueue()
	{
		_tsnDATADictionary = new HashMap<String, SCTPDataChunk>();
	}
}
