/*
 * Event args with records read through SharedFields and a package-private success flag.
 */
package app.chat;

public class RecordsResult extends WebSyncEventArgs
{
    public KeyValueEntry[] getRecords()
    {
        return SharedFields.sharedGetRecords(records);
    }

    boolean success;
    KeyValueEntry records[];
}
