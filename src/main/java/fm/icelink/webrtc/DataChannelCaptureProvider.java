/*
 * Base for sources that produce data-channel buffers. The package-level initializeInternal,
 * startInternal, stopInternal and destroyInternal wrappers call the abstract hooks at most once
 * per state change, each under its own lock, and report whether they acted. Subclasses hand
 * captured data to listeners through raiseFrame.
 */
package fm.icelink.webrtc;

import app.chat.MergeUtils;
import app.chat.BiCallback;

abstract class DataChannelCaptureProvider extends CaptureProvider
{
    private BiCallback<DataChannelCaptureProvider, DataChannelBuffer> _onFrame;
    /**
     * Listeners are merged into one chain, and the added listener is returned so the caller can
     * later pass it to removeOnFrame.
     */
    public BiCallback<DataChannelCaptureProvider, DataChannelBuffer> addOnFrame(BiCallback<DataChannelCaptureProvider, DataChannelBuffer> listener) {
        _onFrame = MergeUtils.merge(_onFrame, listener);
        return listener;
    }
    public void removeOnFrame(BiCallback<DataChannelCaptureProvider, DataChannelBuffer> listener) {
        _onFrame = MergeUtils.split(_onFrame, listener);
    }

    protected DataChannelCaptureProvider()
    {
    }

	public abstract void destroy();
	public abstract void initialize(DataChannelCaptureInitializeArgs args);
	public abstract void start();
	public abstract void stop();
	public abstract String getLabel();
	
    private boolean __initialized = false;
    boolean initializeInternal(DataChannelCaptureInitializeArgs args)
    {
    	// The hook runs while the lock is held, so a concurrent second call waits for initialize
    	// to finish and then returns false.
    	synchronized (this.__initializedLock)
    	{
	    	if (!this.__initialized)
	    	{
	    		this.__initialized = true;
	    		this.initialize(args);
	    		return true;
	    	}
	    	else
	    	{
	    		return false;
	    	}
    	}
    }
    
    public boolean getIsInitialized()
    {
    	synchronized (this.__initializedLock)
    	{
    		return this.__initialized;
    	}
    }
    
    private boolean __running = false;
    /**
     * startInternal and stopInternal share one lock and toggle the running flag, so start and stop
     * alternate; a second start without a stop in between returns false.
     */
    boolean startInternal()
    {
    	synchronized (this.__runningLock)
    	{
	    	if (!this.__running)
	    	{
	    		this.__running = true;
	    		this.start();
	    		return true;
	    	}
	    	else
	    	{
	    		return false;
	    	}
    	}
    }
    
    public boolean getIsRunning()
    {
    	synchronized (this.__runningLock)
    	{
    		return this.__running;
    	}
    }
    
    boolean stopInternal()
    {
    	synchronized (this.__runningLock)
    	{
	    	if (this.__running)
	    	{
	    		this.__running = false;
	    		this.stop();
	    		return true;
	    	}
	    	else
	    	{
	    		return false;
	    	}
    	}
    }
    
    private boolean __destroyed = false;
    boolean destroyInternal()
    {
    	synchronized (this.__destroyedLock)
    	{
	    	if (!this.__destroyed)
	    	{
	    		this.__destroyed = true;
	    		this.destroy();
	    		return true;
	    	}
	    	else
	    	{
	    		return false;
	    	}
    	}
    }
    
    public boolean getIsDestroyed()
    {
    	synchronized (this.__destroyedLock)
    	{
    		return this.__destroyed;
    	}
    }
    
    protected void raiseFrame(DataChannelBuffer frame)
    {
    	// The field is read once, so a listener removed on another thread between the null check
    	// and the call cannot cause a null invocation.
    	BiCallback<DataChannelCaptureProvider, DataChannelBuffer> onFrame = _onFrame;
    	if (null != onFrame)
    	{
    		onFrame.invoke(this, frame);
    	}
    }
    
    private Object __initializedLock = new Object();
    private Object __runningLock = new Object();
    private Object __destroyedLock = new Object();
}
