/*
 * Three hooks: a load finished, the result was empty, or a retry was requested.
 */
package app.chat;

public interface StateListener {
    void onLoad();

    void onEmpty();

    void onRetry();
}
