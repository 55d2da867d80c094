package app.chat;

/**
 * Callback interface for asynchronous void operations.
 */
public interface VoidCallback {
    /**
     * Called when the asynchronous operation completes.
     */
    void onComplete();
}
