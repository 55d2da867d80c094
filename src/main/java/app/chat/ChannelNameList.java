/*
 * Event args carrying a package-private channel name array and no accessors.
 */
package app.chat;

public class ChannelNameList extends WebSyncEventArgs
{
    String channels[];
}
