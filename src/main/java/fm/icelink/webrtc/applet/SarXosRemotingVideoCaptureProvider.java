/*
 * Captures webcam frames through the sarxos webcam library, feeds them into the IceLink video
 * pipeline, and draws a local preview through a RemotingVideoRenderProvider. initialize only
 * prepares the preview renderer. start selects the device, applies the closest supported view
 * size, attaches a frame listener, waits for the device lock and then opens the camera. The
 * listener renders each obtained frame to the preview, throttles frames to the desired rate, and
 * raises each remaining frame as a VideoBuffer, or as a black frame while muted. If the camera
 * stays locked or cannot be opened, a text image is rendered into the preview and start still
 * returns true.
 */
package fm.icelink.webrtc.applet;

import com.github.sarxos.webcam.Webcam;
import com.github.sarxos.webcam.WebcamEvent;
import com.github.sarxos.webcam.WebcamException;
import com.github.sarxos.webcam.WebcamListener;
import com.github.sarxos.webcam.WebcamPanel;

import fm.icelink.webrtc.ImageUtility;
import fm.icelink.webrtc.VideoBuffer;
import fm.icelink.webrtc.VideoCaptureInitializeArgs;
import fm.icelink.webrtc.VideoCaptureProvider;
import fm.icelink.webrtc.VideoPlane;
import fm.icelink.webrtc.VideoRenderInitializeArgs;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.awt.image.DataBufferByte;
import java.util.List;

import app.chat.LogDispatcher;
import app.chat.WaitingImageCreator;

public class SarXosRemotingVideoCaptureProvider extends fm.icelink.webrtc.VideoCaptureProvider
{
    /**
     * Set by initializeCamera once getWebcam finds a device, and null before that, which is why
     * stop checks it before closing.
     */
    private Webcam captureDevice = null;
    /**
     * Name of the selected device, taken in initializeCamera and used in the messages drawn into
     * the preview when the camera is locked, cannot be opened or is awaited.
     */
    private String label = null;
    /**
     * Library panel bound to the selected device, with its FPS limit set to the desired frame
     * rate; start runs it after opening the camera and stop halts it.
     */
    private WebcamPanel previewInternal = null;
    /**
     * Renderer for every preview frame and every waiting image; getPreviewControl returns it, and
     * initialize, start, updatePreview and destroy all call it without a null check.
     */
    RemotingVideoRenderProvider preview = null;
    /**
     * Mirror flag passed only when rendering preview frames; the constructor sets it to true.
     */
    private boolean mirrorPreview;

    public boolean getMirrorPreview()
    {
        return mirrorPreview;
    }
    public void setMirrorPreview(boolean value)
    {
        mirrorPreview = value;
    }

    public SarXosRemotingVideoCaptureProvider(RemotingVideoRenderProvider previewParam)
    {
        preview = previewParam;
        mirrorPreview = true;
    }

    /**
     * Only the preview renderer is initialized here, with the capture's clock rate and local
     * stream; the camera is chosen and configured later, in start.
     */
    @Override
    public void initialize(final VideoCaptureInitializeArgs captureArgs)
    {
        preview.initialize(new VideoRenderInitializeArgs()
        {
            {
                setClockRate(captureArgs.getClockRate());
                setLocalStream(captureArgs.getLocalStream());
            }
        });
    }

    /**
     * Time in milliseconds, from System.nanoTime, of the last raised frame; zero means no frame
     * has been raised yet, so the first frame always passes the rate check.
     */
    private long lastFrameTimestamp;
    /**
     * While positive, each obtained frame is still previewed but not raised, and the counter drops
     * by one.
     */
    private int dropFrameCounter;
    /**
     * Kept so that the next initializeCamera call can detach it from the previous device before
     * attaching a new listener.
     */
    private WebcamListener frameListener = null;

    /**
     * Returns false when getWebcam finds no device or when any step throws; on success the device
     * has been selected, sized and given a fresh listener, but it is not open yet.
     */
    private boolean initializeCamera()
    {
        Webcam deviceIndex = this.getWebcam();
        if (deviceIndex == null)
        {
            return false;
        }

        try
        {
            // start runs this method on every call, so without detaching the old listener one
            // device could carry two listeners and raise every frame twice.
            if (captureDevice != null && frameListener != null)
            {
                captureDevice.removeWebcamListener(frameListener);
            }
            captureDevice = deviceIndex;

            int matchSize = -1;

            // Widths and heights are split into parallel arrays for getClosestSize; a non-negative
            // result is used as an index into optionDimensions, and a negative one leaves the
            // device at its current view size.
            Dimension[] optionDimensions = captureDevice.getViewSizes();
            int[] oWidth = new int[optionDimensions.length];
            int[] oHeight = new int[optionDimensions.length];
            for (int i = 0; i < optionDimensions.length; i++)
            {
                Dimension d = optionDimensions[i];
                oWidth[i] = d.width;
                oHeight[i] = d.height;
            }
            matchSize = VideoCaptureProvider.getClosestSize(getDesiredWidth(), getDesiredHeight(), oWidth, oHeight);

            if (matchSize >= 0)
            {
                Dimension selectedDimension = optionDimensions[matchSize];
                LogDispatcher.info("Video capture: " + selectedDimension.width + "x" + selectedDimension.height + ", " + getDesiredFrameRate() + " fps");
                captureDevice.setViewSize(selectedDimension);
            }
            else
            {
                LogDispatcher.info("Video capture: " + getDesiredFrameRate() + " fps");
            }

            // The panel is created without starting; start runs it only after the device opens.
            previewInternal = new WebcamPanel(captureDevice, false);
            previewInternal.setFPSLimit(getDesiredFrameRate());

            label = captureDevice.getName();

            // Integer division gives the minimum gap between raised frames, for example 33 ms at
            // 30 fps or 66 ms at 15 fps.
            final long millisPerFrame = 1000 / getDesiredFrameRate();
            frameListener = new WebcamListener() 
            {
                // Open, close and dispose events need no handling in this listener.
                @Override
                public void webcamOpen(WebcamEvent e) 
                {
                    return;
                }

                @Override
                public void webcamClosed(WebcamEvent e) 
                {
                    return;
                }

                @Override
                public void webcamDisposed(WebcamEvent e) 
                {
                    return;
                }


                @Override
                public void webcamImageObtained(WebcamEvent e) 
                {
                    // The preview is updated before the drop and throttle checks, so the local
                    // view follows every obtained frame even when fewer frames are raised.
                    updatePreview(e.getImage());

                    if (dropFrameCounter > 0) 
                    {
                        dropFrameCounter--;
                        return;
                    }

                    // Drop excess frames.
                    long now = System.nanoTime() / 1000000;
                    // For example, with millisPerFrame at 33, a frame arriving 20 ms after the
                    // last raised one is dropped, while one arriving 40 ms after is raised and
                    // becomes the new reference time.
                    if (lastFrameTimestamp != 0 && (float)(now - lastFrameTimestamp) < millisPerFrame)
                        return;
                    lastFrameTimestamp = now;



                    // Get dimensions.
                    BufferedImage bufferedImage = e.getImage();
                    int width = bufferedImage.getWidth();
                    int height = bufferedImage.getHeight();

                    // Raise the frame.
                    try
                    {
                        // While muted, a black frame of the same width and height replaces the
                        // image, so frames keep flowing with unchanged dimensions.
                        VideoBuffer buffer = (getIsMuted()) ? getBlackFrame(width, height) : getVideoBuffer(bufferedImage);
                        raiseFrame(buffer);
                    }
                    catch (Exception ex)
                    {
                        LogDispatcher.error("Could not raise frame.", ex);
                    }
                }
            };
            captureDevice.addWebcamListener(frameListener);

            return true;
        }
        catch (Exception exception)
        {
            exception.printStackTrace();
            return false;
        }
    }

    /**
     * Errors are logged here rather than thrown, so a failed preview render does not stop the
     * listener from raising the frame.
     */
    private void updatePreview(BufferedImage bufferedImage)
    {
        // Get dimensions.
        int width = bufferedImage.getWidth();
        int height = bufferedImage.getHeight();

        try 
        {
            VideoBuffer buffer = (getIsPreviewMuted()) ? getBlackFrame(width, height) : getVideoBuffer(bufferedImage);
            preview.render(buffer, true, mirrorPreview);

        }
        catch (Exception ex)
        {
            LogDispatcher.error("Could not update preview.", ex);
        }
    }

    private VideoBuffer getBlackFrame(int width, int height)
    {
        return VideoBuffer.createBlack(width, height);
    }


    /**
     * DataBufferByte.getData returns the raster's own array rather than a copy, and that array is
     * handed to a single VideoPlane; a raster not backed by bytes makes the cast throw, and the
     * caller logs the error.
     */
    private VideoBuffer getVideoBuffer(BufferedImage bufferedImage)
    {
        DataBufferByte buffer = (DataBufferByte)bufferedImage.getRaster().getDataBuffer();
        byte[] bufferData = buffer.getData();
        VideoBuffer videoBuffer = new VideoBuffer(
                    bufferedImage.getWidth(),
                    bufferedImage.getHeight(),
                    new VideoPlane(bufferData));
       return videoBuffer;
    }

    /**
     * With no desired device number, the library's default camera is used and device number 0 is
     * recorded. Otherwise the list is walked to the desired position, and that number is recorded
     * and its camera returned. If no position matches, for example a desired 3 with only two
     * cameras, the result is null.
     */
    private Webcam getWebcam()
    {
        if (this.getDesiredDeviceNumber() == null || !this.getDesiredDeviceNumber().hasValue())
        {
            Webcam webcam = Webcam.getDefault();
            this.setDeviceNumber(0);
            return webcam;
        }

        List<Webcam> allWebcams = Webcam.getWebcams();
        int iteration = 0;
        for (Webcam camera : allWebcams)
        {
            if (iteration == this.getDesiredDeviceNumber().getValue())
            {
                this.setDeviceNumber(iteration);
                return camera;
            }
            ++iteration;
        }
        return null;
    }

    /**
     * Steps run in a fixed order: select and configure the device, close it if it is open, wait
     * for its lock, open it, then run the panel. Lock and open failures show a message in the
     * preview and return true; only a failed device selection or an unexpected exception returns
     * false.
     */
    @Override
    public boolean start()
    {
        try
        {
            if (!this.initializeCamera())
            {
                return false;
            }

            LogDispatcher.debug("Checking if camera is open.");
            // An open device is closed first, so the lock wait and the open call below always
            // start from a closed device.
            if (captureDevice.isOpen())
            {
                LogDispatcher.debug("Closing camera.");
                captureDevice.close();
            }

            // At most ten checks 100 ms apart, about one second in total; the loop ends early once
            // the lock is free, and an interrupted sleep simply moves on to the next check.
            int attempts = 10;
            for (int i = 0; i < attempts; i++)
            {
                LogDispatcher.debug("Checking if camera is locked.");
                if (!captureDevice.getLock().isLocked())
                {
                    break;
                }

                LogDispatcher.debug(String.format("Waiting for camera lock to be released (attempt #%d).", (i + 1)));
                try
                {
                    Thread.sleep(100);
                }
                catch (Exception exception)
                {
                }
            }

            // Still locked after the wait, so a waiting image at the desired size names the
            // device, and the method returns without opening it.
            if (captureDevice.getLock().isLocked())
            {
                String message = "'" + this.label + "' is locked.";
                preview.render(ImageUtility.bufferedImageToBuffer(getWaitingImage(
                    new Dimension(this.getDesiredWidth(), this.getDesiredHeight()),
                    message)), false, false);
                LogDispatcher.error(message);
                return true;
            }

            try
            {
                LogDispatcher.debug("Opening camera.");
                captureDevice.open();
            }
            catch (WebcamException webcamException)
            {
                String message = "'" + this.label + "' could not be opened.";
                preview.render(ImageUtility.bufferedImageToBuffer(getWaitingImage(
                    new Dimension(this.getDesiredWidth(), this.getDesiredHeight()),
                    message)), false, false);
                LogDispatcher.error(message, webcamException);
                return true;
            }

            LogDispatcher.debug("Starting camera preview.");
            previewInternal.start();

            LogDispatcher.debug("Camera is ready.");
            return true;
        }
        catch (Exception exception1)
        {
            // A failure while drawing the waiting image is ignored, so the original exception is
            // still logged below.
            try
            {
                preview.render(ImageUtility.bufferedImageToBuffer(getWaitingImage(
                    new Dimension(this.getDesiredWidth(), this.getDesiredHeight()),
                    "Waiting for '" + this.label + "'...")), false, false);
            }
            catch (Exception e)
            {
            }
            LogDispatcher.error("Could not start video capture.", exception1);
            return false;
        }
    }

    /**
     * Halts the panel and closes the device but keeps captureDevice and frameListener, so the next
     * start can detach that listener; errors are only logged.
     */
    @Override
    public void stop()
    {
        try
        {
            if (previewInternal != null)
            {
                previewInternal.stop();
            }
            if (captureDevice != null)
            {
                captureDevice.close();
            }
        }
        catch (Exception exception)
        {
            LogDispatcher.error("Could not stop video capture.", exception);
        }
    }

    @Override
    public void destroy()
    {
       // The preview renderer is released before the library's discovery is stopped.
       preview.destroy();
       // Stops the webcam library's discovery as a whole, not just this provider's device
       // (Webcam.shutdown() is protected in webcam-capture 0.3.12).
       if (Webcam.getDiscoveryServiceRef() != null) Webcam.getDiscoveryServiceRef().stop();
    }

    @Override
    public String getLabel()
    {
        return label;
    }

    @Override
    public Object getPreviewControl()
    {
        return preview;
    }

    /**
     * Names come in Webcam.getWebcams order, the same list that getWebcam walks, so index i names
     * device number i.
     */
    @Override
    public String[] getDeviceNames()
    {
        int iteration = 0;

        List<Webcam> webcams = Webcam.getWebcams();
        String[] deviceNames = new String[webcams.size()];
        for (Webcam webcam : webcams)
        {
            deviceNames[iteration] = webcam.getName();
            ++iteration;
        }
        return deviceNames;
    }

    /**
     * Front and rear both report device 0, so no camera facing is distinguished.
     */
    @Override
    public int getFrontDeviceNumber()
    {
        return 0;
    }

    @Override
    public int getRearDeviceNumber()
    {
        return 0;
    }

    /**
     * Static, so one factory setting applies to every provider; while it is null, getWaitingImage
     * falls back to defaultCreateWaitingImage.
     */
    private static WaitingImageCreator<Dimension, String, BufferedImage> _createWaitingImage;
    public static WaitingImageCreator<Dimension, String, BufferedImage> getCreateWaitingImage()
    {
        return _createWaitingImage;
    }
    public static void setCreateWaitingImage(WaitingImageCreator<Dimension, String, BufferedImage> value)
    {
        _createWaitingImage = value;
    }
    /**
     * A new BGR image starts with all pixels at zero, which gives a black background. The white
     * text's baseline sits at the font size plus 4, so with a 12 pt font it is drawn at x 4, y 16.
     */
    private BufferedImage defaultCreateWaitingImage(Dimension size, String text)
    {
        BufferedImage bufferedImage = new BufferedImage(size.width, size.height, BufferedImage.TYPE_3BYTE_BGR);
        Graphics graphics = bufferedImage.getGraphics();

        graphics.setColor(Color.WHITE);
        graphics.drawString(text, 4, graphics.getFont().getSize() + 4);

        return bufferedImage;
    }
    private BufferedImage getWaitingImage(Dimension size, String text)
    {
        WaitingImageCreator<Dimension, String, BufferedImage> createWaitingImage = getCreateWaitingImage();
        if (createWaitingImage != null)
        {
            return createWaitingImage.invoke(size, text);
        }
        else
        {
            return defaultCreateWaitingImage(size, text);
        }
    }
}
