/*
 * Request carrying KeyValueEntry records, which are stored and returned through SharedFields, plus
 * open, failure and success handler chains.
 */
package app.chat;

public class RecordsRequest extends RequestBase
{
    public ConsumerChain<RecordsOpenEvent> getOnOpen()
    {
        return onOpen;
    }

    /**
     * The failure handler is kept in onClose and the success handler in onError. Each getter and
     * setter pair uses the same field.
     */
    public ConsumerChain<RecordsResponse> getOnFailure()
    {
        return onClose;
    }

    public ConsumerChain<RecordsResult> getOnSuccess()
    {
        return onError;
    }

    public KeyValueEntry[] getRecords()
    {
        return SharedFields.sharedGetRecords(records);
    }

    public void setOnFailure(ConsumerChain<RecordsResponse> handler)
    {
        onClose = handler;
    }

    public void setOnSuccess(ConsumerChain<RecordsResult> handler)
    {
        onError = handler;
    }

    public void setRecords(KeyValueEntry records[])
    {
        this.records = SharedFields.sharedSetRecords(records);
    }

    /**
     * The constructor sets only the records, so every handler chain stays null until assigned.
     */
    public RecordsRequest(KeyValueEntry records[])
    {
        setRecords(records);
    }

    KeyValueEntry records[];
    private ConsumerChain<RecordsOpenEvent> onOpen;
    private ConsumerChain<RecordsResponse> onClose;
    private ConsumerChain<RecordsResult> onError;
}
