package app.chat;

/**
 * Error-capable result listing channels and whether the request was sent before (a retry). success
 * is set from within app.chat.
 */
public class UnsubscribeResult extends ErrorInfo
{
    public String[] getChannels()
    {
        return SharedFields.sharedGetChannels(channels);
    }

    public boolean isSent()
    {
        return success;
    }

    void setSuccess(boolean success)
    {
        this.success = success;
    }

    String channels[];
    private boolean success;
}
