package app.chat;

import java.util.HashMap;

/**
 * Callback interface for asynchronous boolean map result operations.
 */
public interface BooleanMapCallback {
    /**
     * Called when a result is available.
     *
     * @param result map of boolean values retrieved from the operation
     */
    void onResult(HashMap<String, Boolean> result);
}
