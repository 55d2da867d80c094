/*
 * Event args carrying only a package-private array of channel names.
 */
package app.chat;

public class ChannelNames extends WebSyncEventArgs
{
    String channels[];
}
