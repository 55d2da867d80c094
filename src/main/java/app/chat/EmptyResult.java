/*
 * Event args type that adds nothing to WebSyncEventArgs.
 */
package app.chat;

public class EmptyResult extends WebSyncEventArgs
{
}
