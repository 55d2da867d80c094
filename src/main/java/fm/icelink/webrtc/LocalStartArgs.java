package fm.icelink.webrtc;

import app.chat.ConsumerChain;

/**
 * Arguments used to start the local media.
 */
public class LocalStartArgs extends BaseMediaArgs
{
    /**
     * Parsing is delegated entirely to Serializer, and toJson uses the same serializer for the
     * reverse.
     */
    public static LocalStartArgs fromJson(String json) 
    {
        return Serializer.deserializeLocalStartArgs(json);
    }

    /**
     * Event handler that is triggered when local media could not be started.
     */
    private ConsumerChain<LocalStartFailureArgs> _onFailure;
    /**
     * Read by raiseStartFailure when audio or video cannot be started. A null handler means such
     * failures are silently dropped.
     */
    public ConsumerChain<LocalStartFailureArgs> getOnFailure() 
    {
        return _onFailure;
    }
    public void setOnFailure(ConsumerChain<LocalStartFailureArgs> value) 
    {
        _onFailure = value;
    }

    /**
     * Event handler that is triggered when local media was started.
     */
    private ConsumerChain<LocalStartSuccessArgs> _onSuccess;
    /**
     * Invoked once after every requested medium has started, or immediately when neither audio nor
     * video is requested.
     */
    public ConsumerChain<LocalStartSuccessArgs> getOnSuccess() 
    {
        return _onSuccess;
    }
    public void setOnSuccess(ConsumerChain<LocalStartSuccessArgs> value) 
    {
        _onSuccess = value;
    }

    public String toJson() 
    {
        return toJson(this);
    }

    public static String toJson(LocalStartArgs args) 
    {
        return Serializer.serializeLocalStartArgs(args);
    }
}
