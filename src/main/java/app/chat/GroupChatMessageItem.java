/*
 * Draws one group-chat message as a list row and handles the playback and viewer actions that its
 * buttons call back into. getView inflates or reuses a row, keeps its child views in a ViewHolder,
 * and picks one visible content view from the message type: text, sound button, sticker, image,
 * video thumbnail or voice controls. applyBubbleLayout then places the bubble and avatar by
 * direction, and click listeners that take this item are attached. Every row shares one
 * MediaPlayer: togglePlayback resets it, resetOtherPlayers restores the buttons of the row at the
 * position stored in App, and playAudio plays the file and stores the new position. holder must be
 * set by getView before updateVoiceButtons runs.
 */
package app.chat;

import com.nostra13.universalimageloader.core.ImageLoader;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rockerhieu.emojicon.EmojiconTextView;
import com.welvebex.welvebex.App;
import com.welvebex.welvebex.R;
import com.welvebex.welvebex.activities.GroupChatActivity;
import com.welvebex.welvebex.activities.ImagePagerOtheruserActivity;
import com.welvebex.welvebex.activities.VideoPlayer;
import com.welvebex.welvebex.services.ChatService;
import com.welvebex.welvebex.ui.view.Gif_View;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * One instance per message. The visibility fields are kept on the item rather than on the view, so
 * a recycled row shows the state of whichever item is bound to it.
 */
public class GroupChatMessageItem implements ListRow {
	String TAG = GroupChatMessageItem.class.getSimpleName();

	Context context;

	private String text;
	private String displayName;
	private String senderName;
	boolean outgoing;
	String date;
	/**
	 * Set on each getView call. updateVoiceButtons dereferences it directly, so calling that
	 * method before the first bind throws a NullPointerException.
	 */
	ViewHolder holder;
	boolean selected = false;
	
	/**
	 * The previousItem passed to getView. Most row state below is read from and written to it,
	 * while outgoing, text, groupId, messageId and conversationId are read from this item.
	 */
	GroupChatMessageItem currentMessage; 
	String senderPhone;
	String voicePath;
	String readStatus;
	String isDeleted;
	String editStatus;
	NetworkChecker networkStatus;
	String groupId;
	String messageId;
	String senderId;
	/**
	 * Filled by togglePlayback from a stream that is closed right away. Only its nullness is
	 * checked afterwards.
	 */
	FileDescriptor fileDescriptor = null;
	/**
	 * playEnabled and playing are read as a pair by updateVoiceButtons. Both true is the idle
	 * state, playing true with playEnabled false is playing, and playing false is paused.
	 */
	boolean playEnabled = true;
	boolean playing = true;
	ChatDatabase database;
	ArrayList<String> senderInfos;
	ArrayList<String> imagePaths;
	/**
	 * The row list from the last getView call. resetOtherPlayers indexes it with the position
	 * stored in App.
	 */
	List<ListRow> items;
	UserPrefs audioHelper;

	/**
	 * Both are set by playAudio from the MediaPlayer, in milliseconds.
	 */
	private double currentPosition = 0.0;
	private double duration = 0.0;
	private Handler handler = new Handler();

	/**
	 * Fields of this kind hold View.VISIBLE or View.GONE. getView copies them onto the matching
	 * holder views after deciding the state.
	 */
	int progressVisibility = View.GONE;

	int gifVisibility = View.GONE;

	int uploadFileVisibility = View.GONE;
	
	int mediaUploadVisibility = View.GONE;
	int voiceControlsVisibility = View.VISIBLE;

	SoundSettings settings;

	/**
	 * Set true by togglePlayback. resetOtherPlayers sets it back to false on the previously
	 * playing item.
	 */
	boolean busy = false;
	String conversationId;

	String messageType;

	int pendingVisibility = View.VISIBLE;
	/**
	 * Holds the last online check made while binding an incoming pending message.
	 */
	Boolean sendSucceeded = false;

	/**
	 * The single player taken from App, so starting audio in one row replaces whatever another row
	 * was playing.
	 */
	MediaPlayer mediaPlayer;

	/**
	 * Created on the first sticker bind of this item and reused on later binds, so each item keeps
	 * its own animation view.
	 */
	Gif_View gifView = null;
	
	List<String> memberList;
	/**
	 * Holds the member ids joined with "," between them. Example: [a, b] gives a","b, and null or
	 * an empty list gives "".
	 */
	String memberIdsJoined ;

	public GroupChatMessageItem(Context context, String id, String text,
			String displayName, String senderName, boolean outgoing, String date, String senderPhone,String messageType,String groupId, String senderId, String readStatus, String isDeleted, String editStatus,List<String> memberList, String conversationId) {

		
		byte p = keyTable[20];
		this.readStatus = decode(p, p, (byte) (p | 11)); 
		byte q = keyTable[20];
		this.isDeleted = decode(q, q, (byte) (q | 11)); 
	
		this.context = context;
		this.text = text;
		this.displayName = displayName;
		this.senderName = senderName;
		this.outgoing = outgoing;
		this.date = date;
		this.senderPhone = senderPhone;
		this.messageType = messageType;

		this.groupId = groupId;
		this.senderId = senderId;
		this.messageId = id;
		this.readStatus = readStatus;
		this.isDeleted = isDeleted;
		this.editStatus = editStatus;
		this.memberList = memberList;

		if(memberList != null){
			
			if(memberList.size() < 1){
				memberIdsJoined = "";
			}else{
				// memberList must be an ArrayList here, because any other List type fails the
				// cast.
				memberIdsJoined = TextUtils.join("\",\"", ((ArrayList<String>) memberList).toArray(new String[memberList.size()]));
			}
			}
		else{
			memberIdsJoined = "";
		}
		
	
		this.conversationId = conversationId;
		// Both objects come from the App singleton, so every item shares the same settings and
		// player.
		settings = App.getInstance().getChatHelper();
		mediaPlayer = App.getInstance().getMediaPlayer();
		audioHelper = new UserPrefs(context);
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	public void setProgressVisibility(int value) {
		this.progressVisibility = value;
	}

	public int getProgressVisibility() {
		return progressVisibility;
	}

	public void setGifVisibility(int value) {
		this.gifVisibility = value;
	}

	public int getGifVisibility() {
		return gifVisibility;
	}

	public void setPendingVisibility(int value) {
		this.pendingVisibility = value;
	}

	public void setUploadFileVisibility(int value) {
		this.uploadFileVisibility = value;
	}

	public int getUploadFileVisibility() {
		return uploadFileVisibility;
	}
	
	/** Play/pause/stop of a voice row during its upload (the upload callbacks set it). */
	public void setVoiceControlsVisibility(int value) {
		this.voiceControlsVisibility = value;
	}

	public void setPlaying(boolean playing) {
		this.playing = playing;
	}

	public void setMediaUploadVisibility(int value) {
		this.mediaUploadVisibility = value;
	}

	public int getMediaUploadVisibility() {
		return mediaUploadVisibility;
	}

	public void setCurrentPosition(double currentPosition) {
		this.currentPosition = currentPosition;
	}

	public void setDuration(double duration) {
		this.duration = duration;
	}

	public ViewHolder getHolder() {
		return holder;
	}

	public boolean isOutgoing() {
		return outgoing;
	}

	@Override
	public String getText() {
		return text;
	}

	public String getSenderPhone() {
		return senderPhone;
	}

	public String getSenderName() {
		return senderName;
	}
	
	@Override
	public String getDate() {
		return date;
	}
	public String getGroupId() {
		return groupId;
	}

	public String getDisplayName() {
		return displayName;
	}

	@Override
	public String getMessageType() {
		return messageType;
	}
	public void setMessageType(String messagetype) {
		this.messageType = messagetype;
	}
	

	public String getReadStatus() {
		return readStatus;
	}

	public String getDeletedFlag() {
		return isDeleted;
	}
	
	public String getEditStatus() {
		return editStatus;
	}
	
	public void setEditStatus(String textValue) {
		this.editStatus = textValue;
	}

	@Override
	public int getViewType() {
		return ChatRowAdapter.RowType.CHAT_MESSAGE.ordinal();
	}

	@Override
	public ChatRowAdapter.RowType getViewRowType() {
		return ChatRowAdapter.RowType.CHAT_MESSAGE;
	}

	/**
	 * Binds this message to a row view and returns it. currentMessage must have non-null edit
	 * status, message type, read status and deleted flag, because equals is called on each of
	 * them. The delivery status comes first, then the visibility flags, then the bubble layout,
	 * then the type-specific content, then the edit icon, the texts and the avatar.
	 */
	@Override
	public View getView(LayoutInflater inflater, View convertView, int position,
			Object previousItem, List<ListRow> mChatRows) {
		// Cleared first so that this bind always uses the holder that belongs to the view being
		// bound.
		holder = null;
		currentMessage = (GroupChatMessageItem) previousItem;
		// Copies this item's type onto currentMessage so that every type check below sees it.
		currentMessage.setMessageType(messageType);
		items = mChatRows;

		// A null convertView means there is no view to reuse: a fresh row is inflated and its
		// children are looked up once. A recycled view brings its holder back through its tag.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.groupchat_list_item_message, null);
			// Creates ViewHolder and stores references to the child views
			holder = createViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
	
		// Outgoing rows show a delivery icon: msg_sent for the sent state and clock for the
		// pending state. Any other edit status leaves whatever drawable the reused view already
		// held.
		if (outgoing) {
			holder.deliveryStatusImage.setVisibility(View.VISIBLE);
			
			if (currentMessage.getEditStatus().equals(ChatConstants.sentState)) {
				Drawable messageIcon = App.getAppContext().getResources()
						.getDrawable(R.drawable.msg_sent);
				holder.deliveryStatusImage.setImageDrawable(messageIcon);
			} else if(currentMessage.getEditStatus().equals(ChatConstants.pendingState)) {
				Drawable messageIcon = App.getAppContext().getResources()
						.getDrawable(R.drawable.clock);
				holder.deliveryStatusImage.setImageDrawable(messageIcon);
			}

			// A sent voice message shows its progress bar, and any other sent type shows the gif
			// view. A pending message that is not plain text shows the upload button. Every other
			// case hides the media upload button.
			if (currentMessage.getEditStatus().equals(ChatConstants.sentState)) {
				if (currentMessage.getMessageType().equals(ChatConstants.voiceType)) {
					currentMessage.setProgressVisibility(View.VISIBLE);
				} else {
					currentMessage.setGifVisibility(View.VISIBLE);
				}
			} else if(currentMessage.getEditStatus().equals(
					ChatConstants.pendingState) && !currentMessage.getMessageType().equals(ChatConstants.groupChatMessageKey)) {
				currentMessage.setGifVisibility(View.GONE);
				currentMessage.setUploadFileVisibility(View.VISIBLE);
				holder.uploadFileButton.setVisibility(currentMessage.getUploadFileVisibility());
		
			} else {
				currentMessage.setMediaUploadVisibility(View.GONE);
				holder.uploadMediaButton.setVisibility(View.GONE);
			}
		} else {
			holder.deliveryStatusImage.setVisibility(View.GONE);

				if (currentMessage.getEditStatus().equals(
								ChatConstants.sentState)) {
					if (currentMessage.getMessageType().equals(ChatConstants.voiceType)) {
						currentMessage.setProgressVisibility(View.VISIBLE);
					} else {
						currentMessage.setGifVisibility(View.VISIBLE);
					}
					
				} else if(currentMessage.getEditStatus().equals(
						ChatConstants.pendingState)) {
					// An incoming pending message is handed to MediaDownloader while the row is being
					// bound, and only if the device is online. Offline rows stay pending and are
					// tried again on the next bind. Once online, the status becomes sentState, so
					// later binds do not start it again.
					networkStatus = new NetworkChecker(App.getAppContext());
					sendSucceeded = networkStatus.isOnline();
					if (sendSucceeded) {
						new MediaDownloader(
								conversationId, text,
								ChatConstants.mediaKind,
								groupId, senderId,
								messageId, messageType, true, false);
						currentMessage.setEditStatus(ChatConstants.sentState);
						if (currentMessage.getMessageType().equals(ChatConstants.voiceType)) {
							currentMessage.setProgressVisibility(View.VISIBLE);
						} else {
							currentMessage.setGifVisibility(View.VISIBLE);
						}
					} 
				}
		}
		// The flags chosen above are copied onto the views here, so they apply in every branch.
		holder.gifView.setVisibility(currentMessage.getGifVisibility());
		holder.uploadFileButton.setVisibility(currentMessage.getUploadFileVisibility());
		holder.uploadMediaButton.setVisibility(currentMessage.getMediaUploadVisibility());
		// The upload buttons are tagged with the row position and the image with the message type,
		// so the listeners attached below can tell which row and which kind of media was tapped.
		holder.uploadFileButton.setTag(position);
		holder.uploadMediaButton.setTag(position);
		holder.groupChatImage.setTag(currentMessage.getMessageType());

		// Runs before the content branches, so the bubble background and gravity are already in
		// place for whichever view is shown.
		applyBubbleLayout(holder, currentMessage.isOutgoing(), currentMessage.getMessageType());

		// Each branch shows one of messageText, soundButton, groupChatImage, voiceLayout and
		// relativeHolder and hides the other four. This matters because a recycled view still has
		// the visibilities from its previous message.
		if (currentMessage.getMessageType().equals(ChatConstants.groupChatMessageKey)) {
			holder.messageText.setVisibility(View.VISIBLE);
			holder.soundButton.setVisibility(View.GONE);
			holder.groupChatImage.setVisibility(View.GONE);
			holder.voiceLayout.setVisibility(View.GONE);
			holder.relativeHolder.setVisibility(View.GONE);
			holder.messageText.setText(currentMessage.getText());
			
		} else if (currentMessage.getMessageType().equals(ChatConstants.soundEffectKey)) {
			holder.soundButton.setVisibility(View.VISIBLE);
			holder.messageText.setVisibility(View.GONE);
			holder.groupChatImage.setVisibility(View.GONE);
			holder.relativeHolder.setVisibility(View.GONE);
			holder.voiceLayout.setVisibility(View.GONE);
		} else if (currentMessage.getMessageType().equals(ChatConstants.stickImageKey)) {
			String imgValue = ChatService.mapEmoticonToLocal(currentMessage
					.getText());
			holder.relativeHolder.setVisibility(View.GONE);
			holder.groupChatImage.setVisibility(View.VISIBLE);
			holder.soundButton.setVisibility(View.GONE);
			holder.messageText.setVisibility(View.GONE);
			holder.voiceLayout.setVisibility(View.GONE);
			// getIdentifier returns 0 when no drawable has the mapped name.
			int id = context.getResources().getIdentifier(imgValue,
					"drawable", context.getPackageName());
			holder.groupChatImage.setLayoutParams(new FrameLayout.LayoutParams(400, 300));
			holder.groupChatImage.setImageResource(id);

		} else if (currentMessage.getMessageType().equals(	ChatConstants.localImageKey)) {
			String sticker = ChatService
					.mapEmoticonToLocal(text);

			// A known sticker on API 11 or later plays as an animated Gif_View inside
			// relativeHolder. Older devices and unknown names get a static drawable in
			// groupChatImage instead. Both are 150 by 150 pixels here, and 300 by 300 in the bunny
			// branch below.
			if (ChatService.isKnownSticker(sticker)) {
				if (android.os.Build.VERSION.SDK_INT >= 11) {
					holder.relativeHolder.setVisibility(View.VISIBLE);
					holder.groupChatImage.setVisibility(View.GONE);
					holder.soundButton.setVisibility(View.GONE);
					holder.messageText.setVisibility(View.GONE);
					holder.voiceLayout.setVisibility(View.GONE);

					// The gif is built only once. Later binds only resize it and move it into the
					// current container.
					if (gifView == null) {
						int id = context.getResources()
								.getIdentifier(sticker,
										"drawable",
										context.getPackageName());
						gifView = new Gif_View(context, id);
						RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
								150, 150);
						gifView.setLayoutParams(params);
						// Clearing the container drops the gif left by the previous item in this
						// recycled row. Detaching gifView from its old parent is needed because
						// Android refuses to add a view that already has a parent.
						holder.relativeHolder.removeAllViews();
						ViewGroup parent = (ViewGroup) gifView.getParent();
						if (parent != null) {
							parent.removeView(gifView);
						}
						holder.relativeHolder.addView(gifView);
					} else {
						RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
								150, 150);
						gifView.setLayoutParams(params);
						holder.relativeHolder.removeAllViews();
						ViewGroup parent = (ViewGroup) gifView.getParent();
						if (parent != null) {
							parent.removeView(gifView);
						}
						holder.relativeHolder.addView(gifView);
					}

				} else {
					holder.relativeHolder.setVisibility(View.GONE);
					holder.groupChatImage.setVisibility(View.VISIBLE);
					holder.soundButton.setVisibility(View.GONE);
					holder.messageText.setVisibility(View.GONE);
					holder.voiceLayout.setVisibility(View.GONE);
					int id = context.getResources()
							.getIdentifier(sticker, "drawable",
									context.getPackageName());
					holder.groupChatImage.setLayoutParams(new FrameLayout.LayoutParams(150, 150));
					holder.groupChatImage.setImageResource(id);
				}
			} else {
				holder.groupChatImage.setVisibility(View.VISIBLE);
				holder.groupChatImage.setLayoutParams(new FrameLayout.LayoutParams(150, 150));
				holder.soundButton.setVisibility(View.GONE);
				holder.messageText.setVisibility(View.GONE);
				holder.relativeHolder.setVisibility(View.GONE);
				holder.voiceLayout.setVisibility(View.GONE);
				int id = context.getResources().getIdentifier(sticker, "drawable",
						context.getPackageName());
				holder.groupChatImage.setImageResource(id);
			}
		} else if (currentMessage.getMessageType().equals(ChatConstants.localImageBunnyKey)) {
			String imgValue = ChatService.mapEmoticonToLocal(currentMessage
					.getText());
	

			if (ChatService.isKnownSticker(imgValue)) {
				if (android.os.Build.VERSION.SDK_INT >= 11) {
					holder.relativeHolder.setVisibility(View.VISIBLE);
					holder.groupChatImage.setVisibility(View.GONE);
					holder.soundButton.setVisibility(View.GONE);
					holder.messageText.setVisibility(View.GONE);
					holder.voiceLayout.setVisibility(View.GONE);

					// Same flow as the branch above, at 300 by 300 pixels.
					if (gifView == null) {
						int id = context.getResources()
								.getIdentifier(imgValue,
										"drawable",
										context.getPackageName());
						gifView = new Gif_View(context, id);
						RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
								300, 300);
						gifView.setLayoutParams(params);
						holder.relativeHolder.removeAllViews();
						ViewGroup parent = (ViewGroup) gifView.getParent();
						if (parent != null) {
							parent.removeView(gifView);
						}
						holder.relativeHolder.addView(gifView);
					} else {
						RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
								300, 300);
						gifView.setLayoutParams(params);
						holder.relativeHolder.removeAllViews();
						ViewGroup parent = (ViewGroup) gifView.getParent();
						if (parent != null) {
							parent.removeView(gifView);
						}
						holder.relativeHolder.addView(gifView);
					}

				} else {
					holder.relativeHolder.setVisibility(View.GONE);
					holder.groupChatImage.setVisibility(View.VISIBLE);
					holder.soundButton.setVisibility(View.GONE);
					holder.messageText.setVisibility(View.GONE);
					holder.voiceLayout.setVisibility(View.GONE);
					int id = context.getResources()
							.getIdentifier(imgValue, "drawable",
									context.getPackageName());
					holder.groupChatImage.setLayoutParams(new FrameLayout.LayoutParams(300, 300));
					holder.groupChatImage.setImageResource(id);
				}
			} else {
				holder.groupChatImage.setVisibility(View.VISIBLE);
				holder.groupChatImage.setLayoutParams(new FrameLayout.LayoutParams(300, 300));
				holder.soundButton.setVisibility(View.GONE);
				holder.messageText.setVisibility(View.GONE);
				holder.relativeHolder.setVisibility(View.GONE);
				holder.voiceLayout.setVisibility(View.GONE);
				int id = context.getResources().getIdentifier(imgValue, "drawable",
						context.getPackageName());
				holder.groupChatImage.setImageResource(id);
			}
		} else if (currentMessage.getMessageType().equals(ChatConstants.imageType)) {

			holder.groupChatImage.setVisibility(View.VISIBLE);
			holder.groupChatImage.setLayoutParams(new FrameLayout.LayoutParams(290, 290));
			holder.groupChatImage.setTag(ChatConstants.imageType);
			holder.soundButton.setVisibility(View.GONE);
			holder.messageText.setVisibility(View.GONE);
			holder.relativeHolder.setVisibility(View.GONE);
			holder.voiceLayout.setVisibility(View.GONE);

			String destinationPath;
			// Outgoing images are read from the SENT subfolder, and hyphens are stripped from the
			// group id. Example: group ab-12 with text p.jpg gives a path ending in
			// GROUP_ab12/SENT/p.jpg.
			if (outgoing) {
				destinationPath = "file:///mnt/sdcard/.QBCHAT/QBCHAT_IMAGE/"+ "/GROUP_"+ currentMessage.getGroupId().replace("-", "")+"/SENT/" + currentMessage.getText();
			} else {
				destinationPath = "file:///mnt/sdcard/.QBCHAT/QBCHAT_IMAGE/"+ "/GROUP_"+ currentMessage.getGroupId().replace("-", "")+"/" + currentMessage.getText();
			}
			
		
			ImageLoader.getInstance().displayImage(destinationPath, holder.groupChatImage, ImageOptions.thumbOptions);	
			
		} else if (currentMessage.getMessageType().equals(ChatConstants.videoType)) {
			
			// Any exception while setting up the thumbnail is dropped, leaving the views as far as
			// they had been set.
			try {
			holder.groupChatImage.setVisibility(View.VISIBLE);
			holder.groupChatImage.setLayoutParams(new FrameLayout.LayoutParams(290, 290));
			holder.groupChatImage.setTag(ChatConstants.videoType);
			holder.soundButton.setVisibility(View.GONE);
			holder.messageText.setVisibility(View.GONE);
			holder.relativeHolder.setVisibility(View.GONE);
			holder.voiceLayout.setVisibility(View.GONE);

			String destinationPath;
			Uri uri;
			// Outgoing videos use the stored name as it is, and incoming ones get .mp4 appended.
			// Example: incoming text v1 in group ab-12 gives GROUP_ab12/v1.mp4.
			if (outgoing) {
				destinationPath = Environment.getExternalStorageDirectory() + "/.QBCHAT/QBCHAT_VIDEO/GROUP_"	+ groupId.replace("-", "") + "/SENT/" + currentMessage.getText();
				uri = Uri.parse("file://" + destinationPath);
				ImageLoader.getInstance().displayImage(String.valueOf(uri),	holder.groupChatImage, ImageOptions.videoThumbOptions);
			} else {
				destinationPath = Environment.getExternalStorageDirectory() + "/.QBCHAT/QBCHAT_VIDEO/GROUP_"	+ groupId.replace("-", "") + "/" + currentMessage.getText() + ".mp4";
				uri = Uri.parse("file://" + destinationPath);
				ImageLoader.getInstance().displayImage(String.valueOf(uri),	holder.groupChatImage, ImageOptions.videoThumbOptions);	
			
			}
			} catch (Exception e) {
			}
		} else if (currentMessage.getMessageType().equals(ChatConstants.voiceType)) {
			holder.voiceLayout.setVisibility(View.VISIBLE);
			holder.soundButton.setVisibility(View.GONE);
			holder.messageText.setVisibility(View.GONE);
			holder.relativeHolder.setVisibility(View.GONE);
			holder.groupChatImage.setVisibility(View.GONE);
			
			
			// The position tags let the play, pause and stop listeners find this row.
			holder.playButton.setTag(position);
			holder.pauseButton.setTag(position);
			holder.stopButton.setTag(position);
			holder.imageStatusProgress.setVisibility(currentMessage.getProgressVisibility());

			// Draws the buttons from this item's playEnabled and playing flags. holder was
			// assigned above, which this call needs.
			updateVoiceButtons(playing, playEnabled);
			// The path is kept in the voicePath field after getView returns. It uses the SENT
			// subfolder for outgoing messages and the group folder for incoming ones.
			if (outgoing) {
				File sdcard = Environment.getExternalStorageDirectory();
				voicePath = sdcard.getAbsolutePath().toString() +"/.QBCHAT/QBCHAT_VOICE/GROUP_"+ currentMessage.getGroupId().replace("-", "")+ "/SENT/"+currentMessage.getText();	
			} else {
				File sdcard = Environment.getExternalStorageDirectory();
				voicePath = sdcard.getAbsolutePath().toString() +"/.QBCHAT/QBCHAT_VOICE/GROUP_"+ currentMessage.getGroupId().replace("-", "")+ "/" +currentMessage.getText();
			}

			try {
				// If reading the duration fails, the error is dropped and voiceTimeText is
				// cleared.
				showDuration(holder.voiceTimeText, voicePath);
			} catch (Exception e) {
				holder.voiceTimeText.setText("");
			}
			// Each listener gets this item and the row position.
			holder.playButton
					.setOnClickListener(new ChatItemClickListener(this, position));
			holder.pauseButton
					.setOnClickListener(new PlayPauseClickListener(this, position));
			holder.stopButton
					.setOnClickListener(new StopPlaybackClickListener(this, position));
		}

		// These three listeners are attached for every message type, not only for media rows.
		holder.groupChatImage.setOnClickListener(new GroupChatMediaClickListener(this));
		holder.uploadMediaButton.setOnClickListener(new VoiceSendClickListener(this,position));
		holder.uploadFileButton.setOnClickListener(new MediaSendClickListener(this,position));
		
		// Chooses the edit or delete indicator by comparing the read status and the deleted flag
		// with two values built by decode, one from keyTable[9] and one from keyTable[20]. The
		// first match shows msg_editd. A read status equal to the keyTable[20] value, with a
		// deleted flag equal to the keyTable[9] value, shows msg_deletd. Every other case hides
		// the icon.
		if (currentMessage.getReadStatus().equals(decode(keyTable[9], keyTable[20], (byte) (keyTable[20] | 11))) && currentMessage.getDeletedFlag().equals(decode(keyTable[20], keyTable[20], (byte) (keyTable[20] | 11)))) {
			holder.editImage.setVisibility(View.VISIBLE);
			Drawable messageIcon = context.getResources().getDrawable(
					R.drawable.msg_editd);
			holder.editImage.setBackgroundDrawable(messageIcon);

		} else if (currentMessage.getReadStatus().equals(decode(keyTable[20], keyTable[20], (byte) (keyTable[20] | 11)))) {
			
			if (currentMessage.getDeletedFlag().equals(decode(keyTable[9], keyTable[20], (byte) (keyTable[20] | 11)))) {
				holder.editImage.setVisibility(View.VISIBLE);
				Drawable messageIcon = context.getResources().getDrawable(
						R.drawable.msg_deletd);
				holder.editImage.setBackgroundDrawable(messageIcon);

			} else {
				holder.editImage.setVisibility(View.GONE);
				Drawable messageIcon = context.getResources().getDrawable(
						R.drawable.msg_editd);
				holder.editImage.setBackgroundDrawable(messageIcon);
			}
		} else {
			holder.editImage.setVisibility(View.GONE);
			Drawable messageIcon = context.getResources().getDrawable(
					R.drawable.msg_editd);
			holder.editImage.setBackgroundDrawable(messageIcon);
		}

		// displayName goes to infoText, and senderName goes to the view held as deliveryTimeText.
		holder.infoText.setText(currentMessage.getDisplayName());
		holder.deliveryTimeText.setText(currentMessage.getSenderName());
		
		// The sender phone string is passed to ImageLoader as the URI of the avatar image.
		String imagePath = currentMessage.getSenderPhone();
		ImageLoader.getInstance().displayImage(imagePath, holder.userImage, ImageOptions.userOptions);
		
		holder.soundButton.setOnClickListener(new RenameFileClickListener(this));
		
		return convertView;
	}

	/**
	 * Looks up every child view once per inflated row, so rebinding a recycled row needs no
	 * findViewById calls.
	 */
	private ViewHolder createViewHolder(View v) {
		ViewHolder holder = new ViewHolder();
		holder.messageText = (EmojiconTextView) v
				.findViewById(R.id.txtMessage);
		holder.contentLayout = (LinearLayout) v.findViewById(R.id.content);
		holder.bubbleLayout = (LinearLayout) v
				.findViewById(R.id.contentWithBackground);
		holder.infoText = (TextView) v.findViewById(R.id.txtInfo);
		holder.deliveryTimeText = (TextView) v
				.findViewById(R.id.txt_time);
		holder.userImage = (ImageView) v
				.findViewById(R.id.imageView_user);
		holder.soundButton = (ImageButton) v.findViewById(R.id.imagebutton_sound);
		holder.groupChatImage = (ImageView) v.findViewById(R.id.imageview_group_chat);
		holder.relativeHolder = (RelativeLayout) v
				.findViewById(R.id.relativeHolder);
		holder.voiceLayout = (RelativeLayout) v
				.findViewById(R.id.voice_layout);
		holder.playButton = (ImageButton) v.findViewById(R.id.button_play);
		holder.pauseButton = (ImageButton) v.findViewById(R.id.button_pause);
		holder.stopButton = (ImageButton) v.findViewById(R.id.button_stop);
		holder.voiceTimeText = (TextView) v
				.findViewById(R.id.textView_voice_time);
		holder.imageStatusProgress = (ProgressBar) v
				.findViewById(R.id.progressBar_imagestatus);
		holder.gifView = (Gif_View) v
				.findViewById(R.id.progressBar_imagevideo);
		holder.timeText = (TextView) v
				.findViewById(R.id.textView_time);
		holder.editImage = (ImageView) v
				.findViewById(R.id.imageview_edit);
		holder.uploadFileButton = (ImageButton) v
				.findViewById(R.id.upload_file);
		holder.uploadMediaButton = (ImageButton) v
				.findViewById(R.id.imageButton_uploadmedia);
		holder.deliveryStatusImage = (ImageView) v
				.findViewById(R.id.imageView_deleverystatus);

		return holder;
	}

	/**
	 * Sticker types get no background, so the image stands alone. Other types get
	 * incoming_message_bg when isOutgoing is true and outgoing_message_bg otherwise. Each addRule
	 * with 0 removes the opposite rule, which matters because a recycled view keeps the rules from
	 * its last bind.
	 */
	private void applyBubbleLayout(ViewHolder holder, boolean isOutgoing,
			String messageType) {
		// apply bubble background and alignment
		if (isOutgoing)

		{
			if (messageType.equals(ChatConstants.localImageKey) || messageType.equals(ChatConstants.localImageBunnyKey) || messageType.equals(ChatConstants.stickImageKey))
				holder.bubbleLayout.setBackgroundResource(0);
			else
				holder.bubbleLayout
						.setBackgroundResource(R.drawable.incoming_message_bg);

			// Outgoing rows put the avatar on the right and the content to its left, and the text
			// gravity is right.
			LinearLayout.LayoutParams gravityLp = (LinearLayout.LayoutParams) holder.bubbleLayout
					.getLayoutParams();
			gravityLp.gravity = Gravity.RIGHT;
			holder.bubbleLayout.setLayoutParams(gravityLp);

			// Layout image on right
			RelativeLayout.LayoutParams userImgLp = (RelativeLayout.LayoutParams) holder.userImage
					.getLayoutParams();
			userImgLp.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 0);
			userImgLp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT,
					RelativeLayout.TRUE);
			holder.userImage.setLayoutParams(userImgLp);

			// bubble on left
			RelativeLayout.LayoutParams contentLp = (RelativeLayout.LayoutParams) holder.contentLayout
					.getLayoutParams();
			contentLp.addRule(RelativeLayout.LEFT_OF, R.id.imageView_user);
			contentLp.addRule(RelativeLayout.RIGHT_OF, 0);
			holder.contentLayout.setLayoutParams(contentLp);

			LinearLayout.LayoutParams txtGravityLp = (LinearLayout.LayoutParams) holder.messageText
					.getLayoutParams();
			txtGravityLp.gravity = Gravity.RIGHT;
			holder.messageText.setLayoutParams(txtGravityLp);
			holder.messageText.setEmojiconSize(40); // in pixels

			LinearLayout.LayoutParams infoGravityLp = (LinearLayout.LayoutParams) holder.infoText
					.getLayoutParams();
			infoGravityLp.gravity = Gravity.LEFT;
			holder.infoText.setLayoutParams(infoGravityLp);

		} else {
			if (messageType.equals(ChatConstants.localImageKey) || messageType.equals(ChatConstants.localImageBunnyKey) || messageType.equals(ChatConstants.stickImageKey))
				holder.bubbleLayout.setBackgroundResource(0);
			else
				holder.bubbleLayout
						.setBackgroundResource(R.drawable.outgoing_message_bg);

			// Incoming rows mirror this: avatar on the left, content to its right, and text
			// gravity left.
			LinearLayout.LayoutParams gravityLp = (LinearLayout.LayoutParams) holder.bubbleLayout
					.getLayoutParams();
			gravityLp.gravity = Gravity.LEFT;
			holder.bubbleLayout.setLayoutParams(gravityLp);

			RelativeLayout.LayoutParams userImgLp = (RelativeLayout.LayoutParams) holder.userImage
					.getLayoutParams();
			userImgLp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
			userImgLp.addRule(RelativeLayout.ALIGN_PARENT_LEFT,
					RelativeLayout.TRUE);
			holder.userImage.setLayoutParams(userImgLp);

			RelativeLayout.LayoutParams contentLp = (RelativeLayout.LayoutParams) holder.contentLayout
					.getLayoutParams();
			contentLp.addRule(RelativeLayout.RIGHT_OF, R.id.imageView_user);
			contentLp.addRule(RelativeLayout.LEFT_OF, 0);
			holder.contentLayout.setLayoutParams(contentLp);

			LinearLayout.LayoutParams txtGravityLp = (LinearLayout.LayoutParams) holder.messageText
					.getLayoutParams();
			txtGravityLp.gravity = Gravity.LEFT;
			holder.messageText.setLayoutParams(txtGravityLp);
			holder.messageText.setEmojiconSize(40); // in pixels

			LinearLayout.LayoutParams infoGravityLp = (LinearLayout.LayoutParams) holder.infoText
					.getLayoutParams();
			infoGravityLp.gravity = Gravity.LEFT;
			holder.infoText.setLayoutParams(infoGravityLp);
		}
	}

	/**
	 * Holds child views looked up once per inflated row. It is stored as the view tag so that
	 * getView can reuse it.
	 */
	static class ViewHolder {
		public EmojiconTextView messageText;
		public TextView infoText;
		public TextView deliveryTimeText;
		public TextView timeText;
		public ImageView userImage;
		public ImageButton soundButton;
		public ImageView groupChatImage;
		public RelativeLayout relativeHolder;
		public RelativeLayout voiceLayout;
		public LinearLayout contentLayout;
		public LinearLayout bubbleLayout;
		public ImageButton playButton;
		public ImageButton pauseButton;
		public ImageButton stopButton;
		public TextView voiceTimeText;
		public ProgressBar imageStatusProgress;
		public ImageView editImage;
		public ImageButton uploadFileButton;
		public ImageButton uploadMediaButton;
		public ImageView deliveryStatusImage;
		Gif_View gifView;

		private ViewHolder() {}
	}

	public void openVideo(Context myBaseContext, String name, boolean isSender, String groupId) {
		try {
			// The paths follow the same pattern as the getView thumbnails: SENT plus the name for
			// the sender, and the name plus .mp4 otherwise.
			Intent intent = new Intent("android.intent.action.VIEW");
			intent.addCategory("android.intent.category.DEFAULT");
		
			if (isSender) {
				intent.setDataAndType(Uri.parse("file://" + Environment.getExternalStorageDirectory() + "/.QBCHAT/QBCHAT_VIDEO/GROUP_"+ groupId.replace("-", "")+"/SENT/" + name), "video/*");
				
			} else {
				intent.setDataAndType(Uri.parse("file://" + Environment.getExternalStorageDirectory() + "/.QBCHAT/QBCHAT_VIDEO/GROUP_"+ groupId.replace("-", "")+"/" + name + ".mp4"), "video/*");
			}
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			myBaseContext.startActivity(intent);
		} catch (Exception e) {
			
			Intent intent = new Intent(myBaseContext, VideoPlayer.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			if (isSender) {
				intent.putExtra(decode(64, (byte) -keyTable[5], (byte) keyTable[0]), Environment.getExternalStorageDirectory() + "/.QBCHAT/QBCHAT_VIDEO/GROUP_"+ groupId.replace("-", "")+"/SENT/" + name);
			} else {
				intent.putExtra(decode(64, (byte) -keyTable[5], (byte) keyTable[0]), Environment.getExternalStorageDirectory() + "/.QBCHAT/QBCHAT_VIDEO/GROUP_"+ groupId.replace("-", "")+"/"+ name + ".mp4");
			}
			myBaseContext.startActivity(intent);
		}

	}

	/**
	 * Queries the group's messages of one type for the conversation. It keeps only rows whose file
	 * exists on disk and pairs each with a caption of sender, group title, date and time. It then
	 * opens the image pager at the index of name.
	 */
	public void openImageViewer(Context myBaseContext, String groupId, String conversationId, String name) {

		database = ChatDatabase.getInstance(myBaseContext);
		Cursor cur = database.getMessagesByType(ChatConstants.groupKey(groupId.replaceAll("-", "")), conversationId);
		imagePaths = new ArrayList<String>();
		senderInfos = new ArrayList<String>();
		int count = 0;
		int num = 0;

		// With no rows of that type there is nothing to show, so no viewer opens.
		if (!cur.moveToFirst()) {
			cur.close();
			return;
		}

		// count goes up only for files found on disk, so num is the index among found images.
		// Example: rows a (missing), b, c and name c give imagePaths [b, c] and num 1.
		do {
			
			cur.getString(cur.getColumnIndex(decode(61, (short) 9, (byte) -keyTable[7])));
			String path= cur.getString(cur.getColumnIndex("content_value"));
			String outgoingDate = cur.getString(cur.getColumnIndex("message_date_time"));
			String isSender = cur.getString(cur.getColumnIndex("sender_name"));
			cur.getString(cur.getColumnIndex("content_type_id"));
		
			String senderInfo = "";
			try {
				String dateNew = ChatDateUtils.reformatToTimestamp(outgoingDate);
				String timeNew = ChatDateUtils.reformatToTime(outgoingDate);
				String  groupTitle="";
				  if(GroupChatActivity.groupName!=null){
				  // groupName needs at least one "_". "x_Team" gives the title "Team". Without it,
				  // the index throws and the catch leaves that row's caption empty.
				  String[] separated = GroupChatActivity.groupName.split("_");
				  groupTitle = separated[1];
				  }
				
				// The caption is added below together with its image, so the two lists line up.
				// A row whose date formatting fails gets an empty caption.
				senderInfo = isSender+" ("+groupTitle+")" + " at "+ dateNew + ", " + timeNew;
				
			} catch (Exception e) {
			}

			// The SENT folder is checked first. A file present in both folders is added only once,
			// from SENT.
			if (new File(Environment.getExternalStorageDirectory()+ "/.QBCHAT/QBCHAT_IMAGE"+ "/GROUP_"+ groupId.replace("-", "")+ "/SENT/" + path).exists()) {
				imagePaths.add("file://" + Environment.getExternalStorageDirectory()+ "/.QBCHAT/QBCHAT_IMAGE"+ "/GROUP_"+ groupId.replace("-", "")+ "/SENT/" + path);
				senderInfos.add(senderInfo);
				
				// If name occurs more than once, num ends up at the last match. If it never
				// matches, num stays 0.
				if (path.equals(name)) {				
					num = count;}
				count++;
				} else if (new File(Environment.getExternalStorageDirectory()+ "/.QBCHAT/QBCHAT_IMAGE/GROUP_"+ groupId.replace("-", "") + "/"+ path).exists()) {
				imagePaths.add("file://" + Environment.getExternalStorageDirectory()+ "/.QBCHAT/QBCHAT_IMAGE"+ "/GROUP_"+ groupId.replace("-", "") + "/"+ path);
				senderInfos.add(senderInfo);
				
				if (path.equals(name)) {
					num = count;}
				count++;
			}
		} while (cur.moveToNext());

		// The pager opens whenever the query had rows, even if no file was found on disk. In that
		// case imagePaths is empty and num is 0.
		if (cur.getCount() > 0) {
			Intent intent = new Intent(myBaseContext,
					ImagePagerOtheruserActivity.class);
			intent.putExtra(ChatConstants.imageKey, imagePaths);
			intent.putExtra(ChatConstants.imagePositionKey, num);
			intent.putExtra(decode(57, (short) 23, (byte) keyTable[20]), senderInfos);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			myBaseContext.startActivity(intent);
		}
		cur.close();
	}

	/**
	 * The player must already be reset, because MediaPlayer only accepts setDataSource in its idle
	 * state, and togglePlayback resets it before calling here. Any failure in setDataSource,
	 * prepare or start is dropped. The position is stored in App only after start succeeds.
	 */
	public void playAudio(String voicePath, int position) {

		try {
		
			// Create the data source
			mediaPlayer.setDataSource(context, Uri.fromFile(new File(voicePath)));
			mediaPlayer.prepare();
			mediaPlayer.start();
			App.getInstance().setUnreadCount(position);

		} catch (IllegalArgumentException e) {	
		} catch (SecurityException e) {	
		} catch (IllegalStateException e) {	
		} catch (IOException e) {	
		}

		// These are read even after a failure, so they reflect whatever state the player is left
		// in.
		duration = mediaPlayer.getDuration();
		currentPosition = mediaPlayer.getCurrentPosition();
		mediaPlayer.setOnCompletionListener(new PlaybackCompletionListener(this));

	}

	/**
	 * Reads the duration in milliseconds from the file's metadata and writes it as minutes and
	 * two-digit seconds after a decoded prefix. Example: 75500 ms gives mins 1 and secs 15, shown
	 * as 1:15, and 65000 ms gives 1:05. Missing metadata makes parseLong throw, and the caller in
	 * getView clears the text. The retriever is always released.
	 */
	public void showDuration(TextView tv, String voicePath) throws IOException {
		MediaMetadataRetriever retriever = new MediaMetadataRetriever();
		try {
		retriever.setDataSource(voicePath);
		long timeInMilliSec = Long
				.parseLong(retriever
						.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
		String secs = String.valueOf((timeInMilliSec % 60000L) / 1000L);
		String mins = String
				.valueOf((timeInMilliSec) / 60000L);
		if (secs.length() == 1) {
			byte uKey = keyTable[20];
			tv.setText(decode(uKey, uKey, (byte) (uKey | 11))+mins + ":0" + secs);								
		} else {
			byte uKey = keyTable[20];
			tv.setText(decode(uKey, uKey, (byte) (uKey | 11))+mins + ":" + secs);				
			}
		} finally {
			retriever.release();
		}
	}

	/**
	 * When playing is true, the file is opened first to check that it exists. A missing file lands
	 * in the catch, which leaves play enabled. Otherwise the shared player is reset, paused first
	 * if busy, the previous row's buttons are restored, and this file starts. When playing is
	 * false, meaning paused, the player simply resumes.
	 */
	public void togglePlayback(String voicePath, int position) {

		busy = true;

		if (playing) {

			try {
				FileInputStream fis;
				fis = new FileInputStream(voicePath);
				fileDescriptor = fis.getFD();
				fis.close();

				if (fileDescriptor != null) {
					if (mediaPlayer.isPlaying()) {
						mediaPlayer.pause();
						mediaPlayer.reset();
						resetOtherPlayers();
						playAudio(voicePath, position);
					} else {
						mediaPlayer.reset();
						resetOtherPlayers();
						playAudio(voicePath, position);
					}
				}

				// After a start, play is disabled and pause is enabled, so updateVoiceButtons
				// shows sound_playing on the play button.
				playEnabled = false;
				playing = true;

				updateVoiceButtons(playing, playEnabled);
			} catch (Exception e) {
				playEnabled = true;
				playing = true;
				updateVoiceButtons(playing, playEnabled);
			}

		} else {
			playEnabled = false;
			playing = true;

			updateVoiceButtons(playing, playEnabled);
			mediaPlayer.start();

		}
	}

	@Override
	public String getSenderId() {
		return senderId;
	}

	@Override
	public String getMessageid() {
		return messageId;
	}

	/**
	 * Overwrites the text, read status and deleted flag in place and always returns null.
	 */
	@Override
	public String formatText(String value, String readstatus, String deleted) {
		text = value;
		readStatus= readstatus;
		isDeleted = deleted;
		return null;
	}

	@Override
	public String getIsDeleted() {
		return isDeleted;
	}

	/**
	 * Enabled states follow the flags directly. With both true, the play and pause icons are
	 * shown. With playing false and playEnabled true, pause shows sound_playing. With playEnabled
	 * false and playing true, play shows sound_playing. With both false only the enabled states
	 * change.
	 */
	public void updateVoiceButtons(boolean playing, boolean playEnabled) {
		holder.playButton.setEnabled(playEnabled);
		holder.pauseButton.setEnabled(playing);

		if (playing && playEnabled) {
			holder.pauseButton.setImageResource(R.drawable.ic_action_pause);
			holder.playButton.setImageResource(R.drawable.ic_action_play);
		}

		else if (!playing && playEnabled) {
			holder.pauseButton.setImageResource(R.drawable.sound_playing);
			holder.playButton.setImageResource(R.drawable.ic_action_play);

		} else if (!playEnabled && playing) {
			holder.playButton.setImageResource(R.drawable.sound_playing);
			holder.pauseButton.setImageResource(R.drawable.ic_action_pause);
		}
	}

	/**
	 * Uses the position stored by the last successful playAudio to reach that row's item and mark
	 * it idle. Any failure is dropped: a position out of range, a row of another type, or a row
	 * never bound.
	 */
	public void resetOtherPlayers() {
		try {
			int prevPosition = App.getInstance().getUnreadCount();
			GroupChatMessageItem item = (GroupChatMessageItem) items.get(prevPosition);
			item.busy = false;
			item.playEnabled = true;
			item.playing = true;
			// Turn button states back to initial state
			item.getHolder().playButton.setEnabled(playEnabled);
			item.getHolder().pauseButton.setEnabled(playing);
			item.getHolder().playButton
					.setImageResource(R.drawable.ic_action_play);
			item.getHolder().pauseButton
					.setImageResource(R.drawable.ic_action_pause);
		} catch (Exception e) {
	
		}
	}
	
	/**
	 * decode reads this table by index. Each call site picks its arguments so that the bytes read
	 * stay inside its 27 entries.
	 */
	private static final byte[] keyTable = new byte[] { (byte) 8, (byte) -81,
		(byte) 10, (byte) -60, (byte) 4, (byte) -12, (byte) 6, (byte) -2,
		(byte) -1, (byte) 1, (byte) 15, (byte) -19, (byte) 8, (byte) 3, (byte) 7,
		(byte) -15, (byte) 19, (byte) -12, (byte) -8, (byte) 14, (byte) 0,
		(byte) -18, (byte) 6, (byte) -2, (byte) -6, (byte) 10, (byte) -5 };

private static int keyOffset = 39;

// Builds an encoded string from the key table
private static String decode(int base, short start, byte lengthKey) {

	// Fills a buffer of 12 - lengthKey bytes. The first byte is base + 48, and each following byte
	// adds keyTable[offset] to the previous one, with offset starting at 27 - start and rising by
	// one. It reads limit entries, so limit must not exceed start or the read runs past the table.
	// The bytes become chars through the hibyte String constructor with 0, and the result is
	// interned.
	int index = 0;
	int offset = 27 - start;
	int factor = base + 48;
	byte buffer[] = new byte[11 - lengthKey + 1];
	int limit = buffer.length - 1;
	if (keyTable == null) {
		offset++;
		factor += limit;
	}
	for (;;) {
		buffer[index] = (byte) factor;
		// The index is checked before the table is added, so the final byte gets no addition and
		// the loop reads one entry fewer than the buffer length.
		if (index++ == limit) {
			return (new String(buffer, 0)).intern();
		} else {
			factor += keyTable[offset];
			offset++;
			continue;
		}
		
	}
}
}
