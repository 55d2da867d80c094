package app.chat;

/**
 * Checks user channel names: "/" followed by non-empty segments, outside the reserved /meta and
 * /service namespaces.
 */
public class ChannelValidator {
	/**
	 * Returns false and puts the reason into error when the name is not valid.
	 */
	public static boolean validateChannel(String channel, Holder<String> error) {
		if (channel == null) {
			error.setValue("Channel cannot be null.");
			return false;
		}
		if (!channel.startsWith("/") || Strings.length(channel) < 2) {
			error.setValue("Channel must start with a forward slash (/) followed by a name.");
			return false;
		}
		if (channel.endsWith("/") || channel.contains("//")) {
			error.setValue("Channel segments cannot be empty.");
			return false;
		}
		if (channel.equals("/meta") || channel.startsWith("/meta/") || channel.equals("/service") || channel.startsWith("/service/")) {
			error.setValue("Channel cannot be in the reserved /meta or /service namespace.");
			return false;
		}
		error.setValue(null);
		return true;
	}
}
