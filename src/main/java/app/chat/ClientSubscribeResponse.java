/*
 * Event args with channels read through SharedFields and a package-private success flag.
 */
package app.chat;

public class ClientSubscribeResponse extends WebSyncEventArgs
{
    public String[] getChannels()
    {
        return SharedFields.sharedGetChannels(channels);
    }

    String channels[];
    boolean success;
}
