package fm.icelink.webrtc.applet;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.GridLayout;
import java.awt.image.BufferedImage;
import java.util.Collections;
import java.util.List;

import javax.imageio.ImageIO;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import com.github.sarxos.webcam.Webcam;
import com.github.sarxos.webcam.WebcamDevice;
import com.github.sarxos.webcam.WebcamDriver;

import app.chat.LogLevel;
import fm.icelink.webrtc.LocalStartArgs;
import netscape.javascript.JSObject;

/**
 * Does the part of the browser's Java plug-in, which is gone: puts a CoreApplet and a
 * VideoContainerApplet in a window, hands them a page window that prints what the applets call
 * back, and calls the applets' JavaScript-facing methods the way the page script does: create a
 * local media stream, show its preview in the video container over loopback remoting, start it.
 * The camera is a test webcam driver that paints a moving bar. Needs a display (xvfb-run here).
 * Optional argument: a PNG file to save the video container's window into.
 */
public class AppletExample
{
    /** A page object: eval answers navigator.userAgent, call prints the callback. */
    static class Page extends JSObject
    {
        private final String name;

        Page(String name)
        {
            this.name = name;
        }

        public Object call(String method, Object... args)
        {
            System.out.println("page " + name + "." + method + "(" + (args.length > 0 ? args[0] : "") + ")");
            return null;
        }

        public Object eval(String script)
        {
            return "navigator.userAgent".equals(script) ? "Mozilla/5.0 (X11; Linux) AppletExample" : null;
        }

        public Object getMember(String member) { return null; }
        public void setMember(String member, Object value) { }
        public void removeMember(String member) { }
        public Object getSlot(int index) { return null; }
        public void setSlot(int index, Object value) { }
    }

    /** One test camera, 320x240, whose image is a bar that moves across on each read. */
    public static class TestWebcamDriver implements WebcamDriver, WebcamDevice
    {
        private final Dimension size = new Dimension(320, 240);
        private boolean open;
        private int tick;

        public List<WebcamDevice> getDevices() { return Collections.<WebcamDevice>singletonList(this); }
        public boolean isThreadSafe() { return true; }
        public String getName() { return "Test Camera"; }
        public Dimension[] getResolutions() { return new Dimension[] { size }; }
        public Dimension getResolution() { return size; }
        public void setResolution(Dimension value) { }
        public void open() { open = true; }
        public void close() { open = false; }
        public void dispose() { }
        public boolean isOpen() { return open; }

        public BufferedImage getImage()
        {
            try { Thread.sleep(40); } catch (InterruptedException ex) { }
            // Bytes in red, green, blue order, as webcam drivers hand them (the capture provider
            // flags its preview frames rgb).
            java.awt.image.WritableRaster raster = java.awt.image.Raster.createInterleavedRaster(
                java.awt.image.DataBuffer.TYPE_BYTE, size.width, size.height, size.width * 3, 3, new int[] { 0, 1, 2 }, null);
            java.awt.image.ColorModel model = new java.awt.image.ComponentColorModel(
                java.awt.color.ColorSpace.getInstance(java.awt.color.ColorSpace.CS_sRGB), false, false,
                java.awt.Transparency.OPAQUE, java.awt.image.DataBuffer.TYPE_BYTE);
            BufferedImage image = new BufferedImage(model, raster, false, null);
            Graphics2D g = image.createGraphics();
            g.setColor(Color.DARK_GRAY);
            g.fillRect(0, 0, size.width, size.height);
            g.setColor(Color.ORANGE);
            g.fillRect((tick++ * 8) % size.width, 0, 40, size.height);
            g.dispose();
            return image;
        }
    }

    public static void main(String[] args) throws Exception
    {
        Webcam.setDriver(new TestWebcamDriver());
        BaseApplet.windowProvider = applet -> new Page("window");

        final CoreApplet core = new CoreApplet();
        final VideoContainerApplet video = new VideoContainerApplet();
        final JFrame frame = new JFrame("AppletExample");
        SwingUtilities.invokeAndWait(() -> {
            frame.setLayout(new GridLayout(1, 2));
            frame.add(core);
            frame.add(video);
            frame.setSize(660, 260);
            frame.setVisible(true);
            core.init();
            video.init();
        });

        core.attachLog(LogLevel.Info.getValue(), new Page("log"));
        String localMediaId = core.lms_create(2, 2);
        System.out.println("lms_create -> " + localMediaId);
        video.initialize(core.getRemotingPort());
        // Give the container's remoting connection a moment to register before routing to it.
        Thread.sleep(500);
        core.vrp_setLocalStream(localMediaId, video.getControlId());

        LocalStartArgs start = new LocalStartArgs();
        start.setAudio(false);
        start.setVideo(true);
        start.setVideoWidth(320);
        start.setVideoHeight(240);
        start.setVideoFrameRate(15);
        core.lms_start(localMediaId, start.toJson(), new Page("lms_start"));
        Thread.sleep(3000);

        System.out.println("lms_getVideoIsMuted -> " + core.lms_getVideoIsMuted(localMediaId));
        if (args.length > 0)
        {
            final BufferedImage shot = new BufferedImage(video.getWidth(), video.getHeight(), BufferedImage.TYPE_INT_RGB);
            SwingUtilities.invokeAndWait(() -> {
                Graphics2D g = shot.createGraphics();
                video.paintAll(g);
                g.dispose();
            });
            ImageIO.write(shot, "png", new java.io.File(args[0]));
            System.out.println("saved the video container to " + args[0]);
        }
        core.lms_stop(localMediaId);
        core.lms_destroy(localMediaId);
        video.destroy();
        core.destroy();
        frame.dispose();
        System.exit(0);
    }
}
