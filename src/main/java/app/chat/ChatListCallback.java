package app.chat;

import java.util.ArrayList;

/**
 * Callback interface for asynchronous chat list result operations.
 */
public interface ChatListCallback {
    /**
     * Called when a result is available.
     *
     * @param result list of tickets retrieved from the operation
     */
    void onResult(ArrayList<Ticket> result);

    /**
     * Called when the async operation completes.
     */
    void onComplete();
}
