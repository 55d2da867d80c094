package app.chat;

import com.nostra13.universalimageloader.core.ImageLoader;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvebex.welvebex.App;
import com.welvebex.welvebex.R;
import app.chat.ChatMessageAdapter.ViewType;
import com.welvebex.welvebex.activities.ImagePagerOtheruserActivity;
import com.welvebex.welvebex.activities.MainActivity;
import com.welvebex.welvebex.ui.view.Gif_View;

import java.io.File;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;


/**
 * Adapter item for rendering outgoing image messages in the chat list.
 *
 * The item can display either:
 * - a sent image from local storage, or
 * - message text with a deleted-message icon in place of the image,
 *
 * based on the current {@code subject} and {@code tagLabel} values.
 *
 * It also supports viewing the chat's images in an image pager and
 * updating the upload button and progress view of the row.
 */
public class SenderImageItem implements ListEntry {

	/** Encoded data read by {@link #decode(byte, int, short)}. */
	private static final byte[] STRING_DATA = {60, -57, -33, 84, 16, 0, 18, 10, 11, 13, 27, -7, 20, 15, 19, 4, 26, 12, -6, 18,
			10, 6, 22, 7, 12, 12, 12, -64, 44, 12, -20, 67, 12, -16, 12, -2, 63, 12, -39, 69, 12, -71, 70, 12, 12};

	/** Seed mixed into the decoder arguments. */
	private static int stringSeed = 255;

	/** Message subject compared when choosing the row mode. */
	String subject;

	/** Message tag compared when choosing the row mode. */
	String tagLabel;

	/** Simple class name. */
	String simpleName = SenderImageItem.class.getSimpleName();

	/** Formatted sent time rendered in the row. */
	String formattedTime;

	/** Formatted message date. */
	String formattedDate;

	/** Delivery state (sent, delivered, pending, etc.). */
	String deliveryState;

	/** Sender user id for owner checks. */
	final String userId;

	/** UI holder for recycled rows. */
	ViewHolder holder;

	/** Value used to build the chat key when loading the pager images. */
	String senderName;

	/** Raw day/date value from the message record. */
	String rawDate;

	/** Local image path associated with this message. */
	String imagePath;

	/** Date formatter. */
	DateFormat dateFormat = null;

	/** Image filename shown in the row. */
	private String imageName;

	/** Local cache database helper. */
	ChatDatabase settings;

	/** Related list entry used for visibility state updates. */
	SenderImageItem currentItem;

	/** Receiver id; decides which pending control is shown. */
	String receiverId;

	/** URL/path values used by image pager for current row. */
	ArrayList<String> fileUrls;

	/** Captions paired with {@link #fileUrls} in the pager. */
	ArrayList<String> captions;

	/** User session helper. */
	UserPrefs userSession;

	/** Message date. */
	Date date = null;

	/** Reference to full row snapshot list. */
	List<ListEntry> adapterItems;

	/** Context used to start the image pager. */
	Context context;

	/** Visibility state for the progress view. */
	int deliveryButtonVisibility = View.GONE;

	/** Visibility state for the upload button. */
	int progressVisibility = View.GONE;

	/**
	 * Creates a sender image row model.
	 *
	 * @param imageName local image filename
	 * @param senderId sender user id
	 * @param deliveryState delivery status token
	 * @param context host context
	 * @param senderName value used to build the chat key for the image pager
	 * @param rawDate raw local date string
	 * @param imagePath local image storage path
	 * @param receiverId receiver id or pending marker
	 * @param subject message subject checked for the row mode
	 * @param tagLabel message tag checked for the row mode
	 */
	public SenderImageItem(String imageName, String senderId, String deliveryState, Context context, String senderName, String rawDate, String imagePath, String receiverId, String subject, String tagLabel) {
		// Decoded placeholder values for subject and tagLabel; the constructor parameters replace
		// them at the end of the assignment block.
		super();
		byte subjectBase = (byte) (stringSeed & 0x149);
		byte subjectLength = STRING_DATA[5];
		this.subject = decode(subjectBase, subjectLength, subjectLength);
		byte tagBase = (byte) (stringSeed & 0x149);
		byte tagLength = STRING_DATA[5];
		this.tagLabel = decode(tagBase, tagLength, tagLength);
		this.imageName = imageName;
		this.userId = senderId;
		this.context = context;
		this.deliveryState = deliveryState;
		this.senderName = senderName;
		this.rawDate = rawDate;
		this.imagePath = imagePath;
		this.receiverId = receiverId;

		// These assignments come after the decoded ones, so the row mode depends only on the
		// subject and tag passed in.
		this.subject = subject;
		this.tagLabel = tagLabel;


		// The database helper comes from a shared instance. A new UserPrefs is created for every
		// item.
		settings = ChatDatabase.getInstance(context);
		userSession = new UserPrefs(context);
		byte dateBase = STRING_DATA[5];
		byte dateLength = (byte) (dateBase | 0x15);
		this.dateFormat = new SimpleDateFormat(decode(dateBase, dateLength, dateLength));
		try {
			// If parsing fails, formattedTime stays null and the time view shows empty text.
			this.formattedTime = ChatDateUtils.reformatToTimestamp(rawDate);
		} catch (ParseException e) {

		}
		try {
			// formattedDate keeps the raw date string unchanged; getDate returns it as is.
			this.formattedDate = rawDate;
		} catch (Exception e) {
		}
	}

	/**
	 * Updates subject/tag and image name for this row.
	 */
	public void setKeys(String imageName, String subject, String tagLabel) {
		// Only the fields change here. The row shows the new values at its next getView.
		this.imageName = imageName;
		this.tagLabel = tagLabel;
		this.subject = subject;
	}

	/**
	 * Returns local image path.
	 */
	public String getImagePath() {
		return imagePath;
	}

	/**
	 * Returns tag value used for row-type checks.
	 */
	public String getTagLabel() {
		return tagLabel;
	}

	
	public void setImagePath(String imagePath) {
		this.imagePath = imagePath;
	}

	/**
	 * Returns owner/sender user id.
	 */
	public String getOwnerId() {
		return userId;
	}

	/**
	 * Returns image filename or deleted-message text, depending on row mode.
	 */
	public String getImageName() {
		return imageName;
	}

	/**
	 * Returns formatted message date.
	 */
	@Override
	public String getDate() {
		return formattedDate;
	}


	@Override
	public int getViewType() {
		return ViewType.SENDER_IMAGE.ordinal();
	}

	/**
	 * Checks whether this row is the message with the given id (the constructor's senderId slot
	 * holds the message id, as getOwnerId's resend use shows).
	 */
	public boolean matchesMessageId(String userId2) {
		// Returns false for a null argument, but throws if this item's userId is null.
		if (userId.equals(userId2)) {
			return true;
		} else {
			return false;
		}
	}


	@Override
	public void setText(String text) {
		// Stores the delivery state, which getView maps to a status icon.
		this.deliveryState = text;

	}

	/**
	 * Returns delivery state for status icon mapping.
	 */
	public String getDeliveryState() {
		return deliveryState;
	}


	@Override
	public void setDate(String text) {
		// Stores the receiver id, which getView checks for a pending message.
		this.receiverId = text;

	}

	@Override
	public void setViewType(int type) {
		// This value sets the progress view's visibility (see getButtonVisibility).
		deliveryButtonVisibility = type;
	}

	/**
	 * Returns visibility state for the progress view.
	 */
	public int getButtonVisibility(){
		return deliveryButtonVisibility;
	}

	@Override
	public void setPosition(int position) {
		// This value sets the upload button's visibility (see getProgressVisibility).
		progressVisibility = position;

	}
	/**
	 * Returns visibility state for the upload button.
	 */
	public int getProgressVisibility(){
		return progressVisibility;
	}

	@Override
	public View getView(LayoutInflater inflater, View convertView, int position, Object passedHolder, List<ListEntry> items) {
		// Recycles convertView when one is given. Otherwise it inflates a new row and caches its
		// widgets in the tag.
		View tempView = convertView;
		adapterItems = items;

		// passedHolder must be a SenderImageItem. Visibility state is read from and written to
		// that item, not to this one.
		currentItem = (SenderImageItem) passedHolder;
		if (tempView == null) {
			tempView = inflater.inflate(R.layout.conversation_row_image_sender, null);
			holder =  new ViewHolder(tempView);
			holder.imageView = (ImageView) tempView.findViewById(R.id.imageView_chat);
			holder.deliveryStatusIcon = (ImageView) tempView.findViewById(R.id.imageView_deleverystatus);
			holder.progressView = (Gif_View) tempView.findViewById(R.id.progressBar_imagestatus);
			holder.timeText = (TextView)tempView.findViewById(R.id.textView_time);
			holder.uploadButton = (ImageButton)tempView.findViewById(R.id.imageButton_uploadmedia);
			holder.editDeleteIcon = (ImageView) tempView.findViewById(R.id.imageview_edit_delete);
			holder.messageText = (TextView)tempView.findViewById(R.id.textView_message);
			tempView.setTag(holder);
		} else {
			holder = (ViewHolder) tempView.getTag();
		}
		// Both tags hold the bound position, which the click listeners compare against their own.
		holder.uploadButton.setTag(position);
		holder.boundItem = this;
		holder.timeText.setText(formattedTime);
		// Applies the stored visibilities first. The branches below overwrite them for the three
		// known delivery states. Any other state keeps the stored values and the previous icon.
		holder.uploadButton.setVisibility(currentItem.getProgressVisibility());
		holder.progressView.setVisibility(currentItem.getButtonVisibility());
		holder.imageView.setTag(position);
		// deliveryState must not be null.
		if(deliveryState.equals(ChatConstants.deliveredKey)){

			Drawable drawable = App.getAppContext().getResources().getDrawable(R.drawable.msg_delivert);
			holder.deliveryStatusIcon.setImageDrawable(drawable);
			currentItem.setViewType(View.GONE);
			currentItem.setPosition(View.GONE);
			holder.uploadButton.setVisibility(currentItem.getProgressVisibility());
			holder.progressView.setVisibility(currentItem.getButtonVisibility());
		} else if(deliveryState.equals(ChatConstants.sentKey)){

			Drawable drawable = App.getAppContext().getResources().getDrawable(R.drawable.msg_sent);

			holder.deliveryStatusIcon.setImageDrawable(drawable);
			currentItem.setViewType(View.GONE);
			currentItem.setPosition(View.GONE);
			holder.uploadButton.setVisibility(currentItem.getProgressVisibility());
			holder.progressView.setVisibility(currentItem.getButtonVisibility());
		} else if(deliveryState.equals(ChatConstants.pendingKey)){

			Drawable drawable = App.getAppContext().getResources().getDrawable(R.drawable.clock);
			holder.deliveryStatusIcon.setImageDrawable(drawable);
			// For a pending message to the offline receiver while the service is bound, the
			// progress view is shown and the upload button hidden. In all other pending cases, the
			// upload button is shown instead.
			if(receiverId.equals(ChatConstants.offlineReceiverKey) && MainActivity.getInstance().isServiceBound()){
				currentItem.setViewType(View.VISIBLE);
				holder.progressView.setVisibility(currentItem.getButtonVisibility());
				currentItem.setPosition(View.GONE);
				holder.uploadButton.setVisibility(currentItem.getProgressVisibility());
			} else{
				currentItem.setViewType(View.GONE);
				holder.progressView.setVisibility(currentItem.getButtonVisibility());
				currentItem.setPosition(View.VISIBLE);
				holder.uploadButton.setVisibility(currentItem.getProgressVisibility());
			}
		}
		
		// Same call shape as in the constructor. The subject check uses base 73 (255 & 0x149) and
		// the tag check uses base 72 (255 & 0x148).
		byte subjectBase = (byte) (stringSeed & 0x149);
		byte subjectLength = STRING_DATA[5];
		byte tagBase = (byte) (stringSeed & 0x148);
		byte tagLength = STRING_DATA[5];
		// If both values match, the row becomes a text row: imageName is shown as message text
		// with the deleted icon, and the image and status icon are hidden. subject and tagLabel
		// must not be null.
		if(subject.equals(decode(subjectBase, subjectLength, subjectLength)) && tagLabel.equals(decode(tagBase, tagLength, tagLength))){
			holder.imageView.setVisibility(View.GONE);
			holder.messageText.setVisibility(View.VISIBLE);
			holder.messageText.setText(imageName);
			holder.editDeleteIcon.setVisibility(View.VISIBLE);
			holder.deliveryStatusIcon.setVisibility(View.GONE);
			Drawable drawable = App.getInstance().getResources().getDrawable(R.drawable.msg_deletd);
			holder.editDeleteIcon.setBackgroundDrawable(drawable);
		} else{
			holder.messageText.setVisibility(View.GONE);
			holder.editDeleteIcon.setVisibility(View.GONE);
			holder.deliveryStatusIcon.setVisibility(View.VISIBLE);
			holder.imageView.setVisibility(View.VISIBLE);
			// The URI is built from the fixed sent-images folder plus imageName.
			ImageLoader.getInstance().displayImage("file:///mnt/sdcard/.QBCHAT/QBCHAT_IMAGE/SENT/" + imageName, holder.imageView);
		}
		// Listeners are created again on every bind, so each one holds the current position.
		holder.imageView.setOnClickListener(new SenderImageClickListener(this, position));
		holder.imageView.setOnLongClickListener(new SenderImageLongClickListener(this));
		holder.uploadButton.setOnClickListener(new SenderImageUploadClickListener(this,position));
		return tempView;
	}

	@Override
	public ViewType getViewRowType() {
		return ViewType.SENDER_IMAGE;
	}

	/**
	 * Builds pager dataset for this sender image and opens image pager activity.
	 */
	public void loadImages(String key, String key2, String key3) {
		// The chat key is built from key2 alone.
		String chatId = ChatConstants.userKey(key2);
		 Cursor cursor = settings.getMessagesByType(chatId, key3);
		fileUrls = new ArrayList<String>();
		captions = new ArrayList<String>();
		 int currentIndex = 0;
		 int index = 0;
		// The do-while runs only when the cursor holds at least one row. The count check comes
		// after the loop.
		if (!cursor.moveToFirst()) {
			cursor.close();
			return;
		}
		do {
			// read all rows
			byte keyBase = STRING_DATA[17];
			cursor.getString(cursor.getColumnIndex(decode(keyBase, (byte) (keyBase - 3), (byte) (stringSeed & 0x1e))));
			String contentValue = cursor.getString(cursor.getColumnIndex("content_value"));
			String contentKey = cursor.getString(cursor.getColumnIndex("sender_id"));
			cursor.getString(cursor.getColumnIndex("receiver_id"));
			cursor.getString(cursor.getColumnIndex("content_type_id"));
			String messageDateTime = cursor.getString(cursor.getColumnIndex("message_date_time"));
			File file = new File("/mnt/sdcard/.QBCHAT/QBCHAT_IMAGE/SENT/" + contentValue);
			// A caption is built for every row and added below only when its file is found, so
			// captions stay paired with fileUrls. If parsing fails, that row's caption is empty.
			String caption = "";
			if(contentKey.equals(userSession.getTableKeyI())){
				try {
					// These values stay local, so this item's own time and date fields are kept.
					String rowTime = ChatDateUtils.reformatToTimestamp(messageDateTime);
					String rowDate = ChatDateUtils.reformatToTime(messageDateTime);
					caption = "You at " + rowTime + ", " + rowDate;
				} catch (Exception e) {
				}
			}else{
				try {
					String rowTime = ChatDateUtils.reformatToTimestamp(messageDateTime);
					String rowDate = ChatDateUtils.reformatToTime(messageDateTime);
					String name = App.getInstance().getDisplayName(contentKey);
					caption = name + " at " + rowTime + ", " + rowDate;
				} catch (Exception e) {
				}
			}
			// The sent folder is tried first, then the parent image folder. A row found in neither
			// is skipped and does not advance index.
			if (file.exists()) {
				fileUrls.add("file:///mnt/sdcard/.QBCHAT/QBCHAT_IMAGE/SENT/" + contentValue);
				captions.add(caption);
				// currentIndex counts only found files. For example, with rows missing, B and C (C
				// = imageName), fileUrls is [B, C] and currentIndex is 1. With no match it stays
				// 0; with duplicates the last one wins.
				if(contentValue.equals(imageName)){
					currentIndex = index;
				}index = index +1;
			}else if(new File("/mnt/sdcard/.QBCHAT/QBCHAT_IMAGE/"  + contentValue).exists()){
				fileUrls.add("file:///mnt/sdcard/.QBCHAT/QBCHAT_IMAGE/" + contentValue);
				captions.add(caption);
				if(contentValue.equals(imageName)){
					currentIndex = index;
				}index = index +1;
			}
		} while (cursor.moveToNext());
		// The pager opens whenever the cursor had rows, even if no file was found.
		if (cursor.getCount() > 0) {
			Intent launchIntent = new Intent(context, ImagePagerOtheruserActivity.class);
			launchIntent.putExtra(ChatConstants.imageKey, fileUrls);
			launchIntent.putExtra(ChatConstants.imagePositionKey, currentIndex);
			launchIntent.putExtra(decode(STRING_DATA[4], STRING_DATA[8], (byte) (stringSeed & 0x29)), captions);
			context.startActivity(launchIntent);
		}
		cursor.close();
	}

	@Override
	public Object getHolder() {
		return getTagLabel();
	}

	/** UI component holder for sender image row widgets. */
	class ViewHolder {
		ImageView imageView;
		ImageView deliveryStatusIcon;
		ImageButton uploadButton;
		ImageView editDeleteIcon;
		Gif_View progressView;
		TextView timeText, messageText;
		SenderImageItem boundItem;

		/**
		 * The view argument is ignored; getView fills the fields.
		 */
		public ViewHolder(View v) {
		}
	}

	/**
	 * Hides the progress view of the current row.
	 */
	public void hideProgress() {
		// Needs a prior getView, which sets currentItem and holder. The view changes only while
		// the holder is still bound to this item.
		currentItem.setViewType(View.GONE);
		if (holder.boundItem == this) {
			holder.progressView.setVisibility(currentItem.getButtonVisibility());
		}
	}
	@Override
	public String getSenderId(){
		return userId;
	}

	/**
	 * Builds a string from {@link #STRING_DATA}.
	 */
	private static String decode(byte base, int length, short offset) {
		// Returns length + 1 bytes. The first is 121 - base, and each later one adds data[index] -
		// 12.
		int size = length + 1;
		// Reads data[45 - offset] through data[44 - offset + length] of the 45-byte table, so
		// length must not exceed offset.
		int index = 44 - offset;
		int position = 0;
		int value = 121 - base;
		byte[] data = STRING_DATA;
		byte[] result = new byte[size];
		int last = size - 1;
		if (data == null) {
			value = index + value - 12;
		}
		while (true) {
			result[position] = (byte) value;
			if (position++ == last) {
				// With hibyte 0, String(byte[], int) maps each byte to a char in 0..255.
				return new String(result, 0).intern();
			}
			index++;
			value = value + data[index] - 12;
		}
	}

}
