package app.chat;

/**
 * Callback interface for asynchronous integer result operations.
 */
public interface IntCallback {
    /**
     * Called when a result is available.
     *
     * @param result the integer value retrieved from the operation
     */
    void onResult(int result);

    /**
     * Called when the async operation completes.
     */
    void onComplete();
}
