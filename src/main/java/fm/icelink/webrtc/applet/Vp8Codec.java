/*
 * Adapts VideoBuffer frames to an encoder and decoder that take parallel per-plane arrays, and
 * uses a Vp8Padep to split encoded frames into RTP packets and to reassemble them. The encoder and
 * decoder are created on the first encode or decode call and released in destroy. processRTCP
 * requests a key frame on picture-loss packets and moves encoder quality down or up by 0.1 after
 * runs of lossy or lossless report blocks. decode skips decoding and asks for a key frame whenever
 * the depacketizer reports broken sequence numbering.
 */
package fm.icelink.webrtc.applet;

import fm.icelink.RTCPPacket;
import fm.icelink.RTCPPliPacket;
import fm.icelink.RTCPReportBlock;
import fm.icelink.RTCPReportPacket;
import fm.icelink.RTPPacket;
import fm.icelink.webrtc.VideoBuffer;
import fm.icelink.webrtc.VideoCodec;
import fm.icelink.webrtc.VideoPlane;
import fm.icelink.webrtc.Vp8Padep;

import java.util.Locale;

import app.chat.LogDispatcher;
import app.chat.Vp8Decoder;
import app.chat.Vp8Encoder;

public class Vp8Codec extends fm.icelink.webrtc.VideoCodec
{
    /**
     * Format codes passed as the last argument to the encoder and decoder; this class uses only
     * FOURCC_RAW and FOURCC_24BG.
     */
    public final static long FOURCC_BGRA = 0x41524742L;
    public final static long FOURCC_ARGB = 0x42475241L;
    public final static long FOURCC_ABGR = 0x52474241L;
    public final static long FOURCC_RGBO = 0x4f424752L;
    public final static long FOURCC_RGBP = 0x50424752L;
    public final static long FOURCC_RGBA = 0x41424752L;
    public final static long FOURCC_24BG = 0x47423432L;
    public final static long FOURCC_NV12 = 0x3231564eL;
    public final static long FOURCC_NV21 = 0x3132564eL;
    public final static long FOURCC_YV12 = 0x32315659L;
    public final static long FOURCC_I420 = 0x30323449L;
    public final static long FOURCC_I422 = 0x32323449L;
    public final static long FOURCC_YUY2 = 0x32595559L;
    public final static long FOURCC_UYVY = 0x56595559L;
    public final static long FOURCC_YV16 = 0x36315659L;
    public final static long FOURCC_R444 = 0x34343452L;
    public final static long FOURCC_RAW = 0x20776172L;

    /**
     * Null before the first encode and after destroy; while it is null, processRTCP ignores all
     * feedback.
     */
    private Vp8Encoder encoder;
    /**
     * Null before the first decode and after destroy, and decoderNeedsKeyFrame returns false while
     * it is.
     */
    private Vp8Decoder decoder;
    /**
     * The same instance serves packetize and depacketize, and decode reads its sequence state, so
     * it must be the one that depacketized the data being decoded.
     */
    private Vp8Padep padep;

    public Vp8Codec()
    {
        this.padep = new Vp8Padep();
    }

    @Override
    public byte[] encode(VideoBuffer buffer)
    {
        if (encoder == null)
        {
            encoder = new Vp8Encoder();
        }

        // Element i of each parallel array holds plane i's data reference, stride, start index and
        // length, so a single-plane buffer yields one-element arrays.
        VideoPlane[] videoPlanes = buffer.getPlanes();
        byte[][] axisData = new byte[videoPlanes.length][];
        int[] axisStrides = new int[videoPlanes.length];
        int[] axisIndexes = new int[videoPlanes.length];
        int[] axisLengths = new int[videoPlanes.length];
        for (int i = 0; i < videoPlanes.length; i++)
        {
            VideoPlane videoPlane = videoPlanes[i];
            axisData[i] = videoPlane.getData();
            axisStrides[i] = videoPlane.getStride();
            axisIndexes[i] = videoPlane.getIndex();
            axisLengths[i] = videoPlane.getLength();
        }

        return encoder.encode(
            buffer.getWidth(),
            buffer.getHeight(),
            buffer.getRotate(),
            axisData,
            axisStrides,
            axisIndexes,
            axisLengths,
            FOURCC_RAW);
    }

    @Override
    public VideoBuffer decode(byte[] encodedData)
    {
        if (decoder == null)
        {
            decoder = new Vp8Decoder();
        }

        // After a sequence gap the frame is not decoded, and the decoder is flagged to need a key
        // frame, because frames that follow a loss depend on data that never arrived.
        if (this.padep.getSequenceNumberingViolated())
        {
            decoder.setNeedsKeyFrame(true);
            return null;
        }

        // One-element arrays serve as out parameters; the plane arrays have room for four planes,
        // and numberOfPlanes reports how many of them the decoder filled.
        int[] width = new int[1];
        int[] height = new int[1];
        int[] numberOfPlanes = new int[1];
        byte[][] axisData = new byte[4][];
        int[] axisIndexes = new int[4];
        int[] axisStrides = new int[4];
        int[] axisLengths = new int[4];

        if (!decoder.decode(
            encodedData,
            width,
            height,
            numberOfPlanes,
            axisData,
            axisStrides,
            axisIndexes,
            axisLengths,
            FOURCC_24BG))
        {
            // A false result from the decoder means no frame was produced, so null is returned.
            return null;
        }

        VideoPlane[] videoPlanes = new VideoPlane[numberOfPlanes[0]];
        for (int i = 0; i < videoPlanes.length; i++)
        {
            videoPlanes[i] = new VideoPlane(axisData[i], axisStrides[i], axisIndexes[i], axisLengths[i]);
        }
        
        try
        {
            return new VideoBuffer(
                width[0],
                height[0],
                videoPlanes);
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
            return null;
        }
    }

    @Override
    public boolean decoderNeedsKeyFrame()
    {
        if (decoder == null)
        {
            return false;
        }
        return decoder.needsKeyFrame();
    }

    @Override
    public RTPPacket[] packetize(byte[] payloadData)
    {
        return padep.packetize(payloadData, this.getClockRate());
    }

    @Override
    public byte[] depacketize(RTPPacket rtpPacket)
    {
        return padep.depacketize(rtpPacket);
    }

    /**
     * Counts of consecutive lossy and lossless report blocks; each type resets the other's count,
     * so only an unbroken run changes quality.
     */
    private int lossyCount;
    private int losslessCount;

    @Override
    public void processRTCP(RTCPPacket[] rtcpPackets)
    {
        if (encoder == null)
        {
            return;
        }

        for (int i = 0; i < rtcpPackets.length; i++)
        {
            RTCPPacket rtcpPacket = rtcpPackets[i];
            if (rtcpPacket instanceof RTCPPliPacket)
            {
                encoder.requestKeyFrame(true);
            }
            else if (rtcpPacket instanceof RTCPReportPacket)
            {
                RTCPReportPacket reportPacket = (RTCPReportPacket)rtcpPacket;
                for (RTCPReportBlock reportBlock : reportPacket.getReportBlocks())
                {
                    // The loss fraction is multiplied by 100 for the log, so a value of 0.05
                    // prints as 5%.
                    LogDispatcher.info(String.format(Locale.getDefault(), "VP8 report: %d%% packet loss (%d cumulative packets lost)", (int)(reportBlock.getPercentLost() * 100), reportBlock.getCumulativeNumberOfPacketsLost()));

                    if (reportBlock.getPercentLost() > 0)
                    {
                        losslessCount = 0;
                        lossyCount++;
                        // The sixth lossy block in a row lowers quality by 0.1, floored at 0.0,
                        // and restarts the count, so starting from 0.8 six lossy blocks give 0.7.
                        // A lossless run raises quality the same way, capped at 1.0.
                        if (lossyCount > 5 && encoder.getQuality() > 0.0)
                        {
                            lossyCount = 0;
                            double newQuality = Math.max(0.0, encoder.getQuality() - 0.1);
                            encoder.setQuality(newQuality);
                            LogDispatcher.info(String.format(Locale.getDefault(), "Decreasing VP8 encoder quality to %d%%.", (int)(encoder.getQuality() * 100)));
                        }
                    }
                    else
                    {
                        lossyCount = 0;
                        losslessCount++;
                        if (losslessCount > 5 && encoder.getQuality() < 1.0)
                        {
                            losslessCount = 0;
                            double newQuality = Math.min(1.0, encoder.getQuality() + 0.1);
                            encoder.setQuality(newQuality);
                            LogDispatcher.info(String.format(Locale.getDefault(), "Increasing VP8 encoder quality to %d%%.", (int)(encoder.getQuality() * 100)));
                        }
                    }
                }
            }
        }
    }

    @Override
    public void destroy()
    {
        // Both objects are disposed and cleared, so a later encode or decode creates fresh ones.
        if (encoder != null)
        {
            encoder.dispose();
            encoder = null;
        }
        if (decoder != null)
        {
            decoder.dispose();
            decoder = null;
        }
    }
}
