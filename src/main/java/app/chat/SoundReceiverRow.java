/*
 * Binds the chat list row for a received sound message, which shows a play button and the display
 * time. The constructor stores the file name, sender and timestamp, precomputes displayTime
 * through ChatDateUtils, and takes the shared SoundSettings from App. getView inflates or reuses
 * the layout, looks up the two child views on every bind, and attaches a SoundClickListener that
 * reads fileName and session directly from this row. Most ListEntry setters do nothing here, so
 * the row's state is fixed at construction.
 */
package app.chat;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.welvebex.welvebex.App;
import com.welvebex.welvebex.R;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class SoundReceiverRow implements ListEntry{

	private String senderName;
	/*filename for sound message*/
	 String fileName;
	
	/*time stuff for message*/
	DateFormat dateFormat = null;
    String timestamp;
    Date date = null;
    String displayTime,rawTimestamp;
    
	
	/**
	 * Obtained once from App.getChatHelper in the constructor; SoundClickListener plays sounds
	 * through it.
	 */
	SoundSettings session;
    private static final byte[] encoded = {95,
		-20,
		-90,
		-112,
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
    private static int seed = 131;
	/**
	 * Returns getFileName, which is always null.
	 */
	@Override
	public Object getHolder() {
		return getFileName();
	}
	public SoundReceiverRow(String fileName,String senderName,String timestamp)
	{
		this.fileName=fileName;
		this.senderName=senderName;
		this.timestamp=timestamp;
		 dateFormat = new SimpleDateFormat((decode((byte) 0, (byte) 0, (byte) 0)).intern());
	        try {
				// displayTime stays null if the timestamp cannot be parsed, and the time view then
				// shows nothing. rawTimestamp keeps the raw string for getDate.
				this.displayTime=ChatDateUtils.reformatToTimestamp(timestamp);
			} catch (ParseException e) {
			
			}
	        try {
	            this.rawTimestamp=  timestamp;
	        }
	        catch (Exception e2)
	        {
	            
	        }
	        session= App.getInstance().getChatHelper();
	}
	 
	/**
	 * Always returns null; SoundClickListener reads the fileName field directly instead.
	 */
	public String getFileName()
	{
		return null;
	}
	@Override
	public int getViewType(){
		
		return ChatMessageAdapter.ViewType.RECEIVER_SOUND.ordinal();
	}
	@Override
	public ChatMessageAdapter.ViewType getViewRowType() {
		return ChatMessageAdapter.ViewType.RECEIVER_SOUND;
	}
	
	@Override
	public View getView(LayoutInflater inflater, View convertView,int position,Object selItem, List<ListEntry> rows) {
		TextView timeView;
		ImageButton soundMedia;
		// No holder is cached, so findViewById runs on every bind, for fresh and recycled views
		// alike.
		if (convertView == null) {
			
			convertView = inflater.inflate(R.layout.conversation_row_sound_receiver, null);
		} 
		timeView=(TextView) convertView.findViewById(R.id.textView_time);
		soundMedia=(ImageButton) convertView.findViewById(R.id.imagebutton_sound);
		
		// A new listener is attached on each bind, so a recycled view plays this row's file.
		soundMedia.setOnClickListener(new SoundClickListener(this));
		
		
		timeView.setText(displayTime);
		
		
		return convertView;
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
	@Override
	public void setViewType(int visibility) {
	
	}
	@Override
	public void setPosition(int position) {
	
	}

	/**
	 * Builds 22 - length*2 characters, starting at 121 - base*3 and adding each table byte minus
	 * 12, read from index 4 - offset*3. The constructor passes zeros, which gives 22 characters
	 * from table bytes 4 through 24, the table's last byte.
	 */
	private static String decode(byte length, byte offset, byte base) {
        int size = 22 - length * 2;
        byte[] data = encoded;
        int index = 0;
        int pos = 4 - offset * 3;
        int value = 121 - base * 3;
        byte[] out = new byte[size];
        int last = size - 1;
        if (data == null) {
            value = last + pos++ - 12;
        }
        while (true) {
            out[index] = (byte) value;
            if (index++ == last) {
                return new String(out, 0);
            }
            byte step = data[pos];
            pos++;
            value = value + step - 12;
        }
    }

    @Override
	public String getSenderId() {
		return senderName;
	}
}
