/*
 * Represents one outgoing video message in the chat list and binds it to a recycled row view.
 * getView stores the list, the bound item and the last bound ViewHolder in fields, then attaches
 * click, long-click and retry-upload listeners that read those fields back. UploadCallback and
 * hideProgress also act on that stored holder, so getView must run before them. The spinner and
 * retry-button visibilities are kept on the item itself so a rebind restores them, and the status
 * decides which of them show.
 */
package app.chat;

import com.nostra13.universalimageloader.core.ImageLoader;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvebex.welvebex.App;
import com.welvebex.welvebex.R;
import com.welvebex.welvebex.activities.VideoPlayer;
import com.welvebex.welvebex.services.ChatService;
import com.welvebex.welvebex.ui.view.Gif_View;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class SentVideoItem implements ListEntry {
    /**
     * Table read by decodeString; the constants passed in pick a start offset, a first character
     * and a length within it.
     */
    private static final byte[] encodedBytes = {
            56, 106, -11, -91, 3, -31, 0, -12, -12, -12,
            64, -44, -12, 20, -67, -12, 16, -12, 2, -63,
            -12, 39, -69, -12, 71, -70, -12, -12
    };
    private static int shiftValue = 27;

    /**
     * Set on every getView call; listeners and callbacks update this holder, which the adapter may
     * by then have recycled for another position, hence the tag checks.
     */
    ViewHolder holder;
    String conversationId, senderId, uuid, status;
    String messageId;
    Context context;
    DateFormat dateFormat = null;
    Date date = null;
    String deliveryState;
    private String fileName;
    List<ListEntry> items;
    /**
     * The item passed to the latest getView; visibility changes made by listeners and callbacks
     * are stored on it.
     */
    SentVideoItem currentItem;
    /**
     * Left null until VideoUploadClickListener assigns it on a retry click; UploadCallback reads
     * it through the item after that assignment.
     */
    ChatDatabase dbHelper;
    UserPrefs session;
    /**
     * Spinner visibility, written through setViewType and applied on each bind.
     */
    int progressVisibility = View.GONE;
    /**
     * Retry-button visibility, written through setPosition and applied on each bind.
     */
    int buttonVisibility = View.GONE;
    String tag = SentVideoItem.class.getSimpleName();
    String deleteTag, deleteValue;
    String rawTime;
    String formattedTime;

    /**
     * Returns the delete value, not the ViewHolder.
     */
    @Override
    public Object getHolder() {
        return getDeleteValue();
    }

    /**
     * The senderId argument is treated as the message timestamp: it is reformatted for the time
     * label and also kept raw for getDate.
     */
    public SentVideoItem(String fileName, String msgId, String status, Context context,
                         String conversationId, String senderId, String uuid,
                         String deliveryState, String deleteTag, String deleteValue) {
        this.deleteTag = decodeString((byte) (shiftValue - 4), (byte) ((shiftValue - 4) & 15), (byte) encodedBytes[6]).intern();
        this.deleteValue = decodeString((byte) (shiftValue - 4), (byte) ((shiftValue - 4) & 15), (byte) encodedBytes[6]).intern();
        this.fileName = fileName;
        this.messageId = msgId;
        this.status = status;
        this.context = context;
        this.conversationId = conversationId;
        this.senderId = senderId;
        this.uuid = uuid;
        this.deliveryState = deliveryState;

        this.deleteTag = deleteTag;
        this.deleteValue = deleteValue;

        dateFormat = new SimpleDateFormat(decodeString(encodedBytes[18], (byte) encodedBytes[6], (byte) (encodedBytes[6] | 73)).intern());

        session = new UserPrefs(context);
        // If the timestamp cannot be parsed, formattedTime stays null and the time label is set to
        // null on bind.
        try {
            formattedTime = ChatDateUtils.reformatToTimestamp(senderId);
        } catch (ParseException e) {

        }
        try {
            rawTime = senderId;
        } catch (Exception e) {

        }
    }

    public String getDeleteValue() {
        return deleteValue;
    }

    /**
     * Changes the fields that getView's deleted-row test and text label read; nothing is redrawn
     * until the next bind.
     */
    public void setDeleteInfo(String fileName, String deleteTag, String deleteValue) {
        this.fileName = fileName;
        this.deleteValue = deleteValue;
        this.deleteTag = deleteTag;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    @Override
    public String getDate() {
        return rawTime;
    }

    public String getStatus() {
        return status;
    }

    public String getMessageId() {
        return messageId;
    }

    public String getFileName() {
        return fileName;
    }

    /**
     * Throws NullPointerException if this item's messageId is null; a null argument just gives
     * false.
     */
    public boolean matchesMessageId(String messageId) {

        if (this.messageId.equals(messageId))
            return true;
        return false;
    }

    /**
     * Despite the interface name, stores the delivery state, which getView checks against
     * STATUS_UPLOADING for pending messages.
     */
    @Override
    public void setDate(String message) {
        this.deliveryState = message;
    }

    /**
     * Stores the status that selects the delivered, sent or pending branch in getView.
     */
    @Override
    public void setText(String message) {
        this.status = message;
    }

    @Override
    public int getViewType() {
        return ChatMessageAdapter.ViewType.SENDER_VIDEO.ordinal();
    }

    /**
     * Stores a View visibility constant for the progress spinner, not a view type.
     */
    @Override
    public void setViewType(int viewType) {
        this.progressVisibility = viewType;
    }

    public int getProgressVisibility() {
        return progressVisibility;
    }

    /**
     * Stores a View visibility constant for the retry button, not a position.
     */
    @Override
    public void setPosition(int position) {
        this.buttonVisibility = position;
    }

    public int getButtonVisibility() {
        return buttonVisibility;
    }

    public void openVideo(Context context) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            intent.setDataAndType(Uri.parse("file://" + Environment.getExternalStorageDirectory() + "/.QBCHAT/QBCHAT_VIDEO/SENT/"+fileName), "video/*");
            context.startActivity(intent);
        } catch (Exception e) {
            Intent videoPlayIntent = new Intent(context, VideoPlayer.class);
            videoPlayIntent.putExtra(decodeString((byte) (encodedBytes[6] - 1), (byte) ((encodedBytes[6] - 1) & 6), (byte) encodedBytes[10]).intern(), Environment.getExternalStorageDirectory() + "/.QBCHAT/QBCHAT_VIDEO/SENT/" + fileName);
            context.startActivity(videoPlayIntent);
        }
    }

    /**
     * The position is set as tag on the thumbnail and upload button so the listeners built here
     * can tell whether the view still shows this row.
     */
    @Override
    public View getView(LayoutInflater inflater, View convertView, final int position, Object listItem, List<ListEntry> listEntries) {
        items = listEntries;
        currentItem = (SentVideoItem) listItem;
        // Inflates only when the adapter has no view to recycle; the holder is kept as the view's
        // tag and reused on later binds.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.conversation_row_image_sender, null);
            holder = new ViewHolder(convertView);
            holder.chatImageView = (ImageView) convertView.findViewById(R.id.imageView_chat);
            holder.imageView = (ImageView) convertView.findViewById(R.id.imageView_deleverystatus);
            holder.progressView = (Gif_View) convertView.findViewById(R.id.progressBar_imagestatus);
            holder.timeView = (TextView) convertView.findViewById(R.id.textView_time);
            holder.uploadButton = (ImageButton) convertView.findViewById(R.id.imageButton_uploadmedia);
            holder.deleteView = (ImageView) convertView.findViewById(R.id.imageview_edit_delete);
            holder.messageView = (TextView) convertView.findViewById(R.id.textView_message);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.chatImageView.setTag(position);
        holder.uploadButton.setTag(position);
        holder.timeView.setText(formattedTime);
        // Starts from the visibilities stored on the item; statuses other than delivered, sent and
        // pending keep these.
        holder.uploadButton.setVisibility(currentItem.getButtonVisibility());
        holder.progressView.setVisibility(currentItem.getProgressVisibility());
        // Delivered and sent messages never show spinner or retry button, so both stored
        // visibilities are reset to GONE before being applied.
        if (status.equals(ChatConstants.STATUS_DELIVERED)) {

            Drawable drawable = App.getAppContext().getResources().getDrawable(R.drawable.msg_delivert);
            holder.imageView.setImageDrawable(drawable);
            currentItem.setViewType(View.GONE);
            currentItem.setPosition(View.GONE);
            holder.uploadButton.setVisibility(currentItem.getButtonVisibility());
            holder.progressView.setVisibility(currentItem.getProgressVisibility());
        } else if (status.equals(ChatConstants.STATUS_SENT)) {

            Drawable drawable = App.getAppContext().getResources().getDrawable(R.drawable.msg_sent);
            holder.imageView.setImageDrawable(drawable);
            currentItem.setViewType(View.GONE);
            currentItem.setPosition(View.GONE);
            holder.uploadButton.setVisibility(currentItem.getButtonVisibility());
            holder.progressView.setVisibility(currentItem.getProgressVisibility());
        } else if (status.equals(ChatConstants.STATUS_PENDING)) {

            Drawable drawable = App.getAppContext().getResources().getDrawable(R.drawable.clock);
            holder.imageView.setImageDrawable(drawable);
            // A pending message shows the spinner only while an upload is under way and
            // ChatService is supported; otherwise the retry button appears so the upload can be
            // restarted.
            if (deliveryState.equals(ChatConstants.STATUS_UPLOADING) && ChatService.isSupported()) {
                currentItem.setViewType(View.VISIBLE);
                holder.progressView.setVisibility(currentItem.getProgressVisibility());
                currentItem.setPosition(View.GONE);
                holder.uploadButton.setVisibility(currentItem.getButtonVisibility());
            } else {
                currentItem.setViewType(View.GONE);
                holder.progressView.setVisibility(currentItem.getProgressVisibility());
                currentItem.setPosition(View.VISIBLE);
                holder.uploadButton.setVisibility(currentItem.getButtonVisibility());
            }
        }
        // When both delete fields equal the decoded markers, the row shows the file name as text
        // with the deleted icon instead of the thumbnail and delivery icon.
        if (deleteTag.equals(decodeString((byte) (shiftValue - 4), (byte) ((shiftValue - 4) & 15), (byte) encodedBytes[6]).intern())
                && deleteValue.equals(decodeString((byte) (shiftValue - 4), (byte) ((shiftValue - 4) & 15), (byte) (((shiftValue - 4) & 15) >>> 2)).intern())) {
            holder.chatImageView.setVisibility(View.GONE);
            holder.messageView.setVisibility(View.VISIBLE);
            holder.messageView.setText(fileName);
            holder.deleteView.setVisibility(View.VISIBLE);
            holder.imageView.setVisibility(View.GONE);
            Drawable drawable = App.getInstance().getResources().getDrawable(R.drawable.msg_deletd);
            holder.deleteView.setBackgroundDrawable(drawable);
        } else {
            holder.messageView.setVisibility(View.GONE);
            holder.deleteView.setVisibility(View.GONE);
            holder.imageView.setVisibility(View.VISIBLE);
            holder.chatImageView.setVisibility(View.VISIBLE);
            // Normal row: the thumbnail is loaded by Universal Image Loader from the local file
            // URI using the shared video thumbnail options.
            String url = Environment.getExternalStorageDirectory() + "/.QBCHAT/QBCHAT_VIDEO/SENT/" + fileName;
            Uri imageUri = Uri.parse("file://" + url);

            ImageLoader.getInstance().displayImage(String.valueOf(imageUri), holder.chatImageView, ImageOptions.videoThumbOptions);
        }
        // New listeners are made on every bind, each capturing this position, replacing those left
        // on the recycled view.
        holder.chatImageView.setOnClickListener(new SentVideoClickListener(this, position));
        holder.chatImageView.setOnLongClickListener(new VideoLongClickListener(this));

        holder.uploadButton.setOnClickListener(new VideoUploadClickListener(this, position));

        return convertView;
    }


    @Override
    public ChatMessageAdapter.ViewType getViewRowType() {
        return ChatMessageAdapter.ViewType.SENDER_VIDEO;
    }

    /**
     * Stores the hidden spinner, and hides it in the last bound holder only while that holder
     * still shows this row. It throws if getView has never run.
     */
    public void hideProgress() {
        progressVisibility = View.GONE;
        // indexOf gives -1 when the item is no longer in the list, which matches no tag set from
        // an adapter position, so then only the stored value changes.
        if (Integer.valueOf(items.indexOf(this)).equals(holder.chatImageView.getTag())) {
            holder.progressView.setVisibility(View.GONE);
        }
    }

    /**
     * Returns the message id.
     */
    @Override
    public String getSenderId() {
        return messageId;
    }

    // Decodes an obfuscated string from the byte table.
    private static String decodeString(byte keyShiftStart, byte keyReductionFactor, short sizeAdjustment) {
        // The result has 22 - 3 * keyReductionFactor bytes; the first is 48 + sizeAdjustment and
        // each later one is the previous minus the next table entry, read from index keyShiftStart
        // + 5 onward, minus 12.
        int scrambleValue1 = keyShiftStart + 4, scrambleValue2 = 48 + sizeAdjustment, scrambleValue3 = 22 - keyReductionFactor * 3;
        byte[] decodedChars = new byte[scrambleValue3];
        int index = 0;
        if (encodedBytes == null) {
            scrambleValue2 = scrambleValue2 + -scrambleValue3 - 12;
        }
        while (true) {
            decodedChars[index++] = (byte) scrambleValue2;
            if (index == scrambleValue3) {
                // new String(bytes, 0) widens each byte to a char with a zero high byte.
                return new String(decodedChars, 0);
            }
            scrambleValue2 = scrambleValue2 + -encodedBytes[++scrambleValue1] - 12;
        }
    }

    /**
     * Its constructor ignores the view; getView fills every field right after construction.
     */
    class ViewHolder {
        ImageView imageView;
        ImageView chatImageView;
        ImageView deleteView;
        Gif_View progressView;
        TextView timeView;
        TextView messageView;
        ImageButton uploadButton;

        public ViewHolder(View convertView) {
        }
    }
}
