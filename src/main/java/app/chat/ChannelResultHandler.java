/*
 * Handler that casts its argument to ErrorEvent and passes it to ChatActions.handleBind, ignoring
 * any exception thrown there.
 */
package app.chat;

final class ChannelResultHandler extends ConsumerChain
{
    @Override
    public void invoke(Object obj)
    {
        handleChannelResult((ErrorEvent)obj);
    }

    public void handleChannelResult(ErrorEvent errorEvent)
    {
        try
        {
            ChatActions.handleBind(errorEvent);
        }
        catch(Exception exception) { }
    }
}
