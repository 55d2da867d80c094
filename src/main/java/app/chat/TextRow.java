/*
 * Chat list entry for an outgoing text message. It holds the text, delivery status and two
 * one-character edit and delete flags, which updateState can replace. getView inflates or reuses
 * the sender text layout and shows the text with emoji, the formatted time and a delivery icon. It
 * uses the flag pair to show an edited or deleted marker and, for deleted messages, to hide the
 * delivery icon.
 */
package app.chat;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.rockerhieu.emojicon.EmojiconTextView;
import com.welvebex.welvebex.App;
import com.welvebex.welvebex.R;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class TextRow implements ListEntry {

	private String text;
	private String messageId;
	/**
	 * decodeString(0, 1, 0) has length 1, so it builds one byte from start alone with no table
	 * read; both flags start with this value until the constructor overwrites them.
	 */
	String editState = decodeString((byte) 0, (byte) 1, (short) 0).intern();
	String deleteState = decodeString((byte) 0, (byte) 1, (short) 0).intern();
	DateFormat dateFormat = null;
	String timestamp;
	String timeText;

	String timeRaw;
	Date date = null;;
	private String status;
	private static int seed = 201;
	private static final byte[] encodedText = {28, -47, -48, -61, -12, -12, -12, 64, -44, -12, 20, -67, -12, 16, -12, 2, -63, -12, 39, -69,
			-12, 71, -70, -12, -12};

	@Override
	public Object getHolder() {
		return getDeleteState();
	}

	public TextRow(String text, String messageId, String status,
			String timestamp, String editState, String deleteState) {
	
		this.text = text;
		this.messageId = messageId;
		this.timestamp = timestamp;
		this.editState = editState;
		this.deleteState = deleteState;
		this.status = status;
		
		// seed & 7 is 1 (201 is binary 11001001), so first is 1, second is 0 and the third
		// argument is 0 | 0x49 = 73. decodeString then builds 22 bytes from table entries 4 to 24.
		byte first = (byte) (seed & 7);
		byte second = (byte) (first - 1);
		this.dateFormat = new SimpleDateFormat(decodeString(first, second,
				(byte) (second | 0x49)).intern());
		
		try {
			// If parsing fails, timeText stays null and getView shows an empty time.
			String timestamp1 = ChatDateUtils.reformatToTimestamp(timestamp);
			timeText = timestamp1;
		} catch (ParseException e) {
		}

		try {
			String timestamp1 = timestamp;
			timeRaw = timestamp1;
		} catch (Exception e) {
		}
		
	}

	public String getText() {
		return text;
	}
	
	public String getMessageId() {
		return messageId;
	}

	public String getStatus() {
		return status;
	}
	
	/**
	 * Only updates fields; the list row changes on the next getView call.
	 */
	public void updateState(String message, String editState, String deleteState) {
		
		this.text = message;
		this.deleteState = deleteState;
		this.editState = editState;
		
	}
	
	public String getDeleteState() {
		return deleteState;
	}
	
	public String getEditState() {
		return editState;
	}
	
	@Override
	public String getDate() {
		return timeRaw;
	}
	
	@Override
	public int getViewType() {
		return ChatMessageAdapter.ViewType.SENDER_TEXT.ordinal();
	}

	public boolean matchesMessageId(String s) {
		if (messageId.equals(s))
			return true;
		return false;
	}

	@Override
	public void setText(String text) {
		// Stores the value as status, not as the message text.
		this.status = text;
	}

	@Override
	public void setDate(String date) {
	}

	@Override
	public View getView(LayoutInflater inflater, View convertView, int position,
			Object item, List<ListEntry> objects) {

		if (convertView == null) {
			convertView = (View) inflater.inflate(
					R.layout.conversation_row_text_sender, null);
		}

		EmojiconTextView msgTextView = (EmojiconTextView) convertView.findViewById(R.id.textViewMessage);
		msgTextView.setVisibility(View.VISIBLE);
		msgTextView.setEmojiconSize(60);
		msgTextView.setText(text);
		
		TextView timeTextView = (TextView) convertView.findViewById(R.id.textView_time);
		ImageView imageViewStatusFlag = (ImageView) convertView.findViewById(R.id.imageView_deleverystatus);
		ImageView imageViewEditDelete = (ImageView) convertView.findViewById(R.id.imageview_edit_delete);
		
		String dateString = timeText;
		timeTextView.setText(dateString);
		
		// status must be non-null; other values leave the icon as the recycled view had it.
		if (status.equals(ChatConstants.deliveredStatus)) {
			Resources resource = App.getAppContext().getResources();
			Drawable drawable = resource.getDrawable(R.drawable.msg_delivert);
			imageViewStatusFlag.setImageDrawable(drawable);
		} else if (status.equals(ChatConstants.sentStatus)) {
			Resources resource = App.getAppContext().getResources();
			Drawable drawable = resource.getDrawable(R.drawable.msg_sent);
			imageViewStatusFlag.setImageDrawable(drawable);
		} else if (status.equals(ChatConstants.pendingStatus)) {
			Resources resource = App.getAppContext().getResources();
			Drawable drawable = resource.getDrawable(R.drawable.clock);
			imageViewStatusFlag.setImageDrawable(drawable);
		}
		
		// Flags are compared with the one-character strings built from start 1 and start 0.
		// editState equal to the start-1 value with deleteState equal to the start-0 value shows
		// the edited marker. The reverse pair shows the deleted marker, and any other pair hides
		// the marker.
		if (editState.equals(decodeString((byte)0, (byte)1, (short)1).intern()) && deleteState.equals(decodeString((byte)0, (byte)1, (short)0).intern())) {
			imageViewEditDelete.setVisibility(View.VISIBLE);
			Drawable drawable = App.getInstance().getResources().getDrawable(R.drawable.msg_editd); 
			imageViewEditDelete.setBackgroundDrawable(drawable);
		} else if (editState.equals(decodeString((byte)0, (byte)1, (short)0).intern()) && deleteState.equals(decodeString((byte)0, (byte)1, (short)1).intern())) {
			imageViewEditDelete.setVisibility(View.VISIBLE);
			Drawable drawable = App.getInstance().getResources().getDrawable(R.drawable.msg_deletd); 
			imageViewEditDelete.setBackgroundDrawable(drawable);
		} else {
			imageViewEditDelete.setVisibility(View.GONE);
		}
		
		// Only the deleted pair hides the delivery icon; every other pair makes it visible again,
		// which also resets a recycled view.
		if (editState.equals(decodeString((byte)0, (byte)1, (short)0).intern()) && deleteState.equals(decodeString((byte)0, (byte)1, (short)1).intern())) {
			imageViewStatusFlag.setVisibility(View.GONE);
		} else {
			imageViewStatusFlag.setVisibility(View.VISIBLE);
		}
		
		return convertView;
	
	}

	@Override
	public ChatMessageAdapter.ViewType getViewRowType() {
		return ChatMessageAdapter.ViewType.SENDER_TEXT;
	}

	@Override
	public void setViewType(int viewType) {
	}

	@Override
	public void setPosition(int position) {
	}

	@Override
	public String getSenderId() {
		return messageId;
	}
	
    // Decodes an obfuscated string from encodedText.
    private static String decodeString(byte offset, byte lengthShift, short start)
    {
      // length is 22 - lengthShift * 21 and position starts at 25 - offset * 21; each byte after
      // the first subtracts the next table entry and 12. With lengthShift 1 and offset 0 the loop
      // returns after one byte, before reading index 25, which lies past the table's end.
      byte[] table = encodedText;
      int length = 22 - lengthShift * 21;
      int index = -1;
      int position = 25 - offset * 21;
      int value = start + 48;
      byte[] out = new byte[length];
      int last = length - 1;
      if (table == null)
      {
        int previous = position;
        position++;
        value = previous + -last - 12;
      }
      while (true)
      {
        index++;
        out[index] = (byte) value;
        if (index == last)
          return new String(out, 0);
        byte step = table[position];
        position++;
        value = value + -step - 12;
      }
    }

}
