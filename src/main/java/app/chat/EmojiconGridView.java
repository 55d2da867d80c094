/*
 * Inflates the emoji grid layout, picks a column width from the tab key and attaches an
 * EmojiconAdapter over the item names. Taps flow from each tile's EmojiconClickListener through
 * the adapter to an EmojiconGridForwarder, which reads this object's callback and emojis fields
 * and passes the tap to the popup's page listener. The constructor does all of the work, and view
 * is the inflated layout for the caller to place.
 */
package app.chat;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.GridView;

import com.welvebex.welvebex.R;

import java.util.ArrayList;

public class EmojiconGridView {
    public View view;
    ArrayList<String> items;
    Emoji[] emojis;
    EmojiPopup callback;
    String category;

    public EmojiconGridView(Context context, ArrayList<String> emojicons, String key, Emoji[] forwardEmojis, EmojiPopup callBack) {
        LayoutInflater inflater;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        callback = callBack;
        view = inflater.inflate(R.layout.emojicon_grid, null);
        GridView gridView = (GridView) view.findViewById(R.id.Emoji_GridView);
        // A null list falls back to the names from PeopleEmojis.
        items = emojicons == null ? new PeopleEmojis().getNames() : emojicons;

        // Sets column size for different tabs.
        if (key.equals(("People"))) {
            // Widths go to setColumnWidth as pixels: 60 for People, 300 for stickImageKey and
            // localImageBunnyKey, and 200 for localImageKey; any other key keeps the width set in
            // the layout.
            gridView.setColumnWidth(60);
        } else if (key.equals(ChatConstants.stickImageKey)) {
            gridView.setColumnWidth(300);
        } else if (key.equals(ChatConstants.localImageKey)) {
            gridView.setColumnWidth(200);
        } else if (key.equals(ChatConstants.localImageBunnyKey)) {
            gridView.setColumnWidth(300);
        }

        // The forwarder reads emojis and callback from this object when a tap happens, so these
        // fields must stay set for as long as the grid is shown.
        emojis = forwardEmojis;
        category = key;

        EmojiconAdapter mAdapter = new EmojiconAdapter(view.getContext(), items, key, emojis);
        mAdapter.setListener(new EmojiconGridForwarder(this));
        gridView.setAdapter(mAdapter);
    }

    /**
     * This interface defines how the Grid should handle interactions.
     * It receives the clicked item's key, its category and its emoji, if any.
     */
    public interface OnEmojiconClickedListener {
        void onEmojiconClicked(String imageKey, String category, Emoji emoji);
    }
}
