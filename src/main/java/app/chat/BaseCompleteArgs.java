package app.chat;

/**
 * Base of the arguments passed to "complete" callbacks, which run after a request's success or
 * failure callback.
 */
public abstract class BaseCompleteArgs extends WebSyncEventArgs {
}
