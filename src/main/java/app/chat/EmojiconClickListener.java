/*
 * Reports a tap on one grid tile to the adapter's listener, passing the item key at the stored
 * position, the adapter's category, and the matching Emoji or null.
 */
package app.chat;

import android.view.View;

class EmojiconClickListener implements View.OnClickListener {
    private final int position;

    final EmojiconAdapter adapter;

    EmojiconClickListener(EmojiconAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        // The adapter's fields are read when the tap happens, not when this listener is built.
        if (adapter.emojis != null) {
            adapter.listener.onEmojiconClicked(adapter.getItem(position), adapter.category, adapter.emojis[position]);
        } else {
            adapter.listener.onEmojiconClicked(adapter.getItem(position), adapter.category, null);
        }
    }
}
