/*
 * Callback pair reporting that something opened or closed, with no arguments.
 */
package app.chat;

public interface OpenCloseCallback {

    void onOpen();

    void onClose();
}
