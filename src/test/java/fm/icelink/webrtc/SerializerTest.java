package fm.icelink.webrtc;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import app.chat.NullableInt;
import org.junit.Test;

public class SerializerTest {
    @Test
    public void localStartArgsRoundTrip() {
        LocalStartArgs args = new LocalStartArgs();
        args.setAudio(true);
        args.setVideo(false);
        args.setVideoWidth(640);
        args.setVideoHeight(480);
        args.setVideoFrameRate(15);
        args.setAudioDeviceNumber(new NullableInt(2));
        args.setDefaultVideoScale(LayoutScale.Cover);
        args.setDefaultVideoPreviewScale(LayoutScale.Stretch);
        args.setDefaultVideoSource(VideoSource.Screen);

        LocalStartArgs parsed = LocalStartArgs.fromJson(args.toJson());
        assertTrue(parsed.getAudio());
        assertFalse(parsed.getVideo());
        assertEquals(640, parsed.getVideoWidth());
        assertEquals(480, parsed.getVideoHeight());
        assertEquals(15, parsed.getVideoFrameRate());
        assertEquals(2, (int) parsed.getAudioDeviceNumber().getValue());
        assertFalse(parsed.getVideoDeviceNumber().hasValue());
        assertEquals(LayoutScale.Cover, parsed.getDefaultVideoScale());
        assertEquals(LayoutScale.Stretch, parsed.getDefaultVideoPreviewScale());
        assertEquals(VideoSource.Screen, parsed.getDefaultVideoSource());
    }

    @Test
    public void failureMessageAndReceivedDataRoundTrip() {
        LocalStartFailureArgs failure = new LocalStartFailureArgs();
        failure.setException(new Exception("no \"camera\""));
        assertEquals("no \"camera\"", LocalStartFailureArgs.fromJson(failure.toJson()).getException().getMessage());

        ReliableDataChannel channel = new ReliableDataChannel(true, "chat", "");
        ReliableDataReceiveArgs received = new ReliableDataReceiveArgs();
        received.setChannel(channel);
        received.setDataString("h\u00e9llo\n");
        received.setDataBytes(new byte[] { 0, 1, (byte) 0xFF });
        ReliableDataReceiveArgs parsed = ReliableDataReceiveArgs.fromJson(received.toJson());
        assertEquals("chat", parsed.getChannel().getLabel());
        assertTrue(parsed.getChannel().getUnordered());
        assertEquals("h\u00e9llo\n", parsed.getDataString());
        assertArrayEquals(new byte[] { 0, 1, (byte) 0xFF }, parsed.getDataBytes());

        DataChannelInfo info = new DataChannelInfo("data");
        DataChannelReceiveArgs message = new DataChannelReceiveArgs();
        message.setChannelInfo(info);
        message.setData("ping");
        DataChannelReceiveArgs parsedMessage = DataChannelReceiveArgs.fromJson(message.toJson());
        assertEquals("data", parsedMessage.getChannelInfo().getLabel());
        assertEquals("ping", parsedMessage.getData());
    }
}
