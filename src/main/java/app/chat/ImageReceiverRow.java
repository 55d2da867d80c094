/*
 * Builds and binds the chat list row for a received image message, and on a tap gathers the
 * conversation's images into a pager screen. getView reuses a cached ImageHolder and checks
 * whether the file exists on the card, plus the send state and message status, to choose between
 * showing a progress indicator, starting a MediaDownloader, or hiding the progress. It then shows
 * either a deleted-message notice or the thumbnail. A tap goes through ImageClickListener to
 * loadImages, which reads this sender's messages of that type from ChatDatabase and starts
 * ImagePagerOtheruserActivity at this row's image. Several comparison values come from decode
 * reading the static byte table.
 */
package app.chat;

import com.nostra13.universalimageloader.core.ImageLoader;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvebex.welvebex.App;
import com.welvebex.welvebex.R;
import com.welvebex.welvebex.activities.ImagePagerOtheruserActivity;
import com.welvebex.welvebex.activities.OneToOneChatActivity;
import com.welvebex.welvebex.ui.view.Gif_View;

import java.io.File;
import java.io.IOException;
import java.text.DateFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ImageReceiverRow implements ListEntry{
	/**
	 * Set from NetworkChecker.isConnected only when getView reaches one of the download branches;
	 * otherwise it keeps its last value.
	 */
	Boolean networkAvailable = false;
	private String senderName;
	private String fileName;
	/**
	 * Passed to loadImages by ImageClickListener and to MediaDownloader; getSenderId returns
	 * senderName, not this field.
	 */
	String senderId;
	String chatId,roomId;
	/*visibility of the download progress*/
	int visibility = 8;
    
	UserPrefs userSession;
    String sendState,messageStatus;
    boolean flagged = false;
    String messageType;
    NetworkChecker fileDownloader;
    ChatDatabase messageDb;
    
    /*time stuff for message*/
	DateFormat dateFormat = null;
    String dateTime;
    Date date = null;
    String displayTime,rawTime;
    ArrayList<String> imagePaths;
    ArrayList<String> timeLabels;
    /**
     * Read only by decode, so changing any byte changes the strings that the constructor, getView
     * and loadImages compare against or use as an extra key.
     */
    private static final byte[] encoded = {102,
		-83,
		12,
		30,
		-6,
		10,
		-8,
		0,
		-1,
		-3,
		-17,
		17,
		-10,
		-5,
		-9};
    private static int seed = 87;
    ImageHolder holder;
    List<ListEntry> rows;
    /**
     * getView stores the adapter's selected item here and sets the progress visibility on it
     * rather than on this row. It is cast unchecked and dereferenced on every bind, so the adapter
     * must pass a non-null ImageReceiverRow.
     */
    ImageReceiverRow selectedRow;

    /**
     * Builds count*11+1 bytes. The first byte is 105 - offset, and each next byte is the previous
     * one minus data[pos] minus 2, reading from index start*11+4. new String(out, 0) maps each
     * byte to a char with a zero high byte. The loadImages call passes start 0 and count 1, which
     * gives 12 characters from table bytes 4 through 14, the table's last byte. The constructor
     * calls pass count 0, which gives one character and reads no byte, even though their start
     * points past the table's end.
     */
    private static String decode(short start, int count, short offset) {
        byte[] data = encoded;
        int value = 105 - offset;
        int size = count * 11 + 1;
        int index = 0;
        int pos = start * 11 + 4;
        byte[] out = new byte[size];
        if (data == null) {
            value = size + -pos - 2;
            pos++;
        }
        while (true) {
            out[index++] = (byte) value;
            if (index == size) {
                return new String(out, 0);
            }
            value = value + -data[pos] - 2;
            pos++;
        }
    }

    /**
     * Resolves both paths canonically, so ".." and symlinks are followed. It accepts only a target
     * strictly below the folder: a name of "../x" resolves outside and gives false. A null name or
     * an IOException also gives false.
     */
    private static boolean isInsideFolder(String folder, String name) {
        if (name == null) {
            return false;
        }
        try {
            File base = new File(folder).getCanonicalFile();
            File target = new File(base, name).getCanonicalFile();
            return target.getPath().startsWith(base.getPath() + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

	public String getSenderName(){
		return senderName;
	}

	public int getVisibility(){
		return visibility;
	}
	/**
	 * Takes a View visibility constant (0 is VISIBLE, 8 is GONE) that getView later applies to the
	 * progress bar.
	 */
	@Override
	public void setViewType(int vis){
		visibility=vis;
	}
	public String getFileName()
	{
		return fileName;
	}

	/**
	 * displayTime stays null if ChatDateUtils cannot parse the date, and the time label is then
	 * left empty. rawTime keeps the input string unchanged for getDate.
	 */
	public ImageReceiverRow(String file,String name,String date,String chat,String sender,String room,String sendState,String strType,String strStatus){
		
		byte start = (byte) -encoded[8];
		byte count = (byte) encoded[7];
		this.messageType = decode(start, count, (byte) (count | 57)).intern();
		start = (byte) -encoded[8];
		count = (byte) encoded[7];
		this.messageStatus = decode(start, count, (byte) (count | 57)).intern();
		this.fileName=file;
		this.senderName=name;
		this.dateTime = date;
		this.sendState=sendState;
		this.chatId=chat;
		this.senderId=sender;
		this.roomId=room;
		this.messageType=strType;
		this.messageStatus=strStatus;
	
		try {
			this.displayTime=ChatDateUtils.reformatToTimestamp(date);
		} catch (ParseException e) {
			
		}
	    try {
	        this.rawTime=  date;
	    }
	    catch (Exception e2)
	    {
	        
	    }
	}
	
	public String getMessageStatus(){return messageStatus;}
	/**
	 * Replaces the file, type and status in place so that the next getView binds with them.
	 * sendState is left as it was.
	 */
	public void updateMessage(String file,String type,String status)
	{
		this.fileName=file;
		this.messageStatus=status;
		this.messageType=type;
	}
	
	/**
	 * Stores the value as sendState, which getView compares against the downloading and pending
	 * states.
	 */
	@Override
	public void setText(String str1)
	{
		this.sendState=str1;
	}
	/**
	 * Returns the message status string, not the view holder.
	 */
	@Override
	public Object getHolder()
	{
		return getMessageStatus();
		
	}
	
	@Override
	public String getDate()
	{
		return rawTime;
	}
	@Override
	public String getSenderId()
	{
		return senderName;
	}
	
	@Override
	public int getViewType(){
		
		return ChatMessageAdapter.ViewType.RECEIVER_IMAGE.ordinal();
	}
	@Override
    public void setDate(String date) {
		
	}
	
	@Override
	public void setPosition(int position) {
	}

	/**
	 * Caches the row's child views in the convertView tag. The constructor stores nothing, and
	 * getView fills the fields right after creating it.
	 */
	class ImageHolder {
		
		ImageView imageView ;
		TextView tvMessageStatus;
		ImageView imageDelete;
		Gif_View progressBar ;
		TextView textView_time; 

		public ImageHolder(View view) {
		}
	
	}
	
	@Override
	public View getView(LayoutInflater inflater, View convertView,int position, Object selItem, List<ListEntry> imageRowList) {
		  this.rows = imageRowList;
		  this.selectedRow=(ImageReceiverRow) selItem;
		  // A fresh view is inflated and its holder is stored as the tag. A recycled view reuses
		  // that holder, so holder always refers to the view that was bound most recently.
		  if (convertView == null) {
				convertView = inflater.inflate(R.layout.conversation_row_image_receiver, null);
				holder = new ImageHolder(convertView);
				holder.imageView=(ImageView) convertView.findViewById(R.id.imageView_chat);
				holder.progressBar=(Gif_View) convertView.findViewById(R.id.progressBar_imagestatus);
				holder.textView_time=(TextView) convertView.findViewById(R.id.textView_time);
				holder.imageDelete=(ImageView) convertView.findViewById(R.id.imageview_edit_delete);
				holder.tvMessageStatus=(TextView) convertView.findViewById(R.id.textView_message);
				
				convertView.setTag(holder);
			} else {
				holder = (ImageHolder) convertView.getTag();
			}
		  
		  // ImageClickListener compares this tag with its stored position before it opens the
		  // pager.
		  holder.imageView.setTag(position);
			String fileNameSrc="/mnt/sdcard/.QBCHAT/QBCHAT_IMAGE/"+fileName;
			File file = new File(fileNameSrc);
			// A fileName that resolves outside the image folder skips the download and thumbnail
			// steps below.
			boolean inImageFolder = isInsideFolder("/mnt/sdcard/.QBCHAT/QBCHAT_IMAGE/", fileName);
			
		  /*decide whether the progress is shown or the download is started*/
		  if(!file.exists() &&sendState.equals(ChatConstants.downloadingState)&&messageStatus.equals(decode((byte) -encoded[8], (byte) encoded[7], (byte) (encoded[7] | 57)).intern())){
			  fileDownloader=new NetworkChecker(App.getAppContext());
			  this.networkAvailable= fileDownloader.isConnected();
			  if(networkAvailable==true){
				  selectedRow.setViewType(0);
			  }
		  }
		  else{ if(inImageFolder&&!file.exists()&&sendState.equals(ChatConstants.pendingState)){
			  fileDownloader=new NetworkChecker(App.getAppContext());
			  this.networkAvailable= fileDownloader.isConnected();
			  if(networkAvailable==true){
				  new MediaDownloader(this.roomId,fileName,ChatConstants.downloadMode, this.chatId, this.senderId, this.senderName, ChatConstants.imageMessageType,true,false);
			  selectedRow.setViewType(0);
			  }
			  
		  }
		  else{
			  // In every other case, including a file that already exists, the progress is hidden.
			  selectedRow.setViewType(8);
		  }}
		  holder.progressBar.setVisibility(selectedRow.getVisibility());
		 
		  /*message status handling: deleted message or sent/received image*/
		  if(messageType.equals(decode((byte) -encoded[8], (byte) encoded[7], (byte) (encoded[7] | 57)).intern()) && messageStatus.equals(decode((byte) -encoded[8], (byte) encoded[7], (byte) (encoded[7] | 56)).intern())){
			  holder.imageView.setVisibility(View.GONE);
			  holder.tvMessageStatus.setVisibility(View.VISIBLE);
			  holder.tvMessageStatus.setText(fileName);
			  holder.imageDelete.setVisibility(View.VISIBLE);
			    
			  Drawable myIcon = App.getInstance().getResources().getDrawable( R.drawable.msg_deletd );
			
			  holder.imageDelete.setBackgroundDrawable(myIcon);
		
		  }
		  else{
			  /*hide the text and set the image accordingly*/
			  
			  holder.tvMessageStatus.setVisibility(View.GONE);
			  holder.imageDelete.setVisibility(View.GONE);
			  
			  holder.imageView.setVisibility(View.VISIBLE);
			 
			  // The thumbnail is loaded through the ImageLoader singleton only for names inside
			  // the image folder.
			  if(inImageFolder)
			  {
				  ImageLoader.getInstance().displayImage("file:///mnt/sdcard/.QBCHAT/QBCHAT_IMAGE/"+fileName,holder.imageView,ImageOptions.thumbOptions);
			  }
			  
		  }
		  holder.imageView.setOnClickListener(new ImageClickListener(this, position));
		 
		  holder.textView_time.setText(displayTime);
	
		  return convertView;
    }
	@Override
	public ChatMessageAdapter.ViewType getViewRowType() {
		return ChatMessageAdapter.ViewType.RECEIVER_IMAGE;
	}
	
	/**
	 * The last argument is the message type to query. OneToOneChatActivity.getCurrentActivity must
	 * return a live activity, because it supplies the database, the prefs and the context for
	 * starting the pager.
	 */
	public void loadImages(String finalsenderid,String finalChatId, String string) {
		int pos=0;
		messageDb=ChatDatabase.getInstance(OneToOneChatActivity.getCurrentActivity());
		userSession=new UserPrefs(OneToOneChatActivity.getCurrentActivity());
		 Cursor cursor=messageDb.getMessagesByType(ChatConstants.userKey(finalsenderid), string);
		imagePaths=new ArrayList<String>();
		timeLabels=new ArrayList<String>();
		
		/*index among the images that exist on the card*/
		int pos1=0;
		
		// With no image rows there is nothing to show, so no pager opens.
		if (!cursor.moveToFirst()) {
			cursor.close();
			return;
		}
		
		// Each row adds a label of "You at ..." for the user's own key, or the sender's display
		// name otherwise. A parse failure skips that label, so timeLabels can differ in length
		// from imagePaths.
		do {
			String unique_key = cursor.getString(cursor.getColumnIndex("content_value"));
			String from = cursor.getString(cursor.getColumnIndex("sender_id"));
			String time = cursor.getString(cursor.getColumnIndex("message_date_time"));
			/*separate loop for the text*/
			if(from.equals(userSession.getTableKeyI()))
			{
				try {
					// These values stay local, so this row's own displayTime and rawTime are kept.
					String rowTime=ChatDateUtils.reformatToTimestamp(time);
					String rowDate=ChatDateUtils.reformatToTime(time);
					timeLabels.add("You at "+rowTime+", "+rowDate);
				} 
				catch (Exception e2)
			    {
			        
			    }
			}
			else{
				try {
					String rowTime=ChatDateUtils.reformatToTimestamp(time);
					String rowDate=ChatDateUtils.reformatToTime(time);
					timeLabels.add(App.getInstance().getDisplayName(from)+" at "+rowTime+", "+rowDate);
				} 
				catch (Exception e2)
			    {
			        
			    }
			}
			
			
			// The main image folder is checked first, then SENT. Only existing files are added,
			// and pos1 counts them, so pos indexes imagePaths. For example, with rows A missing, B
			// present and C equal to fileName, the paths are [B, C] and pos is 1. If fileName
			// matches no existing file, pos stays 0.
			File file = new File("/mnt/sdcard/.QBCHAT/QBCHAT_IMAGE/"+unique_key);
			
			if(isInsideFolder("/mnt/sdcard/.QBCHAT/QBCHAT_IMAGE/", unique_key) && file.exists())
			{
				imagePaths.add("file:///mnt/sdcard/.QBCHAT/QBCHAT_IMAGE/"+unique_key);
				if(unique_key.equals(fileName))
				{
					pos=pos1;
				}
				pos1++;
			}
			else
			{
				File file2 = new File("/mnt/sdcard/.QBCHAT/QBCHAT_IMAGE/SENT/"+unique_key);
				if(isInsideFolder("/mnt/sdcard/.QBCHAT/QBCHAT_IMAGE/SENT/", unique_key) && file2.exists())
				{
					imagePaths.add("file:///mnt/sdcard/.QBCHAT/QBCHAT_IMAGE/SENT/"+unique_key);
					if(unique_key.equals(fileName))
					{
						pos=pos1;
					}
					pos1++;
				}
			}
		} while (cursor.moveToNext());
		if(cursor.getCount()>0)
		{
			
			// The pager receives the path list, the start index, and the labels under a key
			// produced by decode.
			Intent intent=new Intent(OneToOneChatActivity.getCurrentActivity(), ImagePagerOtheruserActivity.class);
			intent.putExtra(ChatConstants.imageKey, imagePaths);
			intent.putExtra(ChatConstants.imagePositionKey, pos);
			intent.putExtra(decode((byte) encoded[7], (byte) -encoded[8], (byte) encoded[7]).intern(), timeLabels);
			OneToOneChatActivity.getCurrentActivity().startActivity(intent);
		}
		
		cursor.close();
	}

}
