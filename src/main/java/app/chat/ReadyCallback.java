/*
 * Callback with one hook for becoming ready and another that carries a string message.
 */
package app.chat;

public interface ReadyCallback {
    void onReady();

    void onMessage(String data);

}
