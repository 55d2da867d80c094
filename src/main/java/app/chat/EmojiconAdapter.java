package app.chat;

import com.nostra13.universalimageloader.core.ImageLoader;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.welvebex.welvebex.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

class EmojiconAdapter extends ArrayAdapter<String> {

    /**
     * Indexed by the same position as the data list: EmojiconClickListener reads emojis[position],
     * so a non-null array needs at least as many entries as there are items.
     */
    Emoji[] emojis;
    Context context;
    LinearLayout.LayoutParams thumbParams;
    /**
     * Shared across getView calls and reassigned on each call, so it only holds the holder of the
     * view currently being bound.
     */
    ViewHolder holder;
    /**
     * Compared with the ChatConstants keys in getView to choose the tile size, and passed back to
     * the listener on each tap.
     */
    String category;
    EmojiconGridView.OnEmojiconClickedListener listener;

    public EmojiconAdapter(Context context, List<String> data, String category, Emoji[] emojis) {
        super(context, R.layout.emojicon_item, data);
        this.emojis = emojis;
        this.context = context;
        this.category = category;
    }

    public void setListener(EmojiconGridView.OnEmojiconClickedListener listener) {
        this.listener = listener;
    }

    @Override
    public View getView(int position, View v, ViewGroup parent) {
        holder = null;

        // Three categories get fixed tile sizes: 400x300 for stickImageKey, 200x200 for
        // localImageKey and 250x250 for localImageBunnyKey; any other category keeps the size from
        // row_grid.
        if (category.equals(ChatConstants.stickImageKey)) {
            thumbParams = new LinearLayout.LayoutParams(400, 300);

            // Layout params are applied only when a view is inflated here; a recycled view keeps
            // the size set when it was first built, and its holder is read back from the tag.
            if (v == null) {
                v = View.inflate(getContext(), R.layout.row_grid, null);
                holder = new ViewHolder();
                holder.image = (ImageView) v.findViewById(R.id.thumb);
                holder.image.setLayoutParams(thumbParams);
                v.setTag(holder);
            } else {
                holder = (ViewHolder) v.getTag();
            }

        } else if (category.equals(ChatConstants.localImageKey)) {
            thumbParams = new LinearLayout.LayoutParams(200, 200);

            if (v == null) {
                v = View.inflate(getContext(), R.layout.row_grid, null);
                holder = new ViewHolder();
                holder.image = (ImageView) v.findViewById(R.id.thumb);
                holder.image.setLayoutParams(thumbParams);
                v.setTag(holder);
            } else {
                holder = (ViewHolder) v.getTag();
            }

        } else if (category.equals(ChatConstants.localImageBunnyKey)) {
            thumbParams = new LinearLayout.LayoutParams(250, 250);

            if (v == null) {
                v = View.inflate(getContext(), R.layout.row_grid, null);
                holder = new ViewHolder();
                holder.image = (ImageView) v.findViewById(R.id.thumb);
                holder.image.setLayoutParams(thumbParams);
                v.setTag(holder);
            } else {
                holder = (ViewHolder) v.getTag();
            }

        } else {
            if (v == null) {
                v = View.inflate(getContext(), R.layout.row_grid, null);
                holder = new ViewHolder();
                holder.image = (ImageView) v.findViewById(R.id.thumb);
                v.setTag(holder);
            } else {
                holder = (ViewHolder) v.getTag();
            }
        }
        String imageKey = getItem(position);

        String uri;
        if (isPngEmoji(imageKey)) {
            String iconPath = "png_" + imageKey;
            int imageResId = context.getResources().getIdentifier(iconPath, "drawable", context.getPackageName());
            uri = "drawable://" + imageResId;
        } else {
            int imageResId = context.getResources().getIdentifier(imageKey,
                    "drawable", context.getPackageName());
            uri = "drawable://" + imageResId;
        }
        // The shared ImageLoader fetches the drawable by this URI and sets it on the tile using
        // plainOptions.
        ImageLoader.getInstance().displayImage(uri, holder.image, ImageOptions.plainOptions);

        // A fresh listener is bound on every call so that a recycled tile reports its current
        // position rather than the one it was first built for.
        holder.image.setOnClickListener(new EmojiconClickListener(this, position));
        return v;
    }

    /**
     * Builds the lookup map anew on each call and reports whether the key is one of its entries.
     * decodeString returns a String object, so get is non-null exactly for the listed keys; any
     * other key, including null, gives false.
     */
    public Boolean isPngEmoji(String key) {
        Map<String, String> pngEmojiMap_string = new HashMap<>();

        pngEmojiMap_string.put("bunny_count", decodeString(-1, (short) 0, 0).intern());
        pngEmojiMap_string.put("bunny_crying", decodeString(-1, (short) 0, 0).intern());
        pngEmojiMap_string.put("bunny_kickturtle", decodeString(-1, (short) 0, 0).intern());
        pngEmojiMap_string.put("bunny_rain", decodeString(-1, (short) 0, 0).intern());
        pngEmojiMap_string.put("bunny_sleep", decodeString(-1, (short) 0, 0).intern());
        pngEmojiMap_string.put("bunny_smash", decodeString(-1, (short) 0, 0).intern());
        pngEmojiMap_string.put("bunny_tongue_out", decodeString(-1, (short) 0, 0).intern());
        pngEmojiMap_string.put("bunnycleaningcar", decodeString(-1, (short) 0, 0).intern());
        pngEmojiMap_string.put("bunnydance", decodeString(-1, (short) 0, 0).intern());
        pngEmojiMap_string.put("bunnyflowerrun", decodeString(-1, (short) 0, 0).intern());
        pngEmojiMap_string.put("bunnyfootball", decodeString(-1, (short) 0, 0).intern());
        pngEmojiMap_string.put("bunnyhead", decodeString(-1, (short) 0, 0).intern());
        pngEmojiMap_string.put("bunnyheart", decodeString(-1, (short) 0, 0).intern());
        pngEmojiMap_string.put("bunnyhug", decodeString(-1, (short) 0, 0).intern());
        pngEmojiMap_string.put("bunnyjump", decodeString(-1, (short) 0, 0).intern());
        pngEmojiMap_string.put("bunnyno", decodeString(-1, (short) 0, 0).intern());
        pngEmojiMap_string.put("bunnyredface", decodeString(-1, (short) 0, 0).intern());
        pngEmojiMap_string.put("bunnysmoking", decodeString(-1, (short) 0, 0).intern());
        pngEmojiMap_string.put("bunnytea", decodeString(-1, (short) 0, 0).intern());
        pngEmojiMap_string.put("bunnyzangoo", decodeString(-1, (short) 0, 0).intern());
        pngEmojiMap_string.put("cat_available", decodeString(-1, (short) 0, 0).intern());
        pngEmojiMap_string.put("cat_imissyou", decodeString(-1, (short) 0, 0).intern());
        pngEmojiMap_string.put("cat_marryme", decodeString(-1, (short) 0, 0).intern());
        pngEmojiMap_string.put("cat_smashiphone", decodeString(-1, (short) 0, 0).intern());
        pngEmojiMap_string.put("catburger", decodeString(-1, (short) 0, 0).intern());
        pngEmojiMap_string.put("catmirror", decodeString(-1, (short) 0, 0).intern());
        pngEmojiMap_string.put("catphoneanswer", decodeString(-1, (short) 0, 0).intern());
        pngEmojiMap_string.put("catschool", decodeString(-1, (short) 0, 0).intern());
        pngEmojiMap_string.put("catsms", decodeString(-1, (short) 0, 0).intern());
        pngEmojiMap_string.put("cattvscared", decodeString(-1, (short) 0, 0).intern());
        pngEmojiMap_string.put("smash", decodeString(-1, (short) 0, 0).intern());
        pngEmojiMap_string.put("cat_smashiphone", decodeString(-1, (short) 0, 0).intern());

        return pngEmojiMap_string.get(key) != null;
    }

    private final static byte[] encodedBytes = new byte[]{
            (byte) 0x78, (byte) 0x9a, (byte) 0x13, (byte) 0x25
    };

    private static int decodeKey = 205;


    class ViewHolder {
        ImageView image;
    }

    // Rebuilds an obfuscated string from encodedBytes.
    @SuppressWarnings("deprecation")
    private static String decodeString(int n, short s, int d) {
        int length = 1 - s * 2;
        byte[] b = encodedBytes;
        int m = d * 2 + 49;
        int i = 0;
        int j = n + 4;
        byte[] r = new byte[length];
        int last = length - 1;
        if (b == null) {
            m += -last;
        }
        // Writes r one byte per pass: each byte is the running value m, after which j advances and
        // the byte at b[j] is subtracted from m for the next pass. The loop returns once index
        // last has been written.
        while (true) {
            r[i] = (byte) m;
            j++;
            if (i == last) {
                // Uses the deprecated hibyte constructor with hibyte 0, so each byte becomes one
                // char in the range 0 to 255.
                return new String(r, 0);
            }
            byte next = b[j];
            i++;
            m += -next;
        }
    }
}
