/*
 * A list entry for a voice message sent by the user. It draws its row, showing the recording's
 * duration, delivery state and upload controls, and plays the recording through the app-wide
 * MediaPlayer. getView binds the row, keeping the holder, the list data and the bound item, and
 * attaches fresh play, pause, stop, upload and long-click listeners that call back into playVoice,
 * resetPlayerStates and updateButtons. The App object holds the list index of the row that last
 * started playback, and resetPlayerStates uses it to restore that row's buttons. The visibility
 * fields here are read and written by VoiceUploadClickListener and its callback.
 */
package app.chat;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welvebex.welvebex.App;
import com.welvebex.welvebex.R;
import com.welvebex.welvebex.services.ChatService;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

@SuppressLint("SdCardPath")
public class VoiceSenderItem implements ListEntry
{
	/**
	 * Byte table read by decodeString; the keys passed to it are built from seed.
	 */
	private static final byte[] ENCODED = {118, 35, -9, 97, -12, -12, -12, 64, -44, -12, 20, -67, -12, 16, -12, 2, -63, -12,
			39, -69, -12, 71, -70, -12, -12};
	private static int seed = 107;

	@Override
	public Object getHolder() {
		return getContent();
	}

	/**
	 * Set by playVoice only to check that the file can be opened; the stream is closed right
	 * after.
	 */
	FileDescriptor fileDcriptor = null;

    /**
     * Holder of the view this item was last bound to; null until getView has run, so updateButtons
     * and hideProgress need a bind first.
     */
    ViewHolder holder;
    
    /**
     * Rebuilt on every getView call; the play listener passes it to playVoice.
     */
    String voiceFilePath;
    
    private double currentPosition = 0;
    private double seekMaxDuration = 0;
    
	String chatId;
	String timestamp;

    /**
     * Created on the thread that builds the item, so it needs a thread with a Looper.
     */
    private Handler playbackHandler = new Handler();

    /**
     * Playing state flag
     */
    boolean playing = false;

    /**
     * Date format and parsed date
     */ 
    DateFormat sdf = null;
    Date dt = null;

    /**
     * Spinner visibility, written through setViewType and read through getUploadVisibility.
     */
    int uploadVisibility = View.GONE;
    /**
     * Upload button visibility, written through setPosition and read through
     * getProgressVisibility.
     */
    int progressVisibility = View.GONE;
    int centerVisibility = View.GONE;

    /**
     * Defaults that the constructor overwrites with its arguments.
     */
    String content = decodeString(0, 0, (byte) 0).intern();
    String messageText = decodeString(0, 0, (byte) 0).intern();
    
    /**
     * enable drives the play button and flag the pause button, as passed to updateButtons.
     */
    boolean enable = true;
    boolean flag = true;
    boolean active = false;
    
    String uuid;
    
    Context context;
    
	private String imageID;
    
    String timeText;
    private String deliveryStatus;
    String senderId;
    UserPrefs prefs;
    String centerText;
    String time;
    
    MediaPlayer player;
    
    List<ListEntry> mData;
    
    /**
     * The item passed to getView, which the upload code uses for its visibility setters.
     */
    VoiceSenderItem currentItem;
    
    ChatDatabase database ;
    
    public VoiceSenderItem(String imageID, String chatId, Context context, String deliveryStatus, String senderId, String timestamp, String uuid, String centerText, String content, String messageText)
    {
    	this.imageID = imageID;
    	this.context = context;
    	this.chatId = chatId;
    	this.deliveryStatus = deliveryStatus;
    	this.senderId = senderId;
    	this.timestamp = timestamp;
    	this.uuid = uuid;
    	this.centerText = centerText;
    	this.content = content;
    	this.messageText = messageText;
    	// A new UserPrefs per item, later used by the upload handler for its table keys.
    	prefs = new UserPrefs(context);
    	byte formatKey = (byte) (seed & 0x1dd);
    	byte formatKey1 = (byte) (formatKey & 7);
    	// The pattern comes from decodeString with keys derived from seed.
    	sdf = new SimpleDateFormat(decodeString(formatKey, formatKey1, formatKey1).intern());
		try {
			// On a ParseException timeText stays null and the row's time text shows empty.
			this.timeText = ChatDateUtils.reformatToTimestamp(timestamp);
		} catch (ParseException e1) {
		}
		
    	try {
			this.time = timestamp;
		} catch (Exception e) {
			
		}
    	// One MediaPlayer is shared by every row, which is why playback first resets the
    	// previously playing row.
    	player = ((App)context.getApplicationContext()).getMediaPlayer();
    }
    
    public void updateMessage(String imageID, String content, String messageText)
	  {
	  	this.imageID = imageID;
	  	this.messageText = messageText;
	  	this.content = content;
	  }

	/**
	 * Returns messageText, not the content field; getHolder returns this same value.
	 */
	public String getContent() {
		return messageText;
	}
	public String getUuid() {
		return uuid;
	}
	public void setUuid(String uuid) {
		this.uuid = uuid;
	}
	public String getStatus() {
		return deliveryStatus;
	}

	@Override
	public String getDate() {
		return time;
	}

	public String getChatId() {
		return chatId;
	}

	public String getFileName() {
		return imageID;
	}

	@Override
	public void setText(String text) {
		this.centerText = text;
	}

	@Override
	public int getViewType() {
		return ChatMessageAdapter.ViewType.SENDER_VOICE.ordinal();
	}

	/**
	 * Stores the delivery status, not a date; the upload callback passes sentStatus here.
	 */
	@Override
	public void setDate(String date) {
		this.deliveryStatus = date;
	}

	/**
	 * Throws NullPointerException if chatId is null.
	 */
	public boolean matchesMessageId(String chatId2) {
		if(chatId.equals(chatId2))
			return true;
		else
			return false;
	}
	public void setPlaying(boolean playing)
	{
		this.playing = playing;
	}
	public void setCurrentPosition(double currentPosition) {
		this.currentPosition = currentPosition;
	}

	public void setDuration(double duration) {
		this.seekMaxDuration = duration;
	}

	public ViewHolder getHolder3()
	{
		return holder;
	}
	@Override
	public void setViewType(int whichType) {
		uploadVisibility = whichType;

	}
	public int getUploadVisibility()
	{
		return uploadVisibility;
	}

	@Override
	public void setPosition(int position) {
		progressVisibility = position;

	}

	public int getProgressVisibility()
	{
		return progressVisibility;
	}
	public void setCenterVisibility(int cvisible)
	{
		centerVisibility = cvisible;

	}

	@Override
	public View getView(LayoutInflater inflater, View convertView,int position, Object item, List<ListEntry> data) {
		// Both are replaced on every bind, so later handlers act on the data and item of the
		// latest call.
		mData = data;
		currentItem = (VoiceSenderItem)item;
		View vi = convertView;
		// A null convertView means no recycled row, so the layout is inflated and its views are
		// cached in the tag.
		if(vi==null){
            vi = inflater.inflate(R.layout.conversation_row_voice_sender1, null);
			holder = new ViewHolder(vi);
            holder.playButton = (ImageButton)vi.findViewById(R.id.button_play);
            holder.stopButton = (ImageButton)vi.findViewById(R.id.button_stop);
            holder.pauseButton = (ImageButton)vi.findViewById(R.id.button_pause);
            holder.centerLayout = (LinearLayout)vi.findViewById(R.id.center_lay);
            holder.uploadButton = (ImageButton)vi.findViewById(R.id.imageButton_uploadmedia);
            holder.voiceTimeText = (TextView)vi.findViewById(R.id.textView_voice_time);
            holder.progressBar = (ProgressBar)vi.findViewById(R.id.progressBar_imagestatus);
            holder.timeText	=(TextView)vi.findViewById(R.id.textView_time);
            holder.deliveryIcon	=(ImageView)vi.findViewById(R.id.imageView_deleverystatus);
            holder.deleteIcon	=(ImageView)vi.findViewById(R.id.imageview_edit_delete);
            holder.messageText	=(TextView)vi.findViewById(R.id.textView_message);
            holder.relativeLayout = (RelativeLayout)vi.findViewById(R.id.relative);

            vi.setTag(holder);
		}
		else
		{
			holder = (ViewHolder)vi.getTag();
		}
		
		// Each listener compares the clicked view's tag with the position it was built with and
		// ignores the click when they differ.
		holder.playButton.setTag(position);
		holder.pauseButton.setTag(position);
		holder.stopButton.setTag(position);
		
		holder.uploadButton.setVisibility(currentItem.getProgressVisibility());
		holder.progressBar.setVisibility(currentItem.getUploadVisibility());
		
		// Uses this item's current button state, so a recycled view shows the right play and pause
		// state.
		updateButtons(flag, enable);
        File baseDir = Environment.getExternalStorageDirectory();
		// Builds the local path from external storage, a fixed sent-voice folder and imageID as
		// the file name.
		voiceFilePath = baseDir.getAbsolutePath().toString()+"/.QBCHAT/QBCHAT_VOICE/SENT/"+imageID;
		// On a failure the duration text is cleared, so none from a previously bound entry stays.
		try {
			// A thrown exception clears the text, so no duration from a previously bound entry
			// stays.
			showDuration(holder.voiceTimeText, voiceFilePath);
		} catch (Exception e) {
			holder.voiceTimeText.setText("");
		}

		
		holder.uploadButton.setTag(position);
		holder.timeText.setText(timeText);
		// Delivered and sent rows hide spinner and upload button and set the matching icon. A
		// pending row shows a clock. Any other status leaves the icon and visibilities as the
		// recycled view had them, and a null status throws.
		if(deliveryStatus.equals(ChatConstants.deliveredStatus))
		{
			Drawable image = App.getAppContext().getResources().getDrawable(R.drawable.msg_delivert);
			holder.deliveryIcon.setImageDrawable(image);
			currentItem.setCenterVisibility(View.VISIBLE);
			currentItem.setViewType(View.GONE);
			currentItem.setPosition(View.GONE);
			holder.uploadButton.setVisibility(currentItem.getProgressVisibility());
			holder.progressBar.setVisibility(currentItem.getUploadVisibility());
		}
		else if(deliveryStatus.equals(ChatConstants.sentStatus))
		{

			Drawable image = App.getAppContext().getResources().getDrawable(R.drawable.msg_sent);
			holder.deliveryIcon.setImageDrawable(image);
			
			currentItem.setCenterVisibility(View.VISIBLE);
			currentItem.setViewType(View.GONE);
			currentItem.setPosition(View.GONE);
			holder.uploadButton.setVisibility(currentItem.getProgressVisibility());
			holder.progressBar.setVisibility(currentItem.getUploadVisibility());


		}
		else if(deliveryStatus.equals(ChatConstants.pendingStatus))
		{
			Drawable image = App.getAppContext().getResources().getDrawable(R.drawable.clock);
			holder.deliveryIcon.setImageDrawable(image);

			// receivedStatus in centerText is what the upload handler writes when it starts an
			// upload, so with service support the spinner shows and the upload button hides.
			if(centerText.equals(ChatConstants.receivedStatus) && ChatService.isSupported())
			{
				currentItem.setViewType(View.VISIBLE);
				holder.progressBar.setVisibility(currentItem.getUploadVisibility());
				currentItem.setCenterVisibility(View.GONE);
				currentItem.setPosition(View.GONE);
				holder.uploadButton.setVisibility(currentItem.getProgressVisibility());

			}
			else
			{
				currentItem.setViewType(View.GONE);
				holder.progressBar.setVisibility(currentItem.getUploadVisibility());
				currentItem.setPosition(View.VISIBLE);
				holder.uploadButton.setVisibility(currentItem.getProgressVisibility());
				currentItem.setCenterVisibility(View.GONE);
			}
		}
			
		byte textKey = (byte) (seed & 5);
		byte textKey1 = (byte) (textKey - 1);
		// When both texts equal the decoded markers, the row is drawn as a deleted message: player
		// and duration are hidden and imageID is shown as text with the deleted icon.
		if(content.equals(decodeString(0, 0, (byte) 0).intern()) && messageText.equals(decodeString(textKey, textKey1, textKey1).intern()))
        {
            holder.centerLayout.setVisibility(View.GONE);
            holder.voiceTimeText.setVisibility(View.GONE);
            holder.messageText.setVisibility(View.VISIBLE);
            holder.messageText.setText(imageID);
            holder.deleteIcon.setVisibility(View.VISIBLE);
            holder.deliveryIcon.setVisibility(View.GONE);
			Drawable imagedelete = App.getInstance().getResources().getDrawable(R.drawable.msg_deletd);
			holder.deleteIcon.setBackgroundDrawable(imagedelete);
			
        }
		else
		{
            holder.centerLayout.setVisibility(View.VISIBLE);
            holder.messageText.setVisibility(View.GONE);
            holder.deleteIcon.setVisibility(View.GONE);
            holder.deliveryIcon.setVisibility(View.VISIBLE);
		}


		// New listeners are made on every bind and replace those set when the recycled view
		// belonged to another row.
		holder.relativeLayout.setOnLongClickListener(new RowLongClickListener(this));


        holder.uploadButton.setOnClickListener(new VoiceUploadClickListener(this, position));

        /**
		 * Plays audio from selected file 
		 */
		holder.playButton.setOnClickListener(new VoiceSenderPlayClickListener(this, position));
 		/**
         * Stops audio player
         */
        holder.stopButton.setOnClickListener(new SentVoiceStopClickListener(this, position));
		/**
		 * Pause button listener
		 */
		holder.pauseButton.setOnClickListener(new VoiceSenderPauseClickListener(this, position));
		return vi;
	}

	@Override
	public ChatMessageAdapter.ViewType getViewRowType() {
		return ChatMessageAdapter.ViewType.SENDER_VOICE;
	}

	 /**
     * Starts playback of the given file and updates the buttons
     */
	public void playVoice(String path, int position) {
		
        // For a paused player (flag false) it resumes with start(); otherwise it reopens the file
        // and starts from the beginning.
        active = true;
		if (flag) {
			try {
				// Opening the file first makes a missing or unreadable file fail here, so the
				// catch below puts the buttons back to idle.
				FileInputStream fis = new FileInputStream(path);
		        fileDcriptor = fis.getFD();
		        fis.close();
		        if (fileDcriptor != null) {

		            /**
		             * If a player is already playing - pause and reset it,
		             * otherwise just reset it; then start playback of the file
		             */ 
	            if(player.isPlaying())
				{ 
					player.pause();
					player.reset();
					// resetPlayerStates must run before startPlayback, because startPlayback
					// overwrites the stored index of the row that was playing.
					resetPlayerStates();
					startPlayback(path, position);
				}
	            else
				{
					player.reset();
					resetPlayerStates();
					startPlayback(path, position);
				}

		        /**
		         * Enable and disable player buttons
		         */
		        enable = false;
		        flag = true;
		        updateButtons(flag, enable);
		        }
			} catch (Exception e) {
				enable = true;
				flag = true;
				updateButtons(flag, enable);
			}
	
		} else {
			
			/**
			 * Enable and disable player buttons
			 */
			enable = false;
			flag = true;
			updateButtons(flag, enable);

			/**
			 * Start a player
			 */ 
			player.start();
		}
	}
	
	/**
	 * Sets audio source and starts playback
	 * @param audioPath path of the audio file
	 * @param position list position of the item
	 */ 
	public void startPlayback(String audioPath, int position) {
		try {
			
			// The exceptions caught below are ignored, so a failed prepare still falls through to
			// the duration reads.
			player.setDataSource(context, Uri.fromFile(new File(audioPath)));
	        player.prepare();
	        player.start();
			((App)context.getApplicationContext()).setUnreadCount(position);


		} catch (IllegalArgumentException e) {
		} catch (SecurityException e) {
		} catch (IllegalStateException e) {
		} catch (IOException e) {
		}

		/**
		 * Remember duration and current position
		 */
        seekMaxDuration = player.getDuration();
        currentPosition = player.getCurrentPosition();
        
        // The completion listener is set again after each start, replacing the one from the row
        // that played before.
        player.setOnCompletionListener(new VoiceSenderPlaybackCompletionListener(this));
	}

	/**
	 * Reads the duration metadata of the file and writes it as minutes:seconds, with hours folded
	 * into minutes.
	 */
	public void showDuration(TextView duration, String voiceFilePath2) throws IOException {
		MediaMetadataRetriever retriever = new MediaMetadataRetriever();
		try {
		retriever.setDataSource(voiceFilePath2);

		String time = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);

		// A missing duration makes this throw NumberFormatException, on which getView clears the
		// text.
		long timeInmillisec = Long.parseLong( time );

		// Example: 3725000 ms gives 3725 s, hours 1, minutes 2, seconds 5, so min is 62 and sec is
		// 5.
		long duration2 = timeInmillisec / 1000;
		long hours = duration2 / 3600;
		long minutes = (duration2 - hours * 3600) / 60;
		long seconds = duration2 - (hours * 3600 + minutes * 60);

		String sec = String.valueOf(seconds);
		String min = String.valueOf(hours * 60 + minutes);

		// A one-digit seconds value is padded, so the example shows 62:05 after the decoded
		// prefix.
		if(sec.length()==1){
			duration.setText(decodeString(0, 0, (byte) 0).intern() + min + ":0"+ sec);
		}else{
			duration.setText(decodeString(0, 0, (byte) 0).intern() + min + ":" + sec);
		}
		} finally {
			// The retriever is released on success and on failure alike.
			retriever.release();
		}
	}
	
	
	public void hideProgress()
	{
		// Hides only the spinner; the upload button and center layout are left as they were.
		currentItem.setViewType(View.GONE);
		holder.progressBar.setVisibility(currentItem.getUploadVisibility());
	}

	@Override
	public String getSenderId() {
		// Returns chatId, as matchesMessageId and getChatId also do.
		return chatId;
	}

	/**
	 * Resets the play buttons of the item that was playing
	 */
	final void resetPlayerStates() {
		try {

			// The stored index may point at a received voice row or a sent one; the first cast
			// fails for a sent row, and the fallback handles it.
			VoiceMessageItem m = (VoiceMessageItem)mData.get(((App)context.getApplicationContext()).getUnreadCount());
			m.playEnabled = true;
			m.pauseEnabled = true;
			m.getHolder2().playButton.setEnabled(enable);
			m.getHolder2().pauseButton.setEnabled(flag);
			m.getHolder2().playButton.setImageResource(R.drawable.ic_action_play);
			m.getHolder2().pauseButton.setImageResource(R.drawable.ic_action_pause);
			
		} catch (Exception e) {
			// An index of -1, a null holder or another entry type ends up in the inner catch and
			// nothing is reset.
			try {
				VoiceSenderItem ms = (VoiceSenderItem)mData.get(((App)context.getApplicationContext()).getUnreadCount());
				ms.active = false;
				ms.enable = true;
				ms.flag = true;
				// The enabled states come from this item's enable and flag, not from the row being
				// reset.
				ms.getHolder3().playButton.setEnabled(enable);
				ms.getHolder3().pauseButton.setEnabled(flag);
				ms.getHolder3().playButton.setImageResource(R.drawable.ic_action_play);
				ms.getHolder3().pauseButton.setImageResource(R.drawable.ic_action_pause);
			} catch (Exception e1) {
			}
		}
	}

	/**
	 * Updates the play and pause buttons for the given state
	 * @param flag pause button enabled
	 * @param enable play button enabled
	 */
	public void updateButtons(boolean flag, boolean enable) {
		
		// Takes its arguments in the order pause state, then play state, opposite to the names of
		// the fields they usually come from.
		holder.playButton.setEnabled(enable);
		holder.pauseButton.setEnabled(flag);
		// When both are false only the enabled states change; the icons stay as they were.
		if(flag && enable){
			holder.pauseButton.setImageResource(R.drawable.ic_action_pause);
			holder.playButton.setImageResource(R.drawable.ic_action_play);

		}else if(!flag && enable){
			holder.pauseButton.setImageResource(R.drawable.sound_playing);
            holder.playButton.setImageResource(R.drawable.ic_action_play);
		}else if(!enable && flag){
			holder.playButton.setImageResource(R.drawable.sound_playing);
			holder.pauseButton.setImageResource(R.drawable.ic_action_pause);
		}
	}

	/**
	 * Decodes a string from the encoded table
	 */
	private static String decodeString(int start, int offset, byte length) {
		// Builds length*21+1 bytes, starting at start+48; each later byte is the previous one
		// minus the next table entry and minus 12, read from index 25-offset*21 onward.
		int value = start + 48;
		int index = 24 - offset * 21;
		byte[] table = ENCODED;
		int count = 0;
		int size = length * 21 + 1;
		byte[] out = new byte[size];
		if (table == null) {
			value = value + -index - 12;
		}
		while (true) {
			index++;
			out[count++] = (byte) value;
			if (count == size) {
				// This String constructor uses each byte as the low 8 bits of a char whose high
				// byte is 0.
				return new String(out, 0);
			}
			value = value + -table[index] - 12;
		}
	}

	/**
	 * Caches the row's views; the constructor stores nothing, and getView fills the fields after
	 * creating it.
	 */
	class ViewHolder
	{
		ImageButton playButton;
		ImageButton stopButton;
		ImageButton pauseButton;
		ImageButton uploadButton;
		LinearLayout centerLayout;
		RelativeLayout relativeLayout;
		TextView timeText;
		TextView voiceTimeText;
		ProgressBar progressBar;
		ImageView deliveryIcon;
		ImageView deleteIcon;
		TextView messageText;

		public ViewHolder(View vi) {
		}
	}

}
