package fm.icelink.webrtc;

import app.chat.ArrayHelper;
import app.chat.ByteArrays;
import app.chat.ConsumerChain;
import app.chat.MergeUtils;

/**
 * Represents a video render provider.
 */
public abstract class VideoRenderProvider extends RenderProvider
{
    private Object __mutedLock = new Object();
    private int __clockRate;
    
    private boolean __isMuted;
    
    private boolean __initialized = false;
    private Object __initializedLock = new Object();
    private boolean __destroyed = false;
    private Object __destroyedLock = new Object();
    
    private volatile boolean __isRendering;

    /**
     * An event that is raised when the node is muted.
     */
    public ConsumerChain<VideoRenderMutedArgs> addOnMuted(ConsumerChain<VideoRenderMutedArgs> handler)
    {
        // Returns the handler passed in so the caller can keep it and later pass it to
        // removeOnMuted.
        _onMuted = MergeUtils.merge(_onMuted, handler);
        return handler;
    }
    private ConsumerChain<VideoRenderMutedArgs> _onMuted;

    /**
     * An event that is raised when the node is unmuted.
     */
    public ConsumerChain<VideoRenderUnmutedArgs> addOnUnmuted(ConsumerChain<VideoRenderUnmutedArgs> handler)
    {
        _onUnmuted = MergeUtils.merge(_onUnmuted, handler);
        return handler;
    }
    private ConsumerChain<VideoRenderUnmutedArgs> _onUnmuted;

    /**
     * Destroys the video render provider if it is not destroyed yet.
     * @return True if this call destroyed the video render provider.
     */
    boolean destroyInternal()
    {
        synchronized (__destroyedLock)
        {
            if (!__destroyed)
            {
                // As with initialization, the flag is set before destroy runs, so a throwing
                // destroy is not retried.
                __destroyed = true;
                destroy();
                return true;
            }
            else
            {
                return false;
            }
        }
    }
    
    /**
     * Gets the clock rate applied to the video stream.
     */
    public int getClockRate()
    {
        return __clockRate;
    }
    
    /**
     * Gets a value that indicates whether the video render provider is destroyed.
     */
    public boolean getIsDestroyed()
    {
        synchronized (__destroyedLock)
        {
            return __destroyed;
        }
    }
    
    /**
     * Gets a value that indicates whether the video render provider is initialized.
     */
    public boolean getIsInitialized()
    {
        synchronized (__initializedLock)
        {
            return __initialized;
        }
    }
    
    /**
     * Gets a value that indicates whether the video render provider is muted.
     */
    public boolean getIsMuted()
    {
        synchronized (__mutedLock)
        {
            return __isMuted;
        }
    }
    
    /**
     * Gets a value that indicates whether the render provider is rendering.
     */
    public boolean getIsRendering()
    {
        return __isRendering;
    }

    /**
     * Initializes the node if it is not initialized yet, taking the
     * clock rate from the args object.
     * @return True if this call initialized the video render provider.
     */
    boolean initializeInternal(VideoRenderInitializeArgs args)
    {
        synchronized (__initializedLock)
        {
            if (!__initialized)
            {
                // The flag is set before initialize runs, so if initialize throws, later calls
                // still return false and never retry.
                __initialized = true;
                // The clock rate is only ever taken from the first successful call's args.
                __clockRate = args.getClockRate();
                initialize(args);
                return true;
            }
            else
            {
                return false;
            }
        }
    }
    
    /**
     * Mutes the node.
     * @return True if the video render provider was muted.
     * @remarks While muted, incoming frames are blanked before they are rendered.
     */
    public boolean mute()
    {
        // Returns false without raising OnMuted when already muted, so repeated calls raise the
        // event at most once per state change.
        synchronized (__mutedLock)
        {
            if (__isMuted)
            {
                return false;
            }

            __isMuted = true;
        }

        // Reads the chain into a local so a concurrent removeOnMuted cannot null it between the
        // check and the invoke; the event is raised after __mutedLock is released.
        ConsumerChain<VideoRenderMutedArgs> onMuted = _onMuted;
        if (onMuted != null)
        {
            VideoRenderMutedArgs onMutedArgs = new VideoRenderMutedArgs();
            onMutedArgs.setRenderProvider(this);
            onMuted.invoke(onMutedArgs);
        }

        return true;
    }

    /**
     * An event that is raised when the node is muted.
     */
    public void removeOnMuted(ConsumerChain<VideoRenderMutedArgs> handler)
    {
        _onMuted = MergeUtils.split(_onMuted, handler);
    }

    /**
     * An event that is raised when the node is unmuted.
     */
    public void removeOnUnmuted(ConsumerChain<VideoRenderUnmutedArgs> handler)
    {
        _onUnmuted = MergeUtils.split(_onUnmuted, handler);
    }

    /**
     * Renders the data outputted by the incoming video node,
     * keeping the __isRendering property set while rendering.
     */
    void renderInternal(VideoBuffer videoBuffer)
    {
        try
        {
            // Cleared in the finally block, so getIsRendering drops back to false even when render
            // throws.
            __isRendering = true;

            if (getIsMuted())
            {
                // A single plane of width * height * 3 bytes is blanked to zero;
                // otherwise luma is zeroed and chroma set to -128.
                boolean reblackify = false;

                // A single plane holding exactly three bytes per pixel is treated as one
                // interleaved buffer and zeroed in full; e.g. 640x480 needs a length of 921600.
                if ((ArrayHelper.length(videoBuffer.getPlanes()) == 1) &&
                    videoBuffer.getPlane().getLength() == videoBuffer.getWidth() * videoBuffer.getHeight() * 3)
                {
                    reblackify = true;
                }

                for (int planeIndex = 0; planeIndex < ArrayHelper.length(videoBuffer.getPlanes()); planeIndex++)
                {
                    // The frame's own plane arrays are overwritten in place, so callers see the
                    // blanked data after this returns.
                    VideoPlane plane = videoBuffer.getPlanes()[planeIndex];

                    if (reblackify)
                    {
                        ByteArrays.fill(
                            plane.getData(),
                            plane.getIndex(),
                            plane.getLength(),
                            0);
                    }
                    else if (ArrayHelper.length(videoBuffer.getPlanes()) == 1)
                    {
                        // Integer division rounds the luma part down, so any remainder goes to the
                        // chroma fill.
                        int yPlaneLength = (plane.getLength() * 2) / 3;
                        int uvPlaneLength = plane.getLength() - yPlaneLength;

                        ByteArrays.fill(
                            plane.getData(),
                            plane.getIndex(),
                            yPlaneLength,
                            0);

                        ByteArrays.fill(
                            plane.getData(),
                            plane.getIndex() + yPlaneLength,
                            uvPlaneLength,
                            -128);
                    }
                    else if (planeIndex == 1 || planeIndex == 2)
                    {
                        ByteArrays.fill(
                            plane.getData(),
                            plane.getIndex(),
                            plane.getLength(),
                            -128);
                    }
                    else
                    {
                        ByteArrays.fill(
                            plane.getData(),
                            plane.getIndex(),
                            plane.getLength(),
                            0);
                    }
                }

                render(videoBuffer);
                return;
            }

            render(videoBuffer);
        }
        finally
        {
            __isRendering = false;
        }
    }

    /**
     * Unmutes the render provider.
     * @return True if the render provider was unmuted.
     */
    public boolean unmute()
    {
        synchronized (__mutedLock)
        {
            if (!__isMuted)
            {
                return false;
            }

            __isMuted = false;
        }

        // Same local-copy pattern as mute; handlers run without holding __mutedLock.
        ConsumerChain<VideoRenderUnmutedArgs> onUnmuted = _onUnmuted;
        if (onUnmuted != null)
        {
            VideoRenderUnmutedArgs onUnmutedArgs = new VideoRenderUnmutedArgs();
            onUnmutedArgs.setRenderProvider(this);
            onUnmuted.invoke(onUnmutedArgs);
        }

        return true;
    }

    // Abstract
    
    /**
     * Gets the control associated with the render provider.
     */
    public abstract Object getControl();
    
    /**
     * Destroys the video render provider.
     */
    public abstract void destroy();
    
    /**
     * Initializes the video render provider.
     */
    public abstract void initialize(VideoRenderInitializeArgs initializeArgs);

    /**
     * Renders the specified video buffer.
     */    
    public abstract void render(VideoBuffer videoBuffer);
}
