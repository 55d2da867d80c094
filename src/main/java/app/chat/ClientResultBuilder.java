/*
 * Holds the outcome of an unsubscribe and of an unbind, each as a boolean flag plus a success or
 * failure payload. Each public setter sets the flag and stores one payload through a private
 * setter. Success and failure payloads live in separate fields, so storing one leaves the other
 * side's earlier value intact. Public getters exist only for the unsubscribe side.
 */
package app.chat;

class ClientResultBuilder
{
    /**
     * Returns the request from the last setUnsubscribeFailure call, even if a later success set
     * responseFlag back to true.
     */
    public ClientSubscribeRequest getUnsubscribeFailure()
    {
        return request;
    }

    public boolean isUnsubscribeSuccess()
    {
        return responseFlag;
    }

    public ClientSubscribeResponse getUnsubscribeSuccess()
    {
        return response;
    }

    public ClientResultBuilder()
    {
    }

    private void setRecordsResponse(RecordsResponse response)
    {
        recordsResponse = response;
    }

    private void setRecordsFlag(boolean flag)
    {
        recordsFlag = flag;
    }

    private void setRecordsResult(RecordsResult result)
    {
        recordsResult = result;
    }

    private void setRequest(ClientSubscribeRequest subscribeRequest)
    {
        request = subscribeRequest;
    }

    private void setResponseFlag(boolean flag)
    {
        responseFlag = flag;
    }

    private void setResponse(ClientSubscribeResponse subscribeResponse)
    {
        response = subscribeResponse;
    }

    /**
     * Clears recordsFlag and stores the RecordsResponse. Any RecordsResult stored earlier stays
     * alongside it.
     */
    public void setUnbindFailure(RecordsResponse response)
    {
        setRecordsFlag(false);
        setRecordsResponse(response);
    }

    public void setUnbindSuccess(RecordsResult result)
    {
        setRecordsFlag(true);
        setRecordsResult(result);
    }

    /**
     * Clears responseFlag but leaves any earlier response in place, so getUnsubscribeSuccess can
     * return data from a previous call.
     */
    public void setUnsubscribeFailure(ClientSubscribeRequest subscribeRequest)
    {
        setResponseFlag(false);
        setRequest(subscribeRequest);
    }

    /**
     * Sets responseFlag and stores the response. Any request kept by an earlier failure remains
     * readable through getUnsubscribeFailure.
     */
    public void setUnsubscribeSuccess(ClientSubscribeResponse subscribeResponse)
    {
        setResponseFlag(true);
        setResponse(subscribeResponse);
    }

    private RecordsResponse recordsResponse;
    private boolean recordsFlag;
    private RecordsResult recordsResult;
    private ClientSubscribeRequest request;
    private boolean responseFlag;
    private ClientSubscribeResponse response;
}
