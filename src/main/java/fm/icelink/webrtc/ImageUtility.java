package fm.icelink.webrtc;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.awt.image.DataBufferByte;

/**
 * Converts between BGR24 video buffers (3 bytes a pixel: blue, green, red) and AWT images.
 */
public class ImageUtility
{
    /**
     * A TYPE_3BYTE_BGR image holding a copy of the buffer's first plane. A plane stride of 0
     * means rows of width * 3 bytes.
     */
    public static BufferedImage bufferToBufferedImage(VideoBuffer buffer)
    {
        int width = buffer.getWidth();
        int height = buffer.getHeight();
        VideoPlane plane = buffer.getPlane();
        int rowLength = width * 3;
        int stride = plane.getStride() > 0 ? plane.getStride() : rowLength;
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_3BYTE_BGR);
        byte[] pixels = ((DataBufferByte)image.getRaster().getDataBuffer()).getData();
        for (int y = 0; y < height; y++)
        {
            System.arraycopy(plane.getData(), plane.getIndex() + y * stride, pixels, y * rowLength, rowLength);
        }
        return image;
    }

    /**
     * A BGR24 buffer of the image's pixels; images of other types are drawn into BGR first.
     */
    public static VideoBuffer bufferedImageToBuffer(BufferedImage image)
    {
        BufferedImage bgr = image;
        if (image.getType() != BufferedImage.TYPE_3BYTE_BGR)
        {
            bgr = new BufferedImage(image.getWidth(), image.getHeight(), BufferedImage.TYPE_3BYTE_BGR);
            Graphics2D graphics = bgr.createGraphics();
            graphics.drawImage(image, 0, 0, null);
            graphics.dispose();
        }
        byte[] pixels = ((DataBufferByte)bgr.getRaster().getDataBuffer()).getData();
        return new VideoBuffer(bgr.getWidth(), bgr.getHeight(), new VideoPlane(pixels.clone(), bgr.getWidth() * 3));
    }
}
