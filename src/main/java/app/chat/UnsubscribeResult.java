package app.chat;

/**
 * Error-capable result listing channels and whether the unsubscribe succeeded. success is set from
 * within app.chat.
 */
public class UnsubscribeResult extends ErrorInfo
{
    public String[] getChannels()
    {
        return SharedFields.sharedGetChannels(channels);
    }

    public boolean isSuccess()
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
