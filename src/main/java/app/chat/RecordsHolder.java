/*
 * Event args holding a package-private KeyValueEntry array, without accessors.
 */
package app.chat;

public class RecordsHolder extends WebSyncEventArgs
{
    KeyValueEntry records[];
}
