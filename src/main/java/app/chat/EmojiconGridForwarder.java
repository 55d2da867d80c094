/*
 * Passes taps from the adapter on to the page listener held by the grid's EmojiPopup callback.
 */
package app.chat;

class EmojiconGridForwarder implements EmojiconGridView.OnEmojiconClickedListener {
    final EmojiconGridView grid;

    EmojiconGridForwarder(EmojiconGridView gridView) {
        this.grid = gridView;
    }

    @Override
    public void onEmojiconClicked(String imageKey, String category, Emoji emoji) {
        // Forwards when the page listener is set and the grid has emojis; otherwise it forwards
        // only when the key is non-null.
        if (grid.callback.pageListener != null && grid.emojis != null) {
            grid.callback.pageListener.onEmojiconClicked(imageKey, category, emoji);
        } else if (imageKey != null) {
            grid.callback.pageListener.onEmojiconClicked(imageKey, category, emoji);
        }
    }
}
