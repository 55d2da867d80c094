/*
 * Keeps SCTP channels in a map keyed by the string form of each channel's ID, filled at
 * construction with one channel per ID from 0 up to one below the peer's pre-negotiated stream
 * count. Lookups by integer ID build the same string key.
 */
package fm.icelink;

import java.util.HashMap;

import app.chat.HashMapUtil;
import app.chat.IntegerStrings;

class SCTPChannels
{
	private HashMap<String, SCTPChannel> _channels; // (Integer,Channel)

	public void addChannel(SCTPChannel channel)
	{
		HashMapUtil.put(_channels, IntegerStrings.integerToString(Integer.valueOf(channel.getID())), channel);
	}

	public SCTPChannel getChannel(int channelID)
	{
		SCTPChannel retVal = null;

		String channelIDString = IntegerStrings.integerToString(channelID);
		// Returns null when no channel has this ID; with 5 streams, IDs 0 to 4 exist, so ID 5
		// yields null.
		if (_channels.containsKey(IntegerStrings.integerToString(channelID)))
		{
			retVal = HashMapUtil.asMap(_channels).get(channelIDString);
		}

		return retVal;
	}

	public int getCount()
	{
		return HashMapUtil.size(_channels);
	}

	public SCTPChannels(int peerMaxNumberOfAvailablePreNegotiatedStreams)
	{
		_channels = new HashMap<String, SCTPChannel>();

		// A count of 0 or less creates no channels, leaving getCount at 0.
		for (int channelId = 0; channelId < peerMaxNumberOfAvailablePreNegotiatedStreams; channelId++)
		{
			SCTPChannel channel = new SCTPChannel(channelId);
			addChannel(channel);
		}
	}
}
