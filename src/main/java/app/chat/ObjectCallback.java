package app.chat;

/**
 * Callback interface for asynchronous object result operations.
 */
public interface ObjectCallback {
    /**
     * Called when a generic object result is available.
     *
     * @param result the object returned by the operation
     */
    void onObjectResult(Object result);

    /**
     * Called when a string result is available.
     *
     * @param text the text value returned by the operation
     */
    void onResult(String text);

    /**
     * Called when the async operation completes.
     */
    void onComplete();
}
