/*
 * Records the outcome of a bind and of a subscribe, each as a boolean flag plus a success or
 * failure payload. The public setters set the flag and store the payload through private setters.
 * Success and failure payloads sit in separate fields, so recording one outcome does not erase the
 * other. Callers can read only the bind flag and the bind error.
 */
package app.chat;

class SubscriptionBuilder
{
    /**
     * Returns the last stored ErrorEvent whatever bindFlag currently says.
     */
    public ErrorEvent getBindFailure()
    {
        return error;
    }

    public boolean isBindSuccess()
    {
        return bindFlag;
    }

    public SubscriptionBuilder()
    {
    }

    private void setError(ErrorEvent errorEvent)
    {
        error = errorEvent;
    }

    private void setBindFlag(boolean flag)
    {
        bindFlag = flag;
    }

    private void setSuccessEvent(SuccessEvent success)
    {
        successEvent = success;
    }

    private void setUnsubscribeResult(UnsubscribeResult result)
    {
        unsubscribeResult = result;
    }

    private void setSubscribeFlag(boolean flag)
    {
        subscribeFlag = flag;
    }

    private void setNotification(ChannelNotification channelNotification)
    {
        notification = channelNotification;
    }

    /**
     * Only the error is replaced. A SuccessEvent from an earlier success stays stored, so check
     * isBindSuccess before trusting either payload.
     */
    public void setBindFailure(ErrorEvent errorEvent)
    {
        setBindFlag(false);
        setError(errorEvent);
    }

    public void setBindSuccess(SuccessEvent success)
    {
        setBindFlag(true);
        setSuccessEvent(success);
    }

    /**
     * Clears subscribeFlag and stores an UnsubscribeResult, leaving any earlier
     * ChannelNotification in place.
     */
    public void setSubscribeFailure(UnsubscribeResult result)
    {
        setSubscribeFlag(false);
        setUnsubscribeResult(result);
    }

    public void setSubscribeSuccess(ChannelNotification channelNotification)
    {
        setSubscribeFlag(true);
        setNotification(channelNotification);
    }

    private ChannelNotification notification;
    private ErrorEvent error;
    private boolean bindFlag;
    private SuccessEvent successEvent;
    private UnsubscribeResult unsubscribeResult;
    private boolean subscribeFlag;
}
