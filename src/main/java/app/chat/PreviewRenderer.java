package app.chat;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.view.TextureView;

/**
 * Shows the camera's own preview in a TextureView: the camera given by setCamera previews into
 * the view's surface texture once it is available. Muting or blanking hides the view.
 */
public class PreviewRenderer implements TextureView.SurfaceTextureListener {
    private final TextureView view;
    private final RenderConfig config;
    private Camera camera;
    private boolean muted;
    private boolean blank;
    private int displayOrientation;

    public PreviewRenderer(Context context, RenderConfig config, TextureView view) {
        this.view = view;
        this.config = config;
        view.setSurfaceTextureListener(this);
    }

    /**
     * Starts the camera's preview into the view, or, with null, stops the current camera's.
     */
    public synchronized void setCamera(Camera value) {
        if (camera != null && camera != value) {
            camera.stopPreview();
        }
        camera = value;
        startPreview(view.getSurfaceTexture());
    }

    private synchronized void startPreview(SurfaceTexture texture) {
        if (camera == null || texture == null) {
            return;
        }
        try {
            camera.setPreviewTexture(texture);
            camera.setDisplayOrientation(displayOrientation);
            camera.startPreview();
        } catch (Exception ex) {
            android.util.Log.e("PreviewRenderer", "Could not start camera preview.", ex);
        }
    }

    public void setDisplayOrientation(int degrees) {
        displayOrientation = degrees;
    }

    public void setMuted(boolean value) {
        muted = value;
        updateVisibility();
    }

    public void setBlank(boolean value) {
        if (blank != value) {
            blank = value;
            updateVisibility();
        }
    }

    private void updateVisibility() {
        final float alpha = (muted || blank) ? 0f : 1f;
        view.post(new Runnable() {
            public void run() {
                view.setAlpha(alpha);
            }
        });
    }

    public Object getPreviewSurface() {
        return view;
    }

    public RenderConfig getRenderConfig() {
        return config;
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture texture, int width, int height) {
        startPreview(texture);
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture texture, int width, int height) {
    }

    @Override
    public synchronized boolean onSurfaceTextureDestroyed(SurfaceTexture texture) {
        // The view releases the texture, so the preview restarts when a new one is available.
        if (camera != null) {
            camera.stopPreview();
        }
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture texture) {
    }
}
