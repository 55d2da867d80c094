/*
 * Represents one received video message in the chat list and binds it into the receiver image
 * layout. getView checks whether the local mp4 exists and compares the chat state and download
 * state to decide whether the progress Gif_View shows. When a remote video is missing and the
 * network is up, it also constructs a MediaDownloader. It then shows either the file name with a
 * deleted marker or a thumbnail loaded through ImageLoader, and installs a VideoClickListener that
 * calls openVideo. The progress visibility is stored on the row passed as recRow through
 * setViewType and read back in the same bind.
 */
package app.chat;

import com.nostra13.universalimageloader.core.ImageLoader;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvebex.welvebex.App;
import com.welvebex.welvebex.R;
import com.welvebex.welvebex.activities.VideoPlayer;
import com.welvebex.welvebex.ui.view.Gif_View;

import java.io.File;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class VideoRow implements ListEntry {

    String time;
    String rawTime;

    String displayTime;

    private String fileName;

    private String thumbUrl;
    VideoRow recycledRow;
    DateFormat dateFormat = null;
    Date date = null;
    /**
     * Holds a View visibility constant, not a view type; getView sets it through setViewType and
     * applies it to the progress view.
     */
    int visibility = View.GONE;
    /**
     * Replaced with a new checker on each bind that finds a remote video missing.
     */
    NetworkChecker connectivity;
    Boolean connected = false;

    public int getVisibility() {
        return visibility;
    }

    /**
     * Compared in getView with a string from decodeString to choose the deleted-file display.
     */
    String thumbState;

    /**
     * Compared in getView, like thumbState, and also returned by getHolder.
     */
    String downloadState;

    String className;
    String mediaUrl;
    String caption;
    String state;

    /**
     * Passed to MediaDownloader together with the media and thumbnail URLs.
     */
    String fileId;
    /**
     * 28 signed bytes used by decodeString as running differences; index 6 holds 0 and several
     * call sites use it as a zero seed.
     */
    private static final byte[] encodedTable = {(byte) 0x1C, (byte) 0xD1, (byte) 0xD0, (byte) 0xC3,
            (byte) 0xFD, (byte) 0x1F, (byte) 0x00, (byte) 0x0C, (byte) 0x0C, (byte) 0x0C,
            (byte) 0xC0, (byte) 0x2C, (byte) 0x0C, (byte) 0xEC, (byte) 0x43, (byte) 0x0C,
            (byte) 0xF0, (byte) 0x0C, (byte) 0xFE, (byte) 0x3F, (byte) 0x0C, (byte) 0xD9,
            (byte) 0x45, (byte) 0x0C, (byte) 0xB9, (byte) 0x46, (byte) 0x0C, (byte) 0x0C};
    private static int decodeSeed = 226;

    @Override
    public Object getHolder() {
        return this.getDownloadState();
    }

    public VideoRow(final String fileName, final String _thumbUrl, final String _time,
            final String mediaUrl, final String caption, final String fileId,
            final String chatState, final String thumbStateArg, final String downloadStateArg) {

        // encodedTable[6] is 0, so seed is 0, size is 0 | 7 = 7 and the offset passed is 8.
        byte seed = encodedTable[6];
        byte size = (byte) (seed | 7);
        // Size 7 gives a 22 - 21 = 1 byte buffer, so the start index of 8 * 3 + 4 = 28, one past
        // the table's end, is never read.
        this.thumbState = decodeString(seed, size, (byte) (size + 1)).intern();
        this.downloadState = decodeString(seed, size, (byte) (size + 1)).intern();
        this.className = VideoRow.class.getSimpleName();

        this.fileName = fileName;
        this.thumbUrl = _thumbUrl;
        this.time = _time;
        this.state = chatState;
        this.mediaUrl = mediaUrl;
        this.caption = caption;
        this.fileId = fileId;

        this.thumbState = thumbStateArg;
        this.downloadState = downloadStateArg;

        // Seed 73, size 0 and offset 1 give a 22-byte buffer read from table indices 7 through 27,
        // the table's last index.
        dateFormat = new SimpleDateFormat(this.decodeString((byte) 73, encodedTable[6],
                (byte) (encodedTable[6] + 1)).intern());
        try {
            // A ParseException is ignored and leaves displayTime null.
            displayTime = ChatDateUtils.reformatToTimestamp(_time);
        } catch (ParseException e) {}
        try {
            rawTime = _time;
        } catch (Exception e) {}
    }

    public String getDownloadState() {
        return downloadState;
    }

    /**
     * getView reads the new name and states on its next bind, which decides the progress view, the
     * thumbnail and the deleted display.
     */
    public void updateFile(final String fileName, final String thumbNailState,
            final String downloadState) {
        this.fileName = fileName;
        this.downloadState = downloadState;
        this.thumbState = thumbNailState;

    }

    @Override
    public String getDate() {
        return rawTime;
    }

    public String getThumbUrl() {
        return this.thumbUrl;
    }

    @Override
    public ChatMessageAdapter.ViewType getViewRowType() {
        return ChatMessageAdapter.ViewType.RECEIVER_VIDEO;
    }

    @Override
    public int getViewType() {
        return ChatMessageAdapter.ViewType.RECEIVER_VIDEO.ordinal();
    }

    public String getFileName() {
        return this.fileName;
    }

    @Override
    public void setText(final String text) {
        // The text becomes the chat state that getView compares with localVideoKey and
        // remoteVideoKey.
        this.state = text;
    }

    @Override
    public void setViewType(final int type) {
        // Callers pass View.VISIBLE or View.GONE, and getView applies the stored value to the
        // progress view.
        this.visibility = type;
    }

    public void openVideo(final Context context) {
        try {
            final Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            final Uri data = Uri.parse("file://" + Environment.getExternalStorageDirectory()
                    + "/.QBCHAT/QBCHAT_VIDEO/" + this.fileName + ".mp4");
            intent.setDataAndType(data, "video/*");
            context.startActivity(intent);
        } catch (final Exception ex) {
            final Intent intent = new Intent(context, VideoPlayer.class);
            // encodedTable[10] is -64, so the seed is 64; size 6 gives a 4-byte key whose later
            // bytes come from table indices 4 to 6.
            intent.putExtra(this.decodeString((byte) -encodedTable[10], 6,
                    encodedTable[6]).intern(),
                    Environment.getExternalStorageDirectory() + "/.QBCHAT/QBCHAT_VIDEO/"
                            + this.fileName + ".mp4");
            context.startActivity(intent);
        }
    }

    @Override
    public View getView(final LayoutInflater inflater, final View convertView, final int position,
            final Object recRow, final List<ListEntry> rowList) {

        View row = convertView;
        // No holder is kept, so the views are looked up on every bind.
        if (row == null) {
            final LayoutInflater li = inflater;
            row = li.inflate(R.layout.conversation_row_image_receiver, null);
        }
        try {
            // An exception anywhere in the try is swallowed and the row is returned as far as it
            // was bound.
            recycledRow = (VideoRow) recRow;
            // get image resource from row
            final ImageView chatImage = (ImageView) row.findViewById(R.id.imageView_chat);
            final TextView timeText = (TextView) row.findViewById(R.id.textView_time);
            final Gif_View gifView = (Gif_View) row.findViewById(R.id.progressBar_imagestatus);
            final ImageView editDeleteImage = (ImageView) row.findViewById(R.id.imageview_edit_delete);

            final TextView tv_message = (TextView) row.findViewById(R.id.textView_message);

            timeText.setText(displayTime);

            String videoFilePath = Environment.getExternalStorageDirectory()
                    + "/.QBCHAT/QBCHAT_VIDEO/" + fileName + ".mp4";
            File f = new File(videoFilePath);

            // Same seed and size as the constructor, so the string compared below is the one-byte
            // value built there.
            byte seed = encodedTable[6];
            byte size = (byte) (seed | 7);
            // A local video whose file is absent and whose download state matches that string gets
            // the progress indicator.
            if (!f.exists() && state.equals(ChatConstants.localVideoKey)
                    && downloadState.equals(decodeString(seed, size, (byte) (size + 1)).intern())) {
                recycledRow.setViewType(View.VISIBLE);
            } else if (!f.exists() && state.equals(ChatConstants.remoteVideoKey)) {

                // Missing remote file: only when connected is progress shown and a MediaDownloader
                // built. Offline, the previous visibility is kept.
                connectivity = new NetworkChecker(App.getAppContext());
                connected = connectivity.isConnected();

                if (connected) {
                    recycledRow.setViewType(View.VISIBLE);
                    // No reference to the downloader is kept.
                    new MediaDownloader(fileId, fileName, ChatConstants.videoChatType, mediaUrl, caption,
                            thumbUrl, ChatConstants.videoMediaType, true, false);
                }

            } else {
                // The file exists or the state is neither key, so progress is hidden.
                recycledRow.setViewType(View.GONE);
            }

            gifView.setVisibility(recycledRow.getVisibility());
            // VideoClickListener compares this tag with its stored position and opens the video
            // only when they match.
            chatImage.setTag(position);

            // nextSeed is 1 and nextSize is 1 | 6 = 7, so this string is also one byte long and
            // differs only in its start value.
            byte nextSeed = (byte) (encodedTable[6] + 1);
            byte nextSize = (byte) (nextSeed | 6);
            // The matching thumbnail and download states together select the deleted display: file
            // name text and a deleted icon in place of the thumbnail.
            if (thumbState.equals(decodeString(seed, size, (byte) (size + 1)).intern())
                    && downloadState.equals(decodeString(nextSeed, nextSize,
                            (byte) (nextSize + 1)).intern())) {
                chatImage.setVisibility(View.GONE);
                tv_message.setVisibility(View.VISIBLE);
                tv_message.setText(fileName);
                editDeleteImage.setVisibility(View.VISIBLE);
                editDeleteImage.setBackgroundDrawable(App.getInstance().getResources()
                        .getDrawable(R.drawable.msg_deletd));

            } else {
                tv_message.setVisibility(View.GONE);
                editDeleteImage.setVisibility(View.GONE);
                chatImage.setVisibility(View.VISIBLE);
                final String videoPath = Environment.getExternalStorageDirectory()
                        + "/.QBCHAT/QBCHAT_VIDEO/" + fileName + ".mp4";
                final Uri uri = Uri.parse("file://" + videoPath);
                ImageLoader.getInstance().displayImage(String.valueOf(uri), chatImage,
                        ImageOptions.videoThumbOptions);
            }
            // A new listener is set on each bind so a reused view opens this row's video, not the
            // one it showed before.
            chatImage.setOnClickListener(new VideoClickListener(this, position));
        } catch (final Exception e) {
        }

        return row;
    }

    @Override
    public String getSenderId() {
        // Returns the thumbnail URL, not a sender.
        return thumbUrl;
    }

    @Override
    public void setPosition(final int pos) {}

    @Override
    public void setDate(final String date) {}

    // Builds a string from the encoded table starting at the given offset.
    private static String decodeString(byte seed, int size, byte offset) {
        // The start value is seed + 48; every later byte adds the next table byte minus 12.
        int b = seed + 48;
        int i = 0;
        // Each offset step skips three table bytes after the first four.
        int j = offset * 3 + 4;
        // Length is 22 - size * 3: size 0 gives 22 bytes, size 6 gives 4 and size 7 gives 1.
        byte[] a = new byte[22 - size * 3];
        int l = a.length - 1;

        if (encodedTable == null) {
            b = l + j++ - 12;
        }

        while (true) {
            a[i] = (byte) b;

            // Checked before the increment, so a one-byte result never reads the table.
            if (i == l) {
                break;
            }

            i++;
            b += encodedTable[j++] - 12;
        }

        // Built with high byte 0, so each char equals its byte value taken as 0 to 255.
        return new String(a, 0);
    }
}
