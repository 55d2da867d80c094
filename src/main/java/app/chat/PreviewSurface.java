package app.chat;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.view.View;

/**
 * Draws the last rendered 4:2:0 planar frame (read through YuvPlanes), fitted to the view by its
 * RenderConfig and turned by the frame's rotation.
 */
public class PreviewSurface extends View {
    private final RenderConfig renderConfig;
    private Bitmap bitmap;
    private int rotation;
    private YuvPlanes planes;

    public PreviewSurface(Context context, RenderConfig renderConfig) {
        super(context);
        this.renderConfig = renderConfig;
    }

    /**
     * Converts the frame to a bitmap on the calling thread and asks for a redraw.
     */
    public void render(RawVideoFrame frame) {
        if (planes == null || planes.width != frame.getWidth() || planes.height != frame.getHeight()) {
            planes = new YuvPlanes(frame);
        } else {
            planes.fillPlanes(frame);
        }
        int w = planes.width, h = planes.height;
        int[] argb = new int[w * h];
        byte[] y = planes.yBuffer.array(), u = planes.uBuffer.array(), v = planes.vBuffer.array();
        for (int row = 0; row < h; row++) {
            for (int col = 0; col < w; col++) {
                int c = (row / 2) * (w / 2) + col / 2;
                int yy = (y[row * w + col] & 0xff) - 16;
                int uu = (u[c] & 0xff) - 128;
                int vv = (v[c] & 0xff) - 128;
                int r = clamp((298 * yy + 409 * vv + 128) >> 8);
                int g = clamp((298 * yy - 100 * uu - 208 * vv + 128) >> 8);
                int b = clamp((298 * yy + 516 * uu + 128) >> 8);
                argb[row * w + col] = 0xff000000 | (r << 16) | (g << 8) | b;
            }
        }
        Bitmap next = Bitmap.createBitmap(argb, w, h, Bitmap.Config.ARGB_8888);
        synchronized (this) {
            bitmap = next;
            rotation = frame.getRotation();
        }
        postInvalidate();
    }

    private static int clamp(int value) {
        return value < 0 ? 0 : (value > 255 ? 255 : value);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Bitmap frame;
        int degrees;
        synchronized (this) {
            frame = bitmap;
            degrees = rotation;
        }
        if (frame == null || getWidth() == 0 || getHeight() == 0) {
            return;
        }
        boolean turned = degrees % 180 != 0;
        int fw = turned ? frame.getHeight() : frame.getWidth();
        int fh = turned ? frame.getWidth() : frame.getHeight();
        Rect rect = RenderConfig.computeRect(renderConfig, getWidth(), getHeight(), fw, fh);
        Matrix matrix = new Matrix();
        matrix.postTranslate(-frame.getWidth() / 2f, -frame.getHeight() / 2f);
        matrix.postRotate(degrees);
        matrix.postScale((float) rect.width() / fw, (float) rect.height() / fh);
        matrix.postTranslate(rect.exactCenterX(), rect.exactCenterY());
        canvas.drawBitmap(frame, matrix, null);
    }
}
