/*
 * Single-method callback delivering one string result.
 */
package app.chat;

public interface StringResultCallback {

    void onResult(String url);
}
