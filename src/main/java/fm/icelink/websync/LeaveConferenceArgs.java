package fm.icelink.websync;

import app.chat.ConsumerChain;
import app.chat.RequestBase;

/**
 * Options for leaving a conference. Each callback stays null until its setter is called, so code
 * that runs the task must allow for a missing callback.
 */
public class LeaveConferenceArgs extends RequestBase
{
    private String _conferenceChannel;
    private ConsumerChain<LeaveConferenceCompleteArgs> _onComplete;
    private ConsumerChain<LeaveConferenceFailureArgs> _onFailure;
    private ConsumerChain<LeaveConferenceSuccessArgs> _onSuccess;
    /**
     * Defaults to true in the constructor. Left unset, a boolean field would be false.
     */
    private boolean _unlinkAllOnSuccess;

    public String getConferenceChannel()
    {
        return _conferenceChannel;
    }

    public ConsumerChain<LeaveConferenceCompleteArgs> getOnComplete()
    {
        return _onComplete;
    }

    public ConsumerChain<LeaveConferenceFailureArgs> getOnFailure()
    {
        return _onFailure;
    }

    public ConsumerChain<LeaveConferenceSuccessArgs> getOnSuccess()
    {
        return _onSuccess;
    }

    public boolean getUnlinkAllOnSuccess()
    {
        return _unlinkAllOnSuccess;
    }

    /**
     * Creates leave conference task arguments for the given conference channel.
     * Unlinking from all peers on success is enabled by default.
     */
    public LeaveConferenceArgs(String conferenceChannel)
    {
        // The channel is stored as given, with no null or empty check.
        setConferenceChannel(conferenceChannel);
        setUnlinkAllOnSuccess(true);
    }

    /**
     * Sets the channel with which the conference is scoped.
     */
    public void setConferenceChannel(String conferenceChannel)
    {
        _conferenceChannel = conferenceChannel;
    }

    /**
     * Sets the completion callback of the leave conference task.
     */
    public void setOnComplete(ConsumerChain<LeaveConferenceCompleteArgs> consumer)
    {
        _onComplete = consumer;
    }

    /**
     * Sets the failure callback of the leave conference task.
     */
    public void setOnFailure(ConsumerChain<LeaveConferenceFailureArgs> consumer)
    {
        _onFailure = consumer;
    }

    /**
     * Sets the success callback of the leave conference task.
     */
    public void setOnSuccess(ConsumerChain<LeaveConferenceSuccessArgs> consumer)
    {
        _onSuccess = consumer;
    }

    /**
     * Sets whether to unlink from all conference peers upon the success of this leave conference task.
     */
    public void setUnlinkAllOnSuccess(boolean unlinkAllOnSuccess)
    {
        _unlinkAllOnSuccess = unlinkAllOnSuccess;
    }
}
