package app.chat;

/**
 * Show and hide hooks; the implementers here do their work in onHide.
 */
public interface LoadCallback2 {

    void onShow();

    void onHide();

}
