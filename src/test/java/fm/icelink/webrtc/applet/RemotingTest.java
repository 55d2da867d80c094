package fm.icelink.webrtc.applet;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import fm.icelink.webrtc.LayoutScale;
import fm.icelink.webrtc.VideoBuffer;
import fm.icelink.webrtc.VideoPlane;
import fm.icelink.webrtc.VideoRenderInitializeArgs;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import org.junit.Test;

/**
 * The applet's loopback remoting: a render provider on the server side queues its initialize
 * until its route is set, then sends frames to the client registered on that route.
 */
public class RemotingTest {
    @Test
    public void renderProviderReachesTheClientOnItsRoute() throws Exception {
        RemotingServer server = new RemotingServer();
        assertTrue(server.open());
        RemotingClient client = new RemotingClient();
        final ArrayBlockingQueue<RemotingMessage> received = new ArrayBlockingQueue<RemotingMessage>(8);
        try {
            RemotingVideoRenderProvider provider = new RemotingVideoRenderProvider(server, true, LayoutScale.Cover);
            provider.initialize(new VideoRenderInitializeArgs());

            final CountDownLatch registered = new CountDownLatch(1);
            server.receive("video1", new RemotingServer.Callback() {
                public void process(RemotingMessage message) { registered.countDown(); }
            });
            assertTrue(client.connect(server.getLocalPort(), "video1", new RemotingClient.Callback() {
                public void process(RemotingMessage message) { received.offer(message); }
            }));
            assertFalse(client.connect(server.getLocalPort(), "video2", null));
            assertTrue(client.send("video1", new RemotingMessage(RemotingMessage.TYPE_TOGGLEAUDIOMUTE)));
            assertTrue(registered.await(5, TimeUnit.SECONDS));
            assertFalse(server.send("nobody", new RemotingMessage(RemotingMessage.TYPE_IMAGE)));

            provider.setRouteId("video1");
            RemotingMessage init = received.poll(5, TimeUnit.SECONDS);
            assertEquals(RemotingMessage.TYPE_INITIALIZE, init.type);
            assertEquals(LayoutScale.Cover.getAssignedValue(), init.scale);

            // A frame of several planes can't be described by one message and is dropped.
            provider.render(new VideoBuffer(4, 4, new VideoPlane[] { new VideoPlane(new byte[16], 4), new VideoPlane(new byte[16], 4) }));
            byte[] pixels = { 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12 };
            VideoBuffer frame = new VideoBuffer(2, 2, new VideoPlane(pixels, 6));
            frame.setRotate(90);
            provider.render(frame, true, true);
            RemotingMessage image = received.poll(5, TimeUnit.SECONDS);
            assertNotNull(image);
            assertEquals(RemotingMessage.TYPE_IMAGE, image.type);
            assertEquals(2, image.width);
            assertEquals(90, image.rotate);
            assertEquals(6, image.planeStride);
            assertTrue(image.rgb && image.mirror);
            assertArrayEquals(pixels, java.util.Arrays.copyOfRange(image.planeData, image.planeIndex, image.planeIndex + image.planeLength));
        } finally {
            client.disconnect();
            server.close();
        }
    }
}
