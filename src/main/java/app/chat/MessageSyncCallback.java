package app.chat;

import java.util.List;

/**
 * Callback interface for asynchronous message synchronization operations.
 */
public interface MessageSyncCallback {
    /**
     * Called when a synchronization result is available.
     *
     * @param adapter the chat list adapter used in sync
     * @param items   list of synced list items
     * @param index   sync index or version marker
     */
    void onResult(ChatListAdapter adapter, List<ListItem> items, Integer index);

    /**
     * Called when the synchronization operation completes.
     */
    void onComplete();
}
