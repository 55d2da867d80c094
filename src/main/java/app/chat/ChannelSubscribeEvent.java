package app.chat;

/**
 * Completion args with a sent (retry) flag that only app.chat classes can read.
 */
public class ChannelSubscribeEvent extends BaseCompleteArgs
{

    boolean sent;
}
