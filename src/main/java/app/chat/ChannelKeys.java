package app.chat;

/**
 * Maps Bayeux wire channels ("/meta/...", "/service/...", "/x") to the command they carry and
 * to the user channel they stand for.
 */
public class ChannelKeys {
	private static final String metaPrefix = "/meta/";
	private static final String servicePrefix = "/service/";

	/**
	 * "/service/x" stands for the user channel "/x".
	 */
	public static boolean isConvertible(String key) {
		return key != null && key.startsWith(servicePrefix);
	}

	public static String toChannel(String key) {
		return key.substring(Strings.length(servicePrefix) - 1);
	}

	/**
	 * "/meta/..." channels carry protocol messages and no user channel.
	 */
	public static boolean isReserved(String key) {
		return key != null && key.startsWith(metaPrefix);
	}

	public static CommandType getCommandType(String key) {
		if (key == null) {
			return CommandType.Unknown;
		}
		if (key.equals("/meta/handshake")) {
			return CommandType.Connect;
		}
		if (key.equals("/meta/connect")) {
			return CommandType.Stream;
		}
		if (key.equals("/meta/disconnect")) {
			return CommandType.Disconnect;
		}
		if (key.equals("/meta/bind")) {
			return CommandType.Bind;
		}
		if (key.equals("/meta/unbind")) {
			return CommandType.Unbind;
		}
		if (key.equals("/meta/subscribe")) {
			return CommandType.Subscribe;
		}
		if (key.equals("/meta/unsubscribe")) {
			return CommandType.Unsubscribe;
		}
		if (key.equals("/meta/notify")) {
			return CommandType.Notify;
		}
		if (isConvertible(key)) {
			return CommandType.Service;
		}
		if (isReserved(key)) {
			return CommandType.Unknown;
		}
		return CommandType.Publish;
	}
}
