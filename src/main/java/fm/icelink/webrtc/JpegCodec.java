/*
 * Video codec that compresses each frame as a standalone JPEG and leaves RTP fragmentation to
 * JpegPadep. On Android it compresses the NV21 plane through YuvImage and decodes with
 * BitmapFactory into ARGB_8888 pixels. On other platforms it goes through ImageUtility and
 * ImageIO. Encode and decode both log errors and return null instead of throwing.
 */
package fm.icelink.webrtc;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.graphics.YuvImage;

import fm.icelink.RTCPPacket;
import fm.icelink.RTPPacket;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;

import javax.imageio.ImageIO;

import app.chat.LogDispatcher;

public class JpegCodec extends VideoCodec {
    private JpegPadep padep = null;

    public JpegCodec() {
        padep = new JpegPadep();
    }

    @Override
    public byte[] encode(VideoBuffer videoBuffer) {
        try {
            if (Platform.isAndroid()) {
                // The plane bytes are read as NV21, the camera's preview format, at the buffer's
                // width and height, and compressed at quality 50.
                YuvImage yuv = new YuvImage(videoBuffer.getPlane().getData(), ImageFormat.NV21, videoBuffer.getWidth(), videoBuffer.getHeight(), null);
                ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
                yuv.compressToJpeg(new Rect(0, 0, videoBuffer.getWidth(), videoBuffer.getHeight()), 50, outputStream);
                byte[] bytes = outputStream.toByteArray();
                outputStream.close();
                return bytes;
            }
            else {
                BufferedImage bufferedImage = ImageUtility.bufferToBufferedImage(videoBuffer);
                ByteArrayOutputStream outBuffer = new ByteArrayOutputStream();
                // ImageIO writes at its default JPEG quality, unlike the fixed quality used on
                // Android.
                ImageIO.write(bufferedImage, "jpg", outBuffer);
                outBuffer.flush();
                byte[] bytes = outBuffer.toByteArray();
                outBuffer.close();
                return bytes;
            }
        }
        catch (Exception e) {
            LogDispatcher.error("Could not encode frame.", e);
            return null;
        }
    }

    @Override
    public VideoBuffer decode(byte[] data) {
        try {
            if (Platform.isAndroid()) {
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                options.inDither = false;
                // BitmapFactory returns null for data it cannot decode; the next line then throws,
                // and the catch turns that into a null result.
                Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, options);
                // The buffer holds rowBytes times height bytes; for ARGB_8888 that is 4 bytes per
                // pixel, so a 320-wide bitmap has 1280 row bytes.
                ByteBuffer buffer = ByteBuffer.allocate(bitmap.getRowBytes() * bitmap.getHeight());
                bitmap.copyPixelsToBuffer(buffer);
                return new VideoBuffer(bitmap.getWidth(), bitmap.getHeight(), new VideoPlane(buffer.array()));
            }
            else {
                return ImageUtility.bufferedImageToBuffer(ImageIO.read(new ByteArrayInputStream(data)));
            }
        }
        catch (Exception e) {
            LogDispatcher.error("Could not decode frame.", e);
            return null;
        }
    }

    @Override
    public boolean decoderNeedsKeyFrame() {
        // Each frame is a complete JPEG on its own, so any frame can be decoded without an earlier
        // one.
        return false;
    }

    @Override
    public RTPPacket[] packetize(byte[] data) {
        // Fragments carry timestamps based on the codec's clock rate.
        return padep.packetize(data, getClockRate());
    }

    @Override
    public byte[] depacketize(RTPPacket packet) {
        return padep.depacketize(packet);
    }

    public String getName() {
        return "JPEG";
    }

    @Override
    public void processRTCP(RTCPPacket[] incomingPackets) {
    }

    @Override
    public void destroy() {
    }
}
