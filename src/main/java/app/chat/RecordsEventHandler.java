/*
 * Handler that casts its argument to RecordsResponse and forwards it to
 * ChatActions.handleLeaveUnsubscribeResult, ignoring any exception that call throws.
 */
package app.chat;

final class RecordsEventHandler extends ConsumerChain
{
    @Override
    public void invoke(Object obj)
    {
        handleRecordsEvent((RecordsResponse)obj);
    }

    public void handleRecordsEvent(RecordsResponse recordsresponse)
    {
        try
        {
            ChatActions.handleLeaveUnsubscribeResult(recordsresponse);
        }
        catch(Exception exception) { }
    }
}
