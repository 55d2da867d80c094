/*
 * Handler that casts its argument to RecordsResult and passes it to
 * ChatActions.handleLeaveUnbindResult, ignoring exceptions.
 */
package app.chat;

final class RecordsResultHandler extends ConsumerChain
{
    @Override
    public void invoke(Object obj)
    {
        handleRecordsResult((RecordsResult)obj);
    }

    public void handleRecordsResult(RecordsResult result)
    {
        try
        {
            ChatActions.handleLeaveUnbindResult(result);
        }
        catch(Exception exception) { }
    }
}
