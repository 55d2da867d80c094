package fm.icelink.webrtc;

import static org.junit.Assert.assertEquals;

import java.awt.Container;

import org.junit.Test;

public class LayoutTest {
    private static void assertFrame(LayoutFrame frame, int x, int y, int width, int height) {
        assertEquals(x, frame.getX());
        assertEquals(y, frame.getY());
        assertEquals(width, frame.getWidth());
        assertEquals(height, frame.getHeight());
    }

    @Test
    public void facetimeFloatsLocalVideoBottomRightOverTheRemote() {
        Layout layout = new LayoutManager(new Container()).getLayout(800, 600, 1);
        assertFrame(layout.getRemoteFrames()[0], 0, 0, 800, 600);
        // 20% of the layout, kept 2.5% from the right and bottom edges.
        assertFrame(layout.getLocalFrame(), 620, 465, 160, 120);
    }

    @Test
    public void inlineTilesLocalAndRemotesInTheSquarestGrid() {
        LayoutPreset preset = new LayoutPreset();
        preset.setMode(LayoutMode.Inline);
        preset.setAlignment(LayoutAlignment.TopLeft);
        preset.setDirection(LayoutDirection.Horizontal);
        Layout layout = new LayoutManager(new Container(), preset).getLayout(800, 600, 3);
        assertFrame(layout.getLocalFrame(), 0, 0, 400, 300);
        LayoutFrame[] remotes = layout.getRemoteFrames();
        assertEquals(3, remotes.length);
        assertFrame(remotes[0], 400, 0, 400, 300);
        assertFrame(remotes[1], 0, 300, 400, 300);
        assertFrame(remotes[2], 400, 300, 400, 300);
    }

    @Test
    public void noRemotesGivesTheLocalVideoTheWholeArea() {
        Layout layout = new LayoutManager(new Container()).getLayout(640, 480, 0);
        assertFrame(layout.getLocalFrame(), 0, 0, 640, 480);
        assertEquals(0, layout.getRemoteFrames().length);
    }
}
