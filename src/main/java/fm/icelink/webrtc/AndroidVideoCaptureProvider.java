/*
 * Adapts a CameraController to the video capture provider API. The constructor builds the
 * controller and its TextureView preview on the UI thread. initialize passes the desired camera
 * id, size and frame rate to the controller and registers this object as its buffer listener, and
 * start and stop open and release the camera. Each captured frame arrives through
 * onBufferCaptured, which syncs the mute and preview flags, rewraps the frame's planes as
 * VideoPlane objects and hands a VideoBuffer to raiseFrame. The controller's log messages go to
 * LogDispatcher at the matching level, and device queries and the preview control are delegated to
 * the controller.
 */
package fm.icelink.webrtc;

import android.content.Context;
import android.hardware.Camera;
import android.view.TextureView;

import app.chat.CameraController;
import app.chat.FramePlane;
import app.chat.CapturedBufferListener;
import app.chat.FunctionChain;
import app.chat.LogDispatcher;
import app.chat.RawVideoFrame;
import app.chat.RenderConfig;

public class AndroidVideoCaptureProvider extends VideoCaptureProvider implements CapturedBufferListener
{
    public Camera getCamera() {
        return this.capturer.getCamera();
    }

    public static FunctionChain<Context, TextureView> getCreateCameraView() { return _createCameraView; }
    /**
     * Process-wide fallback factory for the preview view, used by any instance whose constructor
     * got no factory of its own; when it is null a plain TextureView is created instead.
     */
    private static FunctionChain<Context, TextureView> _createCameraView = null;
    public static void setCreatePreview(FunctionChain<Context, TextureView> value) { _createCameraView = value; }

    /**
     * Set only inside the constructor's UI-thread runnable, and stays null if creating the view or
     * the controller throws; mutePreview and unmutePreview check for that.
     */
    private CameraController capturer;

    public AndroidVideoCaptureProvider()
    {
        this(DefaultProviders.getAndroidContext());
    }

    public AndroidVideoCaptureProvider(LayoutScale previewScale)
    {
        this(DefaultProviders.getAndroidContext(), previewScale);
    }

    public AndroidVideoCaptureProvider(LayoutScale previewScale, FunctionChain<Context, TextureView> createCameraView)
    {
        this(DefaultProviders.getAndroidContext(), previewScale, createCameraView);
    }

    public AndroidVideoCaptureProvider(final Context context)
    {
        this(context, LayoutScale.Contain);
    }

    public AndroidVideoCaptureProvider(final Context context, LayoutScale previewScale)
    {
        this(context, previewScale, null);
    }

    public AndroidVideoCaptureProvider(final Context context, final LayoutScale previewScale, final FunctionChain<Context, TextureView> createCameraView)
    {
        try {

            // The view and controller are built on the UI thread. Any exception raised there is
            // logged inside the runnable and is not thrown to the caller.
            DefaultAndroidProviders.runOnUIThread(true, new Runnable() { 

                @Override
                public void run()
                {
                    try {

                        TextureView cameraView = null;

                        // The view is chosen in this order: the factory passed to this
                        // constructor, then the static factory, then a new TextureView on the
                        // application context. A factory that returns null falls through to the
                        // next option.
                        if (cameraView == null && createCameraView != null) {
                            cameraView = createCameraView.invoke(context);
                        }

                        if (cameraView == null && getCreateCameraView() != null) {
                            cameraView = getCreateCameraView().invoke(context);
                        }

                        if (cameraView == null) {
                            cameraView = new TextureView(context.getApplicationContext());
                        }

                        capturer = new CameraController(context, RenderConfig.fromScale(previewScale.getAssignedValue()), cameraView);

                    }
                    catch (Exception ex) {
                        LogDispatcher.error("Could not create Android video capturer.", ex);
                    }
                }

            });

        }
        catch (Exception ex) {
            LogDispatcher.error("Could not create Android video capturer.", ex);
        }
    }

    @Override
    public void initialize(VideoCaptureInitializeArgs args)
    {
        // -1 is passed when no desired device number is set.
        this.capturer.setPreferredCameraId(getDesiredDeviceNumber().hasValue() ? getDesiredDeviceNumber().getValue() : -1);
        this.capturer.setWidth(getDesiredWidth());
        this.capturer.setHeight(getDesiredHeight());
        this.capturer.setFrameRate(getDesiredFrameRate());
        this.capturer.attachListener(this);
    }

    @Override
    public void destroy() {
        this.capturer.stopOrientationTracking();
    }

    @Override
    public boolean start() {
        // The preferred id is applied again on each start, so a desired device changed after
        // initialize takes effect on the next open.
        this.capturer.setPreferredCameraId(getDesiredDeviceNumber().hasValue() ? getDesiredDeviceNumber().getValue() : -1);
        boolean opened = this.capturer.openCamera();
        // Records the id the controller actually opened, which can differ from the preferred one.
        setDeviceNumber(this.capturer.getCameraId());
        return opened;
    }

    @Override
    public void stop() {
        this.capturer.releaseCamera();
    }

    @Override
    public boolean mutePreview()
    {
        boolean result = super.mutePreview();

        if (this.capturer != null) {
            // Pushes the state the base class now reports, so the controller matches it whether or
            // not the base call changed anything.
            this.capturer.setMuted(getIsPreviewMuted());
        }

        return result;
    }

    @Override
    public boolean unmutePreview()
    {
        boolean result = super.unmutePreview();

        if (this.capturer != null) {
            this.capturer.setMuted(getIsPreviewMuted());
        }

        return result;
    }

    @Override
    public void onBufferCaptured(RawVideoFrame capturedFrame)
    {
        try {

            // Mute and preview state are reconciled on every frame, so flags changed on the
            // provider reach the controller without a separate call.
            if (this.capturer.isPreviewing() != getIsMuted()) {
                this.capturer.setPreviewing(getIsMuted());
            }

            if (this.capturer.isMuted() != getIsPreviewMuted()) {
                this.capturer.setMuted(getIsPreviewMuted());
            }

            // Each plane keeps the controller's data array together with its stride, start index
            // and length; the frame's width, height and rotation travel in the VideoBuffer.
            VideoPlane[] planes = new VideoPlane[capturedFrame.getPlanes().length];

            for (int i = 0; i < capturedFrame.getPlanes().length; i++) {
                FramePlane capturedPlane = capturedFrame.getPlanes()[i];

                planes[i] = new VideoPlane(
                    capturedPlane.getData(),
                    capturedPlane.getStride(),
                    capturedPlane.getIndex(),
                    capturedPlane.getLength()
                );
            }
            
            VideoBuffer videoBuffer = new VideoBuffer(capturedFrame.getWidth(), capturedFrame.getHeight(), capturedFrame.getRotation(), planes);

            raiseFrame(videoBuffer);

        }
        catch (Exception ex) {
            // Failures are logged here, so one bad frame does not propagate an exception into the
            // capture callback.
            LogDispatcher.error("Could not process captured Android video.", ex);
        }
    }

    public void onDebugMessageLogged(String message)
    {
        LogDispatcher.debug(message);
    }

    @Override
    public void onInfoMessageLogged(String message)
    {
        LogDispatcher.info(message);
    }

    public void onWarnMessageLogged(String message)
    {
        LogDispatcher.warn(message);
    }

    @Override
    public void onErrorMessageLogged(String message)
    {
        LogDispatcher.error(message);
    }

    public void onFatalMessageLogged(String message)
    {
        LogDispatcher.fatal(message);
    }

    @Override
    public String[] getDeviceNames()
    {
        // Device names, the label, the preview control and the front and rear ids all come
        // straight from the controller.
        return this.capturer.getCameraNames();
    }

    @Override
    public String getLabel()
    {
        return this.capturer.getCameraDescription();
    }

    @Override
    public Object getPreviewControl()
    {
        return this.capturer.getPreviewSurface();
    }

    @Override
    public int getFrontDeviceNumber()
    {
        return this.capturer.findFrontCameraId();
    }

    @Override
    public int getRearDeviceNumber()
    {
        return this.capturer.findBackCameraId();
    }
}
