package app.chat;

/**
 * Completion args with a subscribed flag that only app.chat classes can read.
 */
public class ChannelSubscribeEvent extends BaseCompleteArgs
{

    boolean subscribed;
}
