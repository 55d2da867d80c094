/*
 * Scans the stored rows for one message of a chat and acts on each row's delivery status. The rows
 * come from the outer CheckDelivered store, reached through the owning timer task. A row that
 * matches the first decoded status sends code 100 with "connected" through MainActivity and moves
 * on to the next row. A row that matches the second decoded status gets a preview line built from
 * the sender's user name and the content type, and App sends that line to the row's receiver id.
 * The runnable keeps no state of its own beyond the owner it reads the store, sender, token and
 * message id from.
 */
package app.chat;

import android.database.Cursor;

import com.welvebex.welvebex.App;
import com.welvebex.welvebex.R;
import com.welvebex.welvebex.activities.MainActivity;
import com.welvebex.welvebex.messages.CheckDelivered;

/**
 * Walks the stored messages of a chat and reacts to each message's delivery state.
 */
public class DeliveryCheckRunnable implements Runnable{
	/** Encoded data read by {@link #decode(int, byte, int)}. */
	private static final byte[] STRING_DATA = {95, -20, -90, -112, -6, 16, 2, -16, 8, 0, -4, 12, -3};

	/** Seed mixed into the decoder arguments. */
	private static int stringSeed = 61;

	/**
	 * Field storing the enclosing {@link CheckDelivered.DeliveryCheckTimerTask} owner.
	 */
	final CheckDelivered.DeliveryCheckTimerTask owner;
	/**
	 * The task supplies the token and message id that select the rows, and gives access to the
	 * outer CheckDelivered instance.
	 */
	public DeliveryCheckRunnable(CheckDelivered.DeliveryCheckTimerTask task) {
		this.owner = task;
	}

	@Override
	public void run() {
		// The chat key is built from the owner's token with ChatConstants.userKey, and the lookup
		// also uses the owner's message id.
		Cursor cursor = CheckDelivered.DeliveryCheckTimerTask.getOuter(owner).messageStore.getMessageById(ChatConstants.userKey(owner.token),owner.messageId);
		// moveToFirst comes before the do-while because its body runs once before the moveToNext
		// condition is checked, so an empty cursor has to skip the loop here.
		if(cursor.getCount() !=0){
			cursor.moveToFirst();
			do {
				cursor.getString(cursor.getColumnIndex(decode((byte) (stringSeed & 3), (byte) stringSeed, (byte) STRING_DATA[9]).intern()));
				String contentValue = cursor.getString(cursor.getColumnIndex("content_value"));
				cursor.getString(cursor.getColumnIndex("sender_id"));
				String receiverId = cursor.getString(cursor.getColumnIndex("receiver_id"));
				// The content_type_id value, held as messageId, picks which preview text the
				// second branch builds.
				String messageId = cursor.getString(cursor.getColumnIndex("content_type_id"));
				String deliveryStatus = cursor.getString(cursor.getColumnIndex("isdelivered"));
				cursor.getString(cursor.getColumnIndex("message_date_time"));
				cursor.getString(cursor.getColumnIndex("custom_message_id"));
				if (deliveryStatus != null) {
					byte firstBase = STRING_DATA[9];
					byte firstLength = (byte) -STRING_DATA[12];
					if (deliveryStatus.equals(decode(firstBase, firstLength, (byte) (firstLength - 2)).intern())) {
						try {
							MainActivity.getInstance().sendToService(100, "connected");
						} catch (Exception e){

						}
						// Inside a do-while, continue jumps to the moveToNext condition, so a row
						// that matches the first status never reaches the second check.
						continue;
					}
				}
				if (deliveryStatus != null) {
					byte secondBase = STRING_DATA[9];
					byte secondLength = secondBase;
					if (deliveryStatus.equals(decode(secondBase, secondLength, (byte) (secondLength + 1)).intern())) {
						String syncStatus = "";
						if (messageId.equals(ChatConstants.textMessageKey)) {
							String senderLabel = CheckDelivered.DeliveryCheckTimerTask.getOuter(owner).sender.getUserName();
							syncStatus = senderLabel + ": " + contentValue;
							// Text previews are capped at 69 characters. A 75-character "name:
							// text" keeps its first 69, and a 69-character string is unchanged.
							if (syncStatus.length() >= 69) {
								syncStatus = syncStatus.substring(0, 69);
							}
						} else if (messageId.equals(ChatConstants.imageMessageKey)) {
							syncStatus = CheckDelivered.DeliveryCheckTimerTask.getOuter(owner).sender.getUserName() + " " + App.getInstance().getResources().getString(R.string.key_image_msg);
						} else if (messageId.equals(ChatConstants.voiceMessageKey)) {
							syncStatus = CheckDelivered.DeliveryCheckTimerTask.getOuter(owner).sender.getUserName() + " " + App.getInstance().getResources().getString(R.string.key_voice_msg);
						} else if (messageId.equals(ChatConstants.videoMessageKey)) {
							syncStatus = CheckDelivered.DeliveryCheckTimerTask.getOuter(owner).sender.getUserName() + " " + App.getInstance().getResources().getString(R.string.key_video_msg);
						} else if (messageId.equals(ChatConstants.stickImageKey) || messageId.equals(ChatConstants.localImageKey) || messageId.equals(ChatConstants.localImageBunnyKey)) {
							syncStatus = CheckDelivered.DeliveryCheckTimerTask.getOuter(owner).sender.getUserName() + ": " + App.getInstance().getResources().getString(R.string.sticker);
						} else if (messageId.equals(ChatConstants.soundEffectKey)) {
							syncStatus = CheckDelivered.DeliveryCheckTimerTask.getOuter(owner).sender.getUserName() + " " + App.getInstance().getResources().getString(R.string.key_vsound_effect);
						}

						// If no content type matched, syncStatus is still the empty string and is
						// sent as it is.
						byte thirdBase = STRING_DATA[9];
						byte thirdLength = thirdBase;
						// receiverId has to parse as an int; otherwise Integer.parseInt throws
						// NumberFormatException out of run.
						App.getInstance().sendMessage(syncStatus, Integer.parseInt(receiverId), decode(thirdBase, thirdLength, (byte) (thirdLength + 1)).intern());
					}
				}
			} while (cursor.moveToNext());
		}
		cursor.close();


	}

	/**
	 * Builds a string from {@link #STRING_DATA}.
	 */
	private static String decode(int base, byte start, int length) {
		// The start index and the output size are linear in base and length, each multiplied by 9.
		// The first byte is start + 48, and each later byte adds the next data byte minus 2. For
		// example, length 1 gives size 1, so only the first byte is produced and no data byte is
		// read.
		int index = 13 - base * 9;
		int position = 0;
		int size = 10 - length * 9;
		byte[] data = STRING_DATA;
		int value = start + 48;
		byte[] result = new byte[size];
		int last = size - 1;
		if (data == null) {
			value = value + index++ - 2;
		}
		while (true) {
			result[position] = (byte) value;
			if (position == last) {
				// The String(byte[], int) constructor uses 0 as the high byte of every char, so
				// each byte b becomes the char b & 0xff.
				return new String(result, 0);
			}
			position++;
			byte step = data[index];
			index++;
			value = value + step - 2;
		}
	}

}
