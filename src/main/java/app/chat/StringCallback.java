package app.chat;

/**
 * Callback interface for asynchronous string result operations.
 */
public interface StringCallback {
    /**
     * Called when a result is available.
     *
     * @param result the string value retrieved from the operation
     */
    void onResult(String result);

    /**
     * Called when the async operation completes.
     */
    void onComplete();
}
