/*
 * Single-method callback that passes one string to onText.
 */
package app.chat;

public interface GcmRegistrationCallback {
    void onText(String caption);
}
