/*
 * Handles the reply to a request that turns chat with the current user back on. onComplete
 * re-enables the block toggle and checks it. onResult re-enables the toggle, then checks the
 * result string. On a match it records the change through chatDatabase.updateBlockedUser and
 * enables the send, call, record, smiley and attach buttons; otherwise it leaves the toggle
 * checked. onObjectResult does nothing.
 */
package app.chat;

import com.welvebex.welvebex.activities.OneToOneChatActivity;

public class ChatModeAcceptCallback implements ObjectCallback {
    final OneToOneChatActivity activity;
    public ChatModeAcceptCallback(OneToOneChatActivity a) { activity = a; }
		@Override
		public void onComplete() {
			activity.blockToggle.setEnabled(true);
			activity.blockToggle.setChecked(true);
		}

		@Override
		public void onResult(String result) {
			activity.blockToggle.setEnabled(true);
			// A null result throws here, with no catch in this method, after the toggle is already
			// re-enabled.
			if(result.equals(decodeTag(0, (short) 0, 0).intern())){
				// The stored value differs from the compared one only in variant, which lowers the
				// single character's code by one.
				OneToOneChatActivity.chatDatabase.updateBlockedUser(decodeTag(0, (short) 0, 1).intern(), OneToOneChatActivity.currentUserId);
				activity.sendButton.setEnabled(true);
				activity.videoChatButton.setEnabled(true);
				activity.voiceCallButton.setEnabled(true);
				activity.voiceRecordButton.setEnabled(true);
				activity.smileyButton.setEnabled(true);
				activity.attachButton.setEnabled(true);
			}else{
				activity.blockToggle.setChecked(true);
			}
		}

		@Override
		public void onObjectResult(Object result) {}

	private static final byte[] lookupBytes = {33, 27, 122, -84};
	private static int lookupOffset = 192;

	// Decodes an obfuscated string from lookupBytes.
	private static String decodeTag(int offset, short length, int variant) {
		// Both callers pass length 0, so size is 1 and the loop returns after writing the first
		// value, without reading lookupBytes; the string depends only on variant.
		int index = 3 - offset * 2;
		byte[] data = lookupBytes;
		int pos = -1;
		int value = 49 - variant;
		int size = length * 2 + 1;
		byte[] buf = new byte[size];
		int max = size - 1;
		if (data == null) {
			value += index;
		}
		while (true) {
			index++;
			pos++;
			buf[pos] = (byte) value;
			if (pos == max) {
				return new String(buf, 0);
			}
			value += data[index];
		}
	}

	}
