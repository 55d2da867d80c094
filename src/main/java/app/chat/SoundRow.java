/*
 * Chat list entry for an outgoing sound message. The constructor stores the ids and status,
 * formats the display time and fetches the app's chat helper as soundSender. getView inflates or
 * reuses the sender sound layout and shows that time with a delivery icon chosen from status. It
 * also wires the play button to a SentSoundPlayClickListener, which reads fileName and soundSender
 * from this row.
 */
package app.chat;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvebex.welvebex.App;
import com.welvebex.welvebex.R;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class SoundRow implements ListEntry {
	String fileName;
	private String messageId;
	DateFormat dateFormat = null;
	String timeText;
	String timeRaw;
	Date date = null;;
	private String status;
	String timestamp;
	SoundSettings soundSender;
	private static int seed = 41;
	/**
	 * Byte table read by decodeString; each output byte after the first is formed from one entry
	 * here.
	 */
	private static final byte[] encodedText = { 109, -104, 117, 103, -12, -12,
		-12, 64, -44, -12, 20, -67, -12, 16, -12, 2, -63, -12, 39, -69,
		-12, 71, -70, -12, -12 };
	

	@Override
	public Object getHolder() {
		return getFileName();
	}

	public SoundRow(String fileName, String messageId, String status,
			String timestamp) {
		this.fileName = fileName;
		this.messageId = messageId;
		this.timestamp = timestamp;
		// decodeString(-1, 0, 0) yields a 22-byte string, reading table entries 4 through 24.
		this.dateFormat = new SimpleDateFormat(decodeString(-1, 0, 0).intern());

		try {
			// If the timestamp cannot be parsed, the ParseException is swallowed and timeText
			// stays null, so getView shows an empty time.
			String timestamp1 = ChatDateUtils.reformatToTimestamp(timestamp);
			timeText = timestamp1;
		} catch (ParseException e) {
		}

		try {
			String timestamp1 = timestamp;
			timeRaw = timestamp1;
		} catch (Exception e) {
		}

		soundSender = App.getInstance().getChatHelper();
		this.status = status;
	}

	public String getFileName() {
		return null;
	}

	/**
	 * messageId must be non-null or this throws; a null argument simply returns false.
	 */
	public boolean matchesMessageId(String s) {
		if (messageId.equals(s))
			return true;
		return false;
	}

	@Override
	public void setText(String text) {
		// Stores the value as status, which getView uses to pick the delivery icon.
		this.status = text;
	}

	@Override
	public int getViewType() {
		return ChatMessageAdapter.ViewType.SENDER_SOUND.ordinal();
	}

	@Override
	public ChatMessageAdapter.ViewType getViewRowType() {
		return ChatMessageAdapter.ViewType.SENDER_SOUND;
	}

	@Override
	public void setViewType(int viewType) {
	}

	@Override
	public void setPosition(int position) {
	}

	@Override
	public View getView(LayoutInflater inflater, View convertView, int position,
			Object item, List<ListEntry> objects) {

		if (convertView == null) {
			convertView = (View) inflater.inflate(
					R.layout.conversation_row_sound_sender, null);
		}

		TextView timeTextView = (TextView) convertView
				.findViewById(R.id.textView_time);
		ImageButton ibSound = (ImageButton) convertView
				.findViewById(R.id.imagebutton_sound);
		ImageView imageViewStatusFlag = (ImageView) convertView
				.findViewById(R.id.imageView_deleverystatus);

		// Attached on every bind, so a recycled view's button plays this row's sound and not the
		// sound of the row it showed before.
		ibSound.setOnClickListener(new SentSoundPlayClickListener(this));

		String dateString = timeText;
		timeTextView.setText(dateString);

		// status must be non-null here; any value other than the three known ones leaves the icon
		// view as it was.
		if (status.equals(ChatConstants.deliveredStatus)) {
			Resources resource = App.getAppContext().getResources();
			Drawable drawable = resource
					.getDrawable(R.drawable.msg_delivert);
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

		return convertView;
	

	}

	@Override
	public String getDate() {
		return timeRaw;
	}

	@Override
	public void setDate(String date) {

	}

	@Override
	public String getSenderId() {
		return messageId;
	}
	
    // Decodes an obfuscated string from encodedText.
    private static String decodeString(int offset, int lengthShift, int startShift)
    {
      // position starts at offset + 4 and is incremented before each table read, so with offset -1
      // the first entry read is index 4. The output length is 22 - 4 * lengthShift. Each byte
      // after the first is the previous value minus the table entry minus 12, truncated to a byte.
      int position = offset + 4;
      int index = 0;
      int value = 121 - startShift * 4;
      byte[] table = encodedText;
      int length = 22 - lengthShift * 4;
      byte[] out = new byte[length];
      if (table == null)
      {
        value = position + -value - 12;
      }
      while (true)
      {
        position++;
        out[index++] = (byte) value;
        if (index == length)
          return new String(out, 0);
        value = value + -table[position] - 12;
      }
    }

}
