/*
 * Builds intents with one fixed action, limits delivery to the app's own package and sends them
 * with Context.sendBroadcast. Most extra keys are rebuilt at runtime by decodeString from keyBytes
 * rather than written as literals. The call decodeString(keyBytes[24], keyBytes[12], keyBytes[19])
 * recurs in most methods with the same arguments as DETAILS_KIND_KEY, so it yields the same key.
 * Receivers tell broadcasts apart by the value under that key, such as "displayeditdelete",
 * "network_state_change" or "REFRESH_GROUP_UI".
 */
package app.chat;

import android.content.Context;
import android.content.Intent;

/**
 * Sends the app's UI update broadcasts.
 */
public final class BroadcastSender {

	/**
	 * decodeString walks this table as running deltas, so editing any entry changes every key
	 * built across it. It must stay declared above the DETAILS_ constants, because static fields
	 * are initialized in textual order and those constants read it.
	 */
	private static final byte[] keyBytes = { (byte) 0x5D, (byte) 0xC8,
			(byte) 0x9D, (byte) 0xB8, (byte) 0xFE, (byte) 0xF2, (byte) 0x0D,
			(byte) 0xF7, (byte) 0xFB, (byte) 0xF3, (byte) 0x0C, (byte) 0xF8,
			(byte) 0x02, (byte) 0x11, (byte) 0xF5, (byte) 0x06, (byte) 0xFF,
			(byte) 0x01, (byte) 0xED, (byte) 0x13, (byte) 0x01, (byte) 0xFE,
			(byte) 0xF8, (byte) 0x0E, (byte) 0x00, (byte) 0xEE, (byte) 0x06,
			(byte) 0xFE, (byte) 0xFA, (byte) 0x0A, (byte) 0xFB, (byte) 0xF8,
			(byte) 0x0E, (byte) 0x00, (byte) 0xEE, (byte) 0x06, (byte) 0xFE,
	};
	/**
	 * The extra keys of sendMessageDetails, which the quick-reply popup's MessageReceiver reads:
	 * the text, the kind (the marker), the name shown and the message id.
	 */
	public static final String DETAILS_TEXT_KEY = decodeString(keyBytes[10], (byte) (keyBytes[10] >>> 2),
			keyBytes[24]);
	public static final String DETAILS_KIND_KEY = decodeString(keyBytes[24], keyBytes[12], keyBytes[19]);
	/**
	 * The OR with 0x16 is evaluated once, at class initialization.
	 */
	public static final String DETAILS_NAME_KEY = decodeString(keyBytes[6], keyBytes[24], (byte) (keyBytes[24] | 0x16));
	public static final String DETAILS_ID_KEY = decodeString(keyBytes[10], keyBytes[15], (byte) -keyBytes[7]);

	/**
	 * This field is not final, and only sendCall reads it, masked with 0x3E, so any change to it
	 * changes the duration key.
	 */
	private static int keySeed = 213;

	/**
	 * Sends a broadcast for a chat message.
	 */
	public static void sendMessage(final Context context, final String recipient,
			final String message) {
		// The recipient goes under "sender_id", and the message text itself becomes the kind
		// value.
		Intent intent = newDisplayIntent(context);
		intent.putExtra("sender_id", recipient);

		intent.putExtra(decodeString(keyBytes[24], keyBytes[12], keyBytes[19]),
				message);
		context.sendBroadcast(intent);
	}

	public static void sendEditDelete(final Context context, final String recipient,
			final String message) {
		// The kind value here is the fixed literal "displayeditdelete".
		Intent intent = newDisplayIntent(context);
		intent.putExtra("sender_id", recipient);

		intent.putExtra(decodeString(keyBytes[24], keyBytes[12], keyBytes[19]),
				"displayeditdelete");
		context.sendBroadcast(intent);
	}

	public static void sendEditDeleteFav(final Context context,
			final String recipient, final String message) {
		Intent intent = newDisplayIntent(context);
		intent.putExtra("sender_id", recipient);

		intent.putExtra(decodeString(keyBytes[24], keyBytes[12], keyBytes[19]),
				"displayeditdeletefav");
		context.sendBroadcast(intent);
	}

	public static void sendNetworkState(final Context context, final boolean bool) {
		Intent intent = newDisplayIntent(context);
		intent.putExtra(decodeString(keyBytes[24], keyBytes[12], keyBytes[19]),
				"network_state_change");
		// The boolean goes under a second decoded key, next to the fixed kind
		// "network_state_change".
		intent.putExtra(decodeString((byte) -keyBytes[25], keyBytes[12],
				keyBytes[23]), bool);

		context.sendBroadcast(intent);
	}

	public static void sendText(final Context context, final String message) {
		Intent intent = newDisplayIntent(context);

		intent.putExtra(decodeString(keyBytes[24], keyBytes[12], keyBytes[19]),
				message);
		context.sendBroadcast(intent);
	}

	/**
	 * Builds exactly the same intent as sendText.
	 */
	public static void sendTextAlt(final Context context, final String message) {
		Intent intent = newDisplayIntent(context);

		intent.putExtra(decodeString(keyBytes[24], keyBytes[12], keyBytes[19]),
				message);
		context.sendBroadcast(intent);
	}

	public static void sendFullMessage(final Context context,
			final String type, final String senderId,
			final String recipientId, final String date, final String body) {
		Intent intent = newDisplayIntent(context);

		intent.putExtra(decodeString(keyBytes[24], keyBytes[12], keyBytes[19]),
				type);
		intent.putExtra("sender_id", senderId);
		intent.putExtra("recdeiver_id", recipientId);
		intent.putExtra("date", date);
		// The body uses the same decode arguments as DETAILS_TEXT_KEY, so receivers read it with
		// that constant.
		intent.putExtra(
				decodeString(keyBytes[10], (byte) (keyBytes[10] >>> 2),
						keyBytes[24]), body);
		context.sendBroadcast(intent);
	}

	public static void sendCallStart(final Context context,
			final String toastType, final String number,
			final long startEpoch, final String type) {
		Intent intent = newDisplayIntent(context);
		intent.putExtra(decodeString(keyBytes[24], keyBytes[12], keyBytes[19]),
				toastType);
		// These arguments match DETAILS_NAME_KEY, and startEpoch is stored as a long extra.
		intent.putExtra(decodeString(keyBytes[6], keyBytes[24], (byte) (keyBytes[24] | 0x16)),
				number);
		intent.putExtra("starttime", startEpoch);
		intent.putExtra("calltype", type);
		context.sendBroadcast(intent);
	}

	public static void sendCall(final Context context, final String calltype,
			final String number, final String duration) {
		Intent intent = newDisplayIntent(context);
		intent.putExtra(decodeString(keyBytes[24], keyBytes[12], keyBytes[19]),
				calltype);
		intent.putExtra(decodeString(keyBytes[6], keyBytes[24], (byte) (keyBytes[24] | 0x16)),
				number);
		// Unlike the other keys, this start value comes from keySeed rather than from the table.
		intent.putExtra(decodeString((byte) (keySeed & 0x3E), keyBytes[12], (byte) (keyBytes[12] | 0x19)),
				duration);
		context.sendBroadcast(intent);
	}

	public static void sendReceived(final Context context, final String d,
			final String r, final String s) {
		Intent intent = newDisplayIntent(context);
		// d, r and s go under the same keys as DETAILS_ID_KEY, DETAILS_TEXT_KEY and
		// DETAILS_KIND_KEY respectively.
		intent.putExtra(decodeString(keyBytes[10], keyBytes[15], (byte) -keyBytes[7]), d);
		intent.putExtra(
				decodeString(keyBytes[10], (byte) (keyBytes[10] >>> 2),
						keyBytes[24]), r);
		intent.putExtra(
				decodeString(keyBytes[24],
						keyBytes[12], keyBytes[19]), s);
		context.sendBroadcast(intent);
	}

	public static void sendGroupUsers(final Context context,
			final String unregUserDetails, final String s) {
		Intent intent = newDisplayIntent(context);
		intent.putExtra("group_users", unregUserDetails);
		intent.putExtra(
				decodeString(keyBytes[24],
						keyBytes[12], keyBytes[19]), s);
		context.sendBroadcast(intent);
	}

	/**
	 * Sends a broadcast with the details of a message.
	 */
	public static void sendMessageDetails(final Context context,
			final String messageId, final String number,
			final String delivered, final String sent, final String read) {
		Intent intent = newDisplayIntent(context);
		intent.putExtra("sender_id", messageId);
		intent.putExtra(DETAILS_TEXT_KEY, number);
		intent.putExtra(DETAILS_KIND_KEY, delivered);
		intent.putExtra(DETAILS_NAME_KEY, sent);
		intent.putExtra(DETAILS_ID_KEY, read);
		context.sendBroadcast(intent);
	}

	public static void sendRefreshGroup(final Context context) {
		Intent intent = newDisplayIntent(context);
		intent.putExtra(
				decodeString(keyBytes[24],
						keyBytes[12], keyBytes[19]),
				"REFRESH_GROUP_UI");
		context.sendBroadcast(intent);
	}

	private static Intent newDisplayIntent(final Context context) {
		Intent intent = new Intent("com.welvebex.welvebex.DISPLAY_MESSAGE");
		// With a package set, only receivers in this app's package receive the broadcast.
		intent.setPackage(context.getPackageName());
		return intent;
	}

	/* Builds a string from a start value plus running deltas read from the table */
	private static String decodeString(int first, short count, short offset) {
		byte table[] = keyBytes;
		// The cast wraps modulo 256, and each later byte also wraps when it is cast at the store.
		byte start = (byte) (first + 97);
		int pos = (29 + 1) - offset;
		byte out[] = new byte[count + 4];
		int index = 0;
		int value;
		if (table == null)
			value = pos + out.length;
		else
			value = start;
		do {
			out[index] = (byte) value;
			index++;
			pos++;
			// With a high byte of 0, each byte becomes one char from U+0000 to U+00FF, with no
			// charset decoding. intern returns a shared instance for equal strings.
			if (index == out.length)
				return new String(out, 0).intern();
			value += table[pos];
		} while (true);
	}

}
