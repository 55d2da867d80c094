/*
 * Renders one received sticker message as a chat list row. The constructor maps the incoming name
 * to a local drawable name and keeps the sender, raw time, row type and a reformatted display
 * time. getView inflates or reuses the receiver sticker layout through a ViewHolder kept in the
 * view's tag. It then picks a static ImageView or an animated Gif_View container, based on the row
 * type, whether ChatService knows the sticker, and the platform level. The animated view is cached
 * on the row passed in as recRow, so later binds reattach it rather than building another.
 */
package app.chat;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welvebex.welvebex.R;
import com.welvebex.welvebex.services.ChatService;
import com.welvebex.welvebex.ui.view.Gif_View;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

//display stickers list entry

public class StickerImageRow implements ListEntry {

    private String senderName;
    String rawTime;
    /**
     * Replaced on every getView call with the adapter's list; only stored here.
     */
    List<ListEntry> rowList;

    /**
     * Result of ChatDateUtils.reformatToTimestamp; stays null when that call throws
     * ParseException, and is written to the time view on every bind.
     */
    String displayTime;
    /**
     * Raw time string as received, returned unchanged by getDate.
     */
    String time;

    /**
     * Compared with the ChatConstants keys in getView to choose the image size and whether
     * animation is used.
     */
    String rowType;
    /**
     * Row the adapter hands to getView; the cached Gif_View is stored on it, not necessarily on
     * this instance.
     */
    StickerImageRow recycledRow;
    ViewHolder holder;
    DateFormat dateFormat = null;
    Date date = null;
    Context context;
    /**
     * Stays null until a bind on a known sticker creates an animated view; getView tests it to
     * choose between building a new view and reattaching the cached one.
     */
    Gif_View gifView = null;

    private String imageName;

    @Override
    public Object getHolder() {
        // The returned key comes from decodeKey, not from the ViewHolder field.
        return this.decodeKey();
    }

    //-- constructor
    public StickerImageRow(String _imageName, String _senderName, String _time, Context _context,
            String _type) {

        // The mapped name is later passed to getIdentifier as a drawable resource name, so it must
        // match a drawable in the app package.
        imageName = ChatService.mapEmoticonToLocal(_imageName);
        senderName = _senderName;
        rawTime = _time;
        context = _context;
        rowType = _type;

        // Passing offset 0 and size 0 gives decodeString a 22-byte buffer whose later bytes come
        // from table indices 4 through 24, the last index of the 25-byte table.
        dateFormat = new SimpleDateFormat(this.decodeString(0, 1, (short) 0).intern());
        try {
            // A time string that fails to parse is ignored and leaves displayTime null.
            displayTime = ChatDateUtils.reformatToTimestamp(_time);
        } catch (ParseException e) {}
        try {
            time = _time;
        } catch (Exception e) {}

    }

    public String decodeKey() {
        // Only the low three bits of the seed count: 177 & 7 = 1, so the call becomes
        // decodeString(1, 0, 1).
        byte key = (byte) (decodeSeed & 7);
        // With size 1 the buffer is 22 - 21 = 1 byte, so the loop exits after storing the start
        // value and reads nothing from the table.
        return this.decodeString(key, key - 1, (byte) (key - 1 + 1)).intern();
    }

    //-- Types
    public String getRowType() {
        return rowType;
    }

    @Override
    public int getViewType() {
        // The ordinal lets the adapter keep separate recycled views for this row kind.
        return ChatMessageAdapter.ViewType.RECEIVER_STICKIMAGE.ordinal();
    }

    @Override
    public ChatMessageAdapter.ViewType getViewRowType() {
        return ChatMessageAdapter.ViewType.RECEIVER_STICKIMAGE;
    }

    @Override
    public String getDate() {
        return time;
    }

    @Override
    public String getSenderId() {
        return senderName;
    }

    @Override
    public void setViewType(final int i) {

    }

    @Override
    public void setPosition(final int pos) {}

    @Override
    public void setDate(final String date) {}

    @Override
    public void setText(final String text) {}

    /**
     * Caches the three views of one inflated layout so getView avoids repeated findViewById calls;
     * the constructor ignores its argument, which is null when called.
     */
    class ViewHolder {
        public ViewHolder(View v) {}

        TextView timeView;
        ImageView imageView;
        RelativeLayout imageHolder;
    }

    /**
     * getView calls this on recycledRow to cache a newly built animated view.
     */
    public void setGifView(Gif_View gv) {
        gifView = gv;
    }

    public Gif_View getGifView() {
        return gifView;
    }

    /**
     * Each bind resets visibility, size and content, because a reused convertView may still show
     * the state of another message.
     */
    @Override
    public View getView(final LayoutInflater inflater, final View convertView, final int position,
            final Object recRow, final List<ListEntry> rowList) {

        View row = convertView;
        this.rowList = rowList;
        recycledRow = (StickerImageRow) recRow;
        // A non-null convertView must come from this layout with a ViewHolder tag; any other view
        // fails the cast below.
        if (row == null) {
            holder = new ViewHolder(row);
            LayoutInflater li = inflater;
            row = li.inflate(R.layout.conversation_row_stick_image_receiver, null);
            holder.imageHolder
                    = (RelativeLayout) row.findViewById(R.id.relative_imageholder);
            holder.timeView = (TextView) row.findViewById(R.id.textView_time);
            holder.imageView = (ImageView) row.findViewById(R.id.imageview_stick_image);
            row.setTag(holder);
        } else {
            holder = (ViewHolder) row.getTag();
        }

        // This branch tests recycledRow's type, while the later branches test this row's own
        // rowType.
        if (recycledRow.getRowType().equals(ChatConstants.stickImageKey)) {

            // Static stickers get a fixed 400 x 300 pixel box and the animated container is
            // hidden.
            RelativeLayout.LayoutParams rl = new RelativeLayout.LayoutParams(400, 300);
            holder.imageView.setLayoutParams(rl);
            // getIdentifier resolves the drawable by name at run time and returns 0 when no
            // drawable with that name exists.
            int drawableId_small = context.getResources()
                    .getIdentifier(imageName, "drawable", context.getPackageName());
            holder.imageView.setImageResource(drawableId_small);
            holder.imageView.setVisibility(View.VISIBLE);
            holder.imageHolder.setVisibility(View.GONE);
        } else if (rowType.equals(ChatConstants.localImageKey)) {

            // Only stickers ChatService recognises are animated; others fall through to the static
            // image below.
            if (ChatService.isKnownSticker(imageName)) {
                // Animation is used on API level 11 and above; older devices take the static
                // branch.
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
                    if (gifView == null) {
                        int small = context.getResources()
                                .getIdentifier(imageName, "drawable", context.getPackageName());

                        // The Gif_View is built from the same drawable id the static path would
                        // use.
                        Gif_View gifView1 = new Gif_View(context, small);
                        recycledRow.setGifView(gifView1);
                        RelativeLayout.LayoutParams rl = new RelativeLayout.LayoutParams(150, 150);
                        recycledRow.getGifView().setLayoutParams(rl);
                        // Clearing the container first drops the Gif_View of whatever message this
                        // recycled row last showed.
                        holder.imageHolder.removeAllViews();
                        ViewGroup vg = (ViewGroup) recycledRow.getGifView().getParent();
                        // A view can have only one parent, and addView throws if the child is
                        // still attached elsewhere, so it is detached from its previous row first.
                        if (vg != null) {
                            vg.removeView(recycledRow.getGifView());
                        }
                        holder.imageHolder.addView(recycledRow.getGifView());
                    } else {
                        // Reattaching the cached view keeps one Gif_View per message instead of
                        // creating one on every scroll.
                        holder.imageHolder.setVisibility(View.VISIBLE);
                        holder.imageView.setVisibility(View.GONE);
                        // Get rid of any current view bindings.
                        holder.imageHolder.removeAllViews();
                        ViewGroup vg = (ViewGroup) recycledRow.getGifView().getParent();
                        if (vg != null) {
                            vg.removeView(recycledRow.getGifView());
                        }
                        holder.imageHolder.addView(recycledRow.getGifView());
                    }
                } else {
                    // old way for pre 3.0 android devices
                    int drawableId_small = context.getResources()
                            .getIdentifier(imageName, "drawable", context.getPackageName());
                    // Pre-API 11 fallback shows the sticker as a still 150 x 150 image.
                    holder.imageHolder.setVisibility(View.GONE);
                    holder.imageView.setVisibility(View.VISIBLE);
                    RelativeLayout.LayoutParams rl = new RelativeLayout.LayoutParams(150, 150);
                    holder.imageView.setLayoutParams(rl);
                    holder.imageView.setImageResource(drawableId_small);
                }
            } else {
                // Unknown stickers are shown as static drawables at the same 150 x 150 size as
                // this branch's animated ones.
                RelativeLayout.LayoutParams rl = new RelativeLayout.LayoutParams(150, 150);
                holder.imageView.setLayoutParams(rl);
                int drawableId_small = context.getResources()
                        .getIdentifier(imageName, "drawable", context.getPackageName());
                holder.imageView.setImageResource(drawableId_small);
                holder.imageView.setVisibility(View.VISIBLE);
                holder.imageHolder.setVisibility(View.GONE);
            }
        } else if (rowType.equals(ChatConstants.localImageBunnyKey)) {
            if (ChatService.isKnownSticker(imageName)) {
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
                    if (gifView == null) {
                        int small = context.getResources()
                                .getIdentifier(imageName, "drawable", context.getPackageName());

                        Gif_View gifView1 = new Gif_View(context, small);
                        recycledRow.setGifView(gifView1);
                        RelativeLayout.LayoutParams rl = new RelativeLayout.LayoutParams(300, 300);
                        recycledRow.getGifView().setLayoutParams(rl);
                        holder.imageHolder.removeAllViews();
                        ViewGroup vg = (ViewGroup) recycledRow.getGifView().getParent();
                        if (vg != null) {
                            vg.removeView(recycledRow.getGifView());
                        }
                        holder.imageHolder.addView(recycledRow.getGifView());
                    } else {
                        holder.imageHolder.setVisibility(View.VISIBLE);
                        holder.imageView.setVisibility(View.GONE);
                        // Get rid of any current view bindings.
                        holder.imageHolder.removeAllViews();
                        ViewGroup vg = (ViewGroup) recycledRow.getGifView().getParent();
                        if (vg != null) {
                            vg.removeView(recycledRow.getGifView());
                        }
                        holder.imageHolder.addView(recycledRow.getGifView());
                    }
                } else {
                    // old way for pre 3.0 android devices
                    int drawableId_small = context.getResources()
                            .getIdentifier(imageName, "drawable", context.getPackageName());
                    holder.imageHolder.setVisibility(View.GONE);
                    holder.imageView.setVisibility(View.VISIBLE);
                    RelativeLayout.LayoutParams rl = new RelativeLayout.LayoutParams(300, 300);
                    holder.imageView.setLayoutParams(rl);
                    holder.imageView.setImageResource(drawableId_small);
                }
            } else {
                RelativeLayout.LayoutParams rl = new RelativeLayout.LayoutParams(300, 300);
                holder.imageView.setLayoutParams(rl);
                int drawableId_small = context.getResources()
                        .getIdentifier(imageName, "drawable", context.getPackageName());
                holder.imageView.setImageResource(drawableId_small);
                holder.imageView.setVisibility(View.VISIBLE);
                holder.imageHolder.setVisibility(View.GONE);
            }
        }
        // Set on every bind so a reused row never keeps another message's time.
        holder.timeView.setText(displayTime);
        return row;

    }

    /**
     * 25 signed bytes read by decodeString as running differences; the first four are never read
     * by the calls shown.
     */
    private static final byte[] encodedTable = {(byte) 0x74, (byte) 0x05, (byte) 0x40, (byte) 0xB1,
            (byte) 0x0C, (byte) 0x0C, (byte) 0x0C, (byte) 0xC0, (byte) 0x2C, (byte) 0x0C,
            (byte) 0xEC, (byte) 0x43, (byte) 0x0C, (byte) 0xF0, (byte) 0x0C, (byte) 0xFE,
            (byte) 0x3F, (byte) 0x0C, (byte) 0xD9, (byte) 0x45, (byte) 0x0C, (byte) 0xB9,
            (byte) 0x46, (byte) 0x0C, (byte) 0x0C};

    /**
     * decodeKey uses only its lowest three bits.
     */
    private static int decodeSeed = 177;

    // Builds a string from the encoded table starting at the given offset.
    private static String decodeString(int offset, int seed, short size) {
        // The start value depends only on seed; every later byte adds the next table byte minus
        // 12.
        int b = seed * 73 + 48;
        int i = 0;
        // Each offset step skips 21 table bytes after the first four.
        int j = offset * 21 + 4;
        // Buffer length is 22 - size * 21: size 0 gives 22 bytes and size 1 gives 1 byte.
        byte[] a = new byte[22 - size * 21];
        int l = a.length - 1;

        if (encodedTable == null) {
            b = j++ + l - 12;
        }

        while (true) {
            a[i] = (byte) b;

            // The index is compared before it is incremented, so a one-byte buffer breaks at once
            // without touching the table.
            if (i++ == l) {
                break;
            }

            // The sum can exceed byte range; the cast on the next store keeps only the low eight
            // bits.
            b += encodedTable[j++] - 12;
        }

        // The String(byte[], int) constructor uses 0 as the high byte, so each char equals its
        // byte value taken as 0 to 255.
        return new String(a, 0);
    }
}
