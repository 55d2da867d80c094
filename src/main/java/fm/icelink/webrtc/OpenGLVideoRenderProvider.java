/*
 * Adapts a video render provider to a PreviewContainer that is built on the Android UI thread.
 * Each frame passed to render is copied into a RawVideoFrame, with one FramePlane per source
 * plane, and handed to the container, while getControl exposes the container's view for layout.
 * After initialize registers this object as the container's callback, every log level the
 * container reports is forwarded to the LogDispatcher method of the same level. destroy releases
 * the container.
 */
package fm.icelink.webrtc;

import android.content.Context;

import app.chat.FramePlane;
import app.chat.LogDispatcher;
import app.chat.LogListener;
import app.chat.PreviewContainer;
import app.chat.RawVideoFrame;
import app.chat.RenderConfig;

/**
 * Renders video through a PreviewContainer. It also acts as that container's log callback and
 * forwards each message level to LogDispatcher.
 */
public class OpenGLVideoRenderProvider extends VideoRenderProvider implements LogListener {

    /* Constructors */

    public OpenGLVideoRenderProvider()
    {
        // Uses the Android context held by DefaultProviders and, through the next constructor,
        // Contain scaling.
        this(DefaultProviders.getAndroidContext());
    }

    public OpenGLVideoRenderProvider(final Context context)
    {
        this(context, LayoutScale.Contain);
    }

    public OpenGLVideoRenderProvider(final Context context,
                                     final LayoutScale scale){

        try
        {
            // Creation runs through the UI thread. Failures inside the runnable and failures in
            // scheduling it are both logged rather than thrown, so the constructor itself does not
            // throw.
            DefaultAndroidProviders.runOnUIThread(true, new Runnable() {

                @Override
                public void run() {
                    try
                    {
                        // RenderConfig.fromScale turns the scale's assigned value into the
                        // container's configuration.
                        _renderer = new PreviewContainer(context, RenderConfig.fromScale(scale.getAssignedValue()));
                    }
                    catch (Exception e1)
                    {
                        LogDispatcher.error("Could not create Android OpenGL video renderer.", e1);
                    }
                }

            });
        }
        catch (Exception e)
        {
            LogDispatcher.error("Could not create Android OpenGL video renderer on UI thread.", e);
        }
    }

    private PreviewContainer _renderer;

    /* Methods */

    public void initialize(VideoRenderInitializeArgs args)
    {
        // Registers this object as the container's log listener, so its messages reach the
        // onXxxMessageLogged methods below.
        _renderer.setCallback(this);
    }

    public void destroy()
    {
        _renderer.release();
    }

    public void render(VideoBuffer buffer)
    {
        RawVideoFrame frame = new RawVideoFrame();
        frame.setWidth(buffer.getWidth());
        frame.setHeight(buffer.getHeight());
        frame.setRotation(buffer.getRotate());
        // The plane array is sized to the buffer's plane count. For example, a buffer with three
        // planes yields three FramePlanes, each carrying the index, length, stride and data of the
        // source plane at the same position.
        FramePlane[] framePlanes = new FramePlane[buffer.getPlanes().length];
        for(int index = 0; index < buffer.getPlanes().length; index++){
            VideoPlane plane = buffer.getPlanes()[index];
            FramePlane framePlane = new FramePlane();
            framePlane.setIndex(plane.getIndex());
            framePlane.setLength(plane.getLength());
            framePlane.setStride(plane.getStride());
            framePlane.setData(plane.getData());
            framePlanes[index] = framePlane;
        }
        frame.setPlanes(framePlanes);
        _renderer.updateLayout(frame);

    }

    public Object getControl()
    {
        return _renderer.getView();
    }

    public void onDebugMessageLogged(String s) {
        LogDispatcher.debug(s);
    }

    public void onInfoMessageLogged(String s) {
        LogDispatcher.info(s);
    }

    public void onWarnMessageLogged(String s) {
        LogDispatcher.warn(s);
    }

    @Override
    public void onErrorMessageLogged(String s) {
        LogDispatcher.error(s);
    }

    public void onFatalMessageLogged(String s) {
        LogDispatcher.fatal(s);
    }

}
