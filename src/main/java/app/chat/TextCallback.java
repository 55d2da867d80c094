package app.chat;

/**
 * Callback interface for asynchronous text result operations.
 */
public interface TextCallback {
    /**
     * Called when a text result is available.
     *
     * @param result the text value retrieved from the operation
     */
    void onResult(String result);

    /**
     * Called when the async operation completes.
     */
    void onComplete();
}
