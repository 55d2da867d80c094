/*
 * Handles the reply to a request that blocks chat with the current user, mirroring the accept
 * callback with the opposite effect. onComplete re-enables the block toggle and unchecks it.
 * onResult re-enables the toggle, then checks the result. On a match it stores the same decoded
 * string through chatDatabase.updateBlockedUser and disables the send, call, record, smiley and
 * attach buttons; otherwise it unchecks the toggle.
 */
package app.chat;

import com.welvebex.welvebex.activities.OneToOneChatActivity;

public class ChatModeRejectCallback implements ObjectCallback {
    final OneToOneChatActivity activity;
    public ChatModeRejectCallback(OneToOneChatActivity a) { activity = a; }
		@Override
		public void onComplete() {
			activity.blockToggle.setEnabled(true);
			activity.blockToggle.setChecked(false);
		}

		@Override
		public void onResult(String result) {
			activity.blockToggle.setEnabled(true);
			// A null result throws, since nothing catches it; the compared and the stored strings
			// come from identical decodeLabel calls.
			if(result.equals(decodeLabel((byte) (lookupBytes[0] - 1), lookupBytes[0], lookupBytes[0]).intern())){
				OneToOneChatActivity.chatDatabase.updateBlockedUser(decodeLabel((byte) (lookupBytes[0] - 1), lookupBytes[0], lookupBytes[0]).intern(), OneToOneChatActivity.currentUserId);
				activity.sendButton.setEnabled(false);
				activity.videoChatButton.setEnabled(false);
				activity.voiceCallButton.setEnabled(false);
				activity.voiceRecordButton.setEnabled(false);
				activity.smileyButton.setEnabled(false);
				activity.attachButton.setEnabled(false);
			}else{
				activity.blockToggle.setChecked(false);
			}
		}

		@Override
		public void onObjectResult(Object result) {}

		private static final byte[] lookupBytes = {0, -128, -60, 46, 5};
		private static int lookupOffset = 29;

		// Decodes an obfuscated string from lookupBytes.
		private static String decodeLabel(int offset, byte domain, byte namespace) {
			// The length is 1 - domain * 3 chars and the first char is 49 - namespace * 3; later
			// chars add table entries from offset + 6 onward. A domain that makes the length
			// negative throws NegativeArraySizeException at the array allocation.
			int index = offset + 5;
			int pos = -1;
			int length = 1 - domain * 3;
			byte[] data = lookupBytes;
			int value = 49 - namespace * 3;
			byte[] buf = new byte[length];
			int max = length - 1;
			if (data == null) {
				value = index + value;
			}
			while (true) {
				pos++;
				buf[pos] = (byte) value;
				index++;
				if (pos == max) {
					return new String(buf, 0);
				}
				value += data[index];
			}
		}
	}
