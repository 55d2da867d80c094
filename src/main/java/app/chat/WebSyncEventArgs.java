/*
 * Abstract ClientBase subtype with no members of its own; SuccessEvent extends it.
 */
package app.chat;

public abstract class WebSyncEventArgs extends ClientBase {
}
