/*
 * Three-outcome callback for finished, cancelled or failed, none carrying data.
 */
package app.chat;

public interface NavigationCallback {

    void onDone();

    void onCancel();

    void onError();

}
