/*
 * Opens an Android camera and tunes its preview size, frame-rate range and focus mode to the
 * requested settings. PreviewFrameCallback throttles preview frames to frameIntervalMs and hands
 * the newest one to a FrameWorker thread through latestFrame under frameLock. An orientation
 * listener and a view-attach listener keep the display rotation and the renderer's camera in step.
 * Set the frame rate and call attachListener before openCamera, because openCamera logs through
 * the listener and frame throttling uses the interval computed there. releaseCamera undoes
 * openCamera and waits for the capture thread to finish.
 */
package app.chat;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.hardware.SensorManager;
import android.view.Display;
import android.view.OrientationEventListener;
import android.view.Surface;
import android.view.TextureView;
import android.view.WindowManager;

import java.util.List;
import java.util.Locale;

public class CameraController {
    private boolean previewing;
    private boolean muted;
    private int preferredCameraId;
    private int width;
    private int height;
    private int frameRate;
    private String cameraDescription;
    private Thread captureThread;
    private int cameraId;
    private OrientationEventListener orientationListener;

    Display display;
    Camera camera = null;
    /**
     * Minimum spacing between accepted preview frames, 1000 divided by the frame rate; 25 fps
     * gives 40 ms.
     */
    float frameIntervalMs = 0;
    /**
     * Time of the last accepted frame on the elapsed-realtime clock; -1 means none yet, so the
     * first frame always passes.
     */
    long lastFrameTimeMs = -1;
    /**
     * capturing tells the capture thread to keep running. captureFinished stays false from
     * startRenderThread until it is set true again, and stopRenderThread polls it.
     */
    boolean capturing = false;
    boolean captureFinished = true;
    /**
     * Monitor guarding latestFrame; the preview callback stores each accepted frame and notifies
     * it while holding the lock.
     */
    Object frameLock = new Object();
    byte[] latestFrame = null;
    CapturedBufferListener listener;
    PreviewRenderer renderer = null;
    /**
     * Sensor-to-display rotation in degrees from the last updateDisplayRotation, before the
     * front-camera mirror compensation is applied.
     */
    int rotationDegrees = 0;
    /**
     * Last display rotation handled; -1 forces the next updateDisplayRotation call to recompute.
     */
    private int lastRotation = -1;

    // Opens the device camera, configures its preview and hands preview frames
    // to a capture thread.

    public CameraController(Context context, RenderConfig config, TextureView previewTarget) throws Exception {
        if (context != null) {
            // The permission check runs before any listener or renderer is created, so a failure
            // leaves nothing half set up.
            if (context.checkCallingOrSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                throw new Exception("Video capture permission has not been granted. Please add android.permission.CAMERA to your application manifest.");
            }
        }

        // Hands the current camera back to the renderer whenever the preview view is attached to a
        // window again.
        previewTarget.addOnAttachStateChangeListener(new ViewAttachListener(this));

        renderer = new PreviewRenderer(context.getApplicationContext(), config, previewTarget);
        display = ((WindowManager) context.getApplicationContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        // cameraId is still 0 here, so this first rotation is computed against camera 0;
        // openCamera recomputes it for the chosen camera.
        updateDisplayRotation(display);
        // Created here but enabled only in attachListener.
        orientationListener = new OrientationListener(this, context.getApplicationContext(), SensorManager.SENSOR_DELAY_NORMAL);
    }

    public Camera getCamera() {
        return camera;
    }

    public boolean isPreviewing() {
        return previewing;
    }

    public boolean isMuted() {
        return muted;
    }

    public int getPreferredCameraId() {
        return preferredCameraId;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public int getFrameRate() {
        return frameRate;
    }

    public void setPreviewing(boolean value) {
        previewing = value;
    }

    public void setMuted(boolean value) {
        // The flag is stored even without a renderer; a renderer failure is reported through the
        // listener instead of being thrown.
        muted = value;

        if (renderer != null) {
            try {
                renderer.setMuted(value);
            } catch (Exception e) {
                listener.onErrorMessageLogged(String.format(Locale.getDefault(), "Could not mute or unmute preview. %s", e.getMessage()));
            }
        }
    }

    public void setPreferredCameraId(int value) {
        preferredCameraId = value;
    }

    public void setWidth(int value) {
        width = value;
    }

    public void setHeight(int value) {
        height = value;
    }

    public void setFrameRate(int value) {
        frameRate = value;
    }

    public int getCameraId() {
        return cameraId;
    }

    public String[] getCameraNames() {
        // Returns one label per camera id, so names[i] describes camera i.
        int numberOfCameras = android.hardware.Camera.getNumberOfCameras();

        String[] names = new String[numberOfCameras];
        Camera.CameraInfo cameraInfo = new Camera.CameraInfo();

        for (int i = 0; i < numberOfCameras; i++) {
            android.hardware.Camera.getCameraInfo(i, cameraInfo);

            if (cameraInfo.facing == android.hardware.Camera.CameraInfo.CAMERA_FACING_BACK) {
                names[i] = "Rear Camera";
            } else if (cameraInfo.facing == android.hardware.Camera.CameraInfo.CAMERA_FACING_FRONT) {
                names[i] = "Front Camera";
            } else {
                names[i] = "Camera";
            }
        }

        return names;
    }

    public String getCameraDescription() {
        return cameraDescription;
    }

    public Object getPreviewSurface() {
        return renderer.getPreviewSurface();
    }

    public int findFrontCameraId() {
        // Search for the front facing camera
        int numberOfCameras = android.hardware.Camera.getNumberOfCameras();
        Camera.CameraInfo cameraInfo = new Camera.CameraInfo();

        for (int i = 0; i < numberOfCameras; i++) {
            android.hardware.Camera.getCameraInfo(i, cameraInfo);

            if (cameraInfo.facing == android.hardware.Camera.CameraInfo.CAMERA_FACING_FRONT) {
                return i;
            }
        }

        // Falls back to 0 when there is no front camera, which cannot be told apart from a front
        // camera at index 0.
        return 0;
    }

    public int findBackCameraId() {
        // Search for the back facing camera
        int numberOfCameras = android.hardware.Camera.getNumberOfCameras();
        Camera.CameraInfo cameraInfo = new Camera.CameraInfo();

        for (int i = 0; i < numberOfCameras; i++) {
            android.hardware.Camera.getCameraInfo(i, cameraInfo);

            if (cameraInfo.facing == android.hardware.Camera.CameraInfo.CAMERA_FACING_BACK) {
                return i;
            }
        }

        // Same fallback to 0 when there is no back camera.
        return 0;
    }

    public void attachListener(CapturedBufferListener listener) {
        this.listener = listener;
        // Reads the current frame rate, so setFrameRate must come before this call; 30 fps gives
        // about 33.3 ms.
        frameIntervalMs = 1000.0f / getFrameRate();

        // Orientation tracking runs from here until stopOrientationTracking.
        if (orientationListener.canDetectOrientation()) {
            orientationListener.enable();
        } else {
            listener.onErrorMessageLogged("Orientation event listener cannot detect orientation changes!");
        }
    }

    public void stopOrientationTracking() {
        if (orientationListener != null) {
            orientationListener.disable();
        }
    }

    public boolean openCamera() {
        // Select the preferred camera, or the front-facing one.
        int whichCamera = findPreferredCameraId();

        if (whichCamera == -1) {
            return false;
        }

        // The capture thread is started, with capturing set, before the camera opens and frames
        // can arrive.
        startRenderThread();
        cameraId = whichCamera;

        // Open the camera selected above
        camera = Camera.open(whichCamera);
        Camera.Parameters parameters = camera.getParameters();

        // Use NV21 (YUV) preview frames
        parameters.setPreviewFormat(ImageFormat.NV21);

        // Find the preview size closest to the requested width and height
        Camera.Size bestSize = null;
        int widthHeight = -1;

        List<Camera.Size> allSizes = parameters.getSupportedPreviewSizes();
        for (Camera.Size size : allSizes) {
            // Scores each size by the sum of its width and height differences and keeps the
            // earlier size on ties. For 640x480, 640x360 scores 120 and 800x600 scores 280, so
            // 640x360 wins.
            int newWidthHeight = Math.abs(size.width - getWidth()) + Math.abs(size.height - getHeight());
            if (widthHeight == -1 || newWidthHeight < widthHeight) {
                bestSize = size;
                widthHeight = newWidthHeight;
            }
        }

        // A size is applied only if the camera reported at least one; otherwise the camera's
        // default stays.
        if (bestSize != null) {
            listener.onInfoMessageLogged(String.format(Locale.getDefault(), "Setting camera preview size - %dx%d", bestSize.width, bestSize.height));
            parameters.setPreviewSize(bestSize.width, bestSize.height);
        }

        // Choose the FPS range closest to the requested frame rate
        int[] bestFpsRange = null;
        int bestFpsDifference = -1;
        int[] currentRange;
        int fpsDifference;

        List<int[]> allRanges = parameters.getSupportedPreviewFpsRange();

        for (Object r : allRanges) {
            currentRange = (int[]) r;
            // Ranges are in thousandths of a frame per second, hence the * 1000. For 30 fps,
            // [15000, 30000] scores 15000 and [30000, 30000] scores 0.
            fpsDifference = Math.abs(currentRange[0] - getFrameRate() * 1000) + Math.abs(currentRange[1] - getFrameRate() * 1000);

            if (bestFpsDifference == -1 || fpsDifference < bestFpsDifference) {
                bestFpsRange = currentRange;
                bestFpsDifference = fpsDifference;
            }
        }

        if (bestFpsRange != null) {
            // The log divides the range back to whole frames per second.
            listener.onInfoMessageLogged(String.format(Locale.getDefault(), "Setting camera FPS range - min %d, max %d",
                    (int) (bestFpsRange[0] / 1000.0f),
                    (int) (bestFpsRange[1] / 1000.0f)));
            parameters.setPreviewFpsRange(bestFpsRange[0], bestFpsRange[1]);
        }

        String bestFocusMode = null;

        // Use continuous video focus if it is supported
        List<String> availableFocusModes = parameters.getSupportedFocusModes();
        for (String value : availableFocusModes) {
            if (value.equals(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)) {
                bestFocusMode = value;
            }
        }

        // Otherwise the camera's current focus mode is left unchanged.
        if (bestFocusMode != null) {
            listener.onInfoMessageLogged(String.format(Locale.getDefault(), "Setting camera focus mode - %s", bestFocusMode));
            parameters.setFocusMode(bestFocusMode);
        }

        // All chosen parameters go to the camera in one setParameters call, before the preview
        // callback is registered.
        camera.setParameters(parameters);
        camera.setPreviewCallback(new PreviewFrameCallback(this));

        cameraDescription = camera.toString();
        renderer.setCamera(camera);
        // cameraId may have changed, so lastRotation is cleared. This stops updateDisplayRotation
        // from returning early and makes it apply the orientation to the newly opened camera.
        lastRotation = -1;
        updateDisplayRotation(display);

        return true;
    }

    public void releaseCamera() {
        // The renderer drops the camera before it is released.
        renderer.setCamera((Camera) null);

        if (camera != null) {
            // Stop preview callbacks and release the camera so some other application can use it.
            camera.setPreviewCallback(null);
            camera.release();
            camera = null;
        }

        // Stop the capture rendering thread and wait for it to stop
        stopRenderThread();
    }

    public boolean updateDisplayRotation(Display display) {
        int rotation = display.getRotation();
        // Returns false without touching the camera or renderer when the rotation has not changed
        // since the last call.
        if (rotation == lastRotation) {
            return false;
        }

        lastRotation = rotation;

        Camera.CameraInfo info = new Camera.CameraInfo();
        // Uses the stored cameraId, so the result reflects whichever camera openCamera last chose.
        Camera.getCameraInfo(cameraId, info);

        int degrees = 0;

        switch (rotation) {
            case Surface.ROTATION_0:
                degrees = 0;
                break;

            case Surface.ROTATION_90:
                degrees = 90;
                break;

            case Surface.ROTATION_180:
                degrees = 180;
                break;

            case Surface.ROTATION_270:
                degrees = 270;
                break;
        }

        int result;

        // Front camera: sensor orientation 270 with the display at 0 gives rotationDegrees 270 and
        // a mirrored result of (360 - 270) % 360 = 90.
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            rotationDegrees = (info.orientation + degrees) % 360;
            result = (360 - rotationDegrees) % 360;  // compensate the mirror
        } else { // back-facing
            // Back camera: adding 360 keeps the value non-negative; orientation 90 with the
            // display at 180 gives (90 - 180 + 360) % 360 = 270.
            rotationDegrees = (info.orientation - degrees + 360) % 360;
            result = rotationDegrees;
        }

        // Each target is updated only if present, so a rotation change before openCamera reaches
        // only the renderer.
        if (camera != null) {
            camera.setDisplayOrientation(result);
        }

        if (renderer != null) {
            renderer.setDisplayOrientation(result);
        }

        return true;
    }

    private void startRenderThread() {
        // The flags are set before start so the new thread sees capturing as true and
        // stopRenderThread waits for it.
        capturing = true;
        captureFinished = false;

        int width = getWidth();
        int height = getHeight();

        // The thread gets the requested width and height, not the preview size the camera actually
        // chose.
        captureThread = new FrameWorker(this, width, height);
        captureThread.start();
    }

    private int findPreferredCameraId() {
        int numberOfCameras = android.hardware.Camera.getNumberOfCameras();
        Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
        int whichCamera = 0;

        // A preferred id is used only if it is below the camera count; any other non-negative id
        // falls back to camera 0.
        if (getPreferredCameraId() != -1) {
            for (int i = 0; i < numberOfCameras; i++) {
                if (i == getPreferredCameraId()) {
                    whichCamera = i;
                    break;
                }
            }
        } else {
            // Without a preferred camera, select the front-facing camera.
            for (int i = 0; i < numberOfCameras; i++) {
                android.hardware.Camera.getCameraInfo(i, cameraInfo);

                if (cameraInfo.facing == android.hardware.Camera.CameraInfo.CAMERA_FACING_FRONT) {
                    whichCamera = i;
                    break;
                }
            }
        }

        // Stays 0 when the preferred id is out of range or no front camera is found.
        return whichCamera;
    }

    private void stopRenderThread() {
        capturing = false;
        // Notifies frameLock every 10 ms so a thread waiting on it wakes and sees capturing false;
        // the loop ends once captureFinished becomes true.
        while (!captureFinished) {
            synchronized (frameLock) {
                frameLock.notify();
            }

            try {
                Thread.sleep(10);
            } catch (Exception ignored) {
            }
        }
    }
}
