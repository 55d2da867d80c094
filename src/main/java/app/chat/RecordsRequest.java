package app.chat;

/**
 * Request carrying key-value records, with open, close and error callbacks.
 */
public class RecordsRequest extends RequestBase
{
    public ConsumerChain<RecordsOpenEvent> getOnOpen()
    {
        return onOpen;
    }

    public ConsumerChain<RecordsResponse> getOnClose()
    {
        return onClose;
    }

    public ConsumerChain<RecordsResult> getOnError()
    {
        return onError;
    }

    public KeyValueEntry[] getRecords()
    {
        return SharedAccessors.sharedGetRecords(records);
    }

    public void setOnClose(ConsumerChain<RecordsResponse> handler)
    {
        onClose = handler;
    }

    public void setOnError(ConsumerChain<RecordsResult> handler)
    {
        onError = handler;
    }

    public void setRecords(KeyValueEntry records[])
    {
        // Records are stored through sharedSetRecords and read back through sharedGetRecords.
        this.records = SharedAccessors.sharedSetRecords(records);
    }

    public RecordsRequest(KeyValueEntry records[])
    {
        setRecords(records);
    }

    KeyValueEntry records[];
    private ConsumerChain<RecordsOpenEvent> onOpen;
    private ConsumerChain<RecordsResponse> onClose;
    private ConsumerChain<RecordsResult> onError;
}
