package app.chat;

/**
 * Forwards a SuccessEvent to ChatActions.handleSubscribeBind and discards any exception it throws.
 */
final class JoinBindSuccessHandler extends ConsumerChain
{
    @Override
    public void invoke(Object obj)
    {
        handleMessage((SuccessEvent)obj);
    }

    public void handleMessage(SuccessEvent successEvent)
    {
        try
        {
            ChatActions.handleSubscribeBind(successEvent);
        }
        catch(Exception exception) { }
    }
}
