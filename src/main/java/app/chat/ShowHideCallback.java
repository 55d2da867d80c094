/*
 * Pair of hooks called when something is shown and when it is hidden.
 */
package app.chat;

public interface ShowHideCallback {

    void onShow();

    void onHide();

}
