/*
 * Binds the chat list row for a received text message: the emoji-capable message text, its display
 * time, and an edit or delete marker. The constructor stores the text, sender, timestamp, send
 * state and status, and precomputes displayTime. getView inflates or reuses the layout and
 * compares sendState and messageStatus against two keys that decode derives from seed and the byte
 * table. That comparison chooses the edited icon, the deleted icon, or no marker. updateMessage
 * changes the text and both states in place, and the next getView picks up the new values.
 */
package app.chat;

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

public class TextReceiverRow implements ListEntry{
	private String senderName;
	private String messageText;
	
	String sendState,messageStatus;
	
	/*time stuff for message*/
	DateFormat dateFormat = null;
    String timestamp;
    Date date = null;
    String displayTime,rawTimestamp;
    private static final byte[] encoded = {30,
		-29,
		-12,
		-4,
		12,
		12,
		12,
		-64,
		44,
		12,
		-20,
		67,
		12,
		-16,
		12,
		-2,
		63,
		12,
		-39,
		69,
		12,
		-71,
		70,
		12,
		12};
    /**
     * Used in the constructor and getView to form decode's arguments, so changing it changes both
     * comparison keys.
     */
    private static int seed = 77;
	@Override
	public Object getHolder() {
		return getMessageStatus();
	}
	
	
	/**
	 * sendState and messageStatus must be non-null, because getView calls equals on them.
	 * displayTime stays null if the timestamp does not parse.
	 */
	public TextReceiverRow(String messageText, String senderName,String timestamp,String sendState,String messageStatus){
		byte base = (byte) (seed - 4);
		byte length = (byte) (base & 7);
		this.sendState = decode(base, length, (byte) (length - 1)).intern();
		base = (byte) (seed - 4);
		length = (byte) (base & 7);
		this.messageStatus = decode(base, length, (byte) (length - 1)).intern();
		this.messageText=messageText;
		this.senderName=senderName;
		this.timestamp=timestamp;
		this.sendState=sendState;
		this.messageStatus=messageStatus;
		
		  // Passes length 0 and offset 1, which gives a 22-character pattern from table bytes 4
		  // through 24.
		  dateFormat = new SimpleDateFormat(decode((byte) 0, (byte) 0, (byte) 1).intern());
	        try {
				this.displayTime=ChatDateUtils.reformatToTimestamp(timestamp);
			} catch (ParseException e) {
				
			}
	        try {
	            this.rawTimestamp=  timestamp;
	        }
	        catch (Exception e2)
	        {
	            
	        }
	}
@Override
public int getViewType(){
		
		return ChatMessageAdapter.ViewType.RECEIVER_TEXT.ordinal();
	}
@Override
public ChatMessageAdapter.ViewType getViewRowType() {
	return ChatMessageAdapter.ViewType.RECEIVER_TEXT;
}
@Override
public String getDate()
	{
		return rawTimestamp;
	}
@Override
public void setDate(String date) {
	
}
	@Override
    public void setText(String str) {
	
	}
	public String getMessageText()
	{
		return messageText;
	}
	public String getMessageStatus(){return messageStatus;}
	public String getSenderName(){
		return senderName;
	}
	
	@Override
	public String getSenderId()
	{
		return senderName;
	}
	/**
	 * The argument order is text, send state, then status, which differs from the field assignment
	 * order below.
	 */
	public void updateMessage(String messageText,String sendState,String messageStatus)
	{
		this.messageText=messageText;
		this.messageStatus=messageStatus;
		this.sendState=sendState;
	}
	@Override
	public void setViewType(int visibility)
	{

	}
	@Override
	public void setPosition(int position)
	{

	}
	@Override
	public View getView(LayoutInflater inflater, View convertView, int position,Object selItem, List<ListEntry> rows) {
		ImageView deleteImage;
		TextView timeView;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.conversation_row_text_receiver, null);
			
		} 
		
		// Child views are looked up on every bind because no holder is cached.
		EmojiconTextView textViewMessage = (EmojiconTextView)convertView.findViewById(R.id.textViewMessage);
		timeView=(TextView) convertView.findViewById(R.id.textView_time);
		deleteImage= (ImageView) convertView.findViewById(R.id.imageview_edit_delete);
		
		timeView.setText(displayTime);
		textViewMessage.setEmojiconSize(60);
		textViewMessage.setText(messageText);
		
		// With seed 77, the first key uses base 72, length 1, offset 0, and the second uses base
		// 73, length 1, offset 0.
		byte base = (byte) (seed - 5);
		byte length = (byte) (seed & 3);
		String firstKey = decode(base, length, (byte) (length - 1)).intern();
		base = (byte) (seed - 4);
		length = (byte) (base & 7);
		String secondKey = decode(base, length, (byte) (length - 1)).intern();
		
			// A send state equal to the first key with a status equal to the second shows the
			// edited icon. The swapped pair shows the deleted icon. Any other combination hides
			// the marker, which clears an icon left on a recycled view.
			if(sendState.equals(firstKey) &&messageStatus.equals(secondKey))
			{
				deleteImage.setVisibility(View.VISIBLE);
				Drawable myIcon = App.getInstance().getResources().getDrawable( R.drawable.msg_editd );
				
				deleteImage.setBackgroundDrawable(myIcon);
				
			}
			else if(sendState.equals(secondKey) &&messageStatus.equals(firstKey))
			{
				deleteImage.setVisibility(View.VISIBLE);
				Drawable myIcon = App.getInstance().getResources().getDrawable( R.drawable.msg_deletd );
				
				deleteImage.setBackgroundDrawable(myIcon);
			}
			
			else
			{
				deleteImage.setVisibility(View.GONE);
				
			}
        
		return convertView;
	}

	/**
	 * Builds 22 - length*21 characters, starting at 121 - base and adding each table byte minus
	 * 12, read from index 25 - offset*21. Offset 0 starts past the table's end. That works only
	 * with length 1, where the size is 1 and no byte is read.
	 */
	private static String decode(byte base, int length, int offset) {
        int pos = 25 - offset * 21;
        int value = 121 - base;
        int size = 22 - length * 21;
        byte[] data = encoded;
        int index = -1;
        byte[] out = new byte[size];
        int last = size - 1;
        if (data == null) {
            value = last + pos++ - 12;
        }
        while (true) {
            index++;
            out[index] = (byte) value;
            if (index == last) {
                return new String(out, 0);
            }
            byte step = data[pos];
            pos++;
            value = value + step - 12;
        }
    }

}
