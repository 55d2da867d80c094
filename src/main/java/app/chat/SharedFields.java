package app.chat;

/**
 * Shared accessors for the channel and record arrays held by messages, requests and event
 * arguments. Setters validate channel names unless told not to; invalid names throw.
 */
public class SharedFields {
	/**
	 * The single channel is the first one; null when there are none.
	 */
	public static String sharedGetChannel(String[] channels) {
		if (channels == null || ArrayHelper.length(channels) == 0) {
			return null;
		}
		return channels[0];
	}

	public static String[] sharedGetChannels(String[] channels) {
		return channels;
	}

	public static String[] sharedSetChannel(String channel) {
		return sharedSetChannel(channel, true);
	}

	/**
	 * Null gives a null array.
	 */
	public static String[] sharedSetChannel(String channel, boolean validate) {
		if (channel == null) {
			return null;
		}
		return sharedSetChannels(new String[] {channel}, validate);
	}

	public static String[] sharedSetChannels(String[] channels) {
		return sharedSetChannels(channels, true);
	}

	public static String[] sharedSetChannels(String[] channels, boolean validate) {
		if (channels != null && validate) {
			for (String channel : channels) {
				Holder<String> error = new Holder<String>(null);
				if (!ChannelValidator.validateChannel(channel, error)) {
					throw SharedFields.<RuntimeException>rethrow(new Exception(Strings.format("Invalid channel. {0}", error.getValue())));
				}
			}
		}
		return channels;
	}

	public static KeyValueEntry[] sharedGetRecords(KeyValueEntry[] records) {
		return records;
	}

	public static KeyValueEntry[] sharedSetRecords(KeyValueEntry[] records) {
		return sharedSetRecords(records, true);
	}

	/**
	 * With validate, every record needs a key.
	 */
	public static KeyValueEntry[] sharedSetRecords(KeyValueEntry[] records, boolean validate) {
		if (records != null && validate) {
			for (KeyValueEntry record : records) {
				if (record == null || record.getKey() == null) {
					throw SharedFields.<RuntimeException>rethrow(new Exception("key cannot be null."));
				}
			}
		}
		return records;
	}

	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
