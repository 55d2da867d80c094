/*
 * Event args carrying a package-private KeyValueEntry array and no accessors.
 */
package app.chat;

public class RecordsCollection extends WebSyncEventArgs
{
    KeyValueEntry records[];
}
