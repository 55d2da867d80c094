package fm.icelink.webrtc;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.awt.image.DataBufferByte;

import javax.swing.JPanel;

/**
 * Swing panel that draws the last rendered BGR24 frame, fitted to the panel by its LayoutScale
 * and optionally mirrored.
 */
public class PanelVideoRenderer
{
    private final LayoutScale scale;
    private volatile boolean mirror;
    private volatile BufferedImage image;

    private final JPanel panel = new JPanel()
    {
        @Override
        protected void paintComponent(Graphics g)
        {
            super.paintComponent(g);
            BufferedImage frame = image;
            if (frame == null)
            {
                return;
            }
            int pw = getWidth(), ph = getHeight();
            int fw = frame.getWidth(), fh = frame.getHeight();
            int w = pw, h = ph;
            if (scale != LayoutScale.Stretch)
            {
                double sx = (double)pw / fw, sy = (double)ph / fh;
                double s = (scale == LayoutScale.Cover) ? Math.max(sx, sy) : Math.min(sx, sy);
                w = (int)Math.round(fw * s);
                h = (int)Math.round(fh * s);
            }
            int x = (pw - w) / 2, y = (ph - h) / 2;
            if (mirror)
            {
                g.drawImage(frame, x + w, y, -w, h, null);
            }
            else
            {
                g.drawImage(frame, x, y, w, h, null);
            }
        }
    };

    public PanelVideoRenderer(LayoutScale scale)
    {
        this.scale = scale;
        panel.setBackground(Color.BLACK);
    }

    public Object getControl()
    {
        return panel;
    }

    public boolean getMirror()
    {
        return mirror;
    }

    public void setMirror(boolean value)
    {
        mirror = value;
    }

    /**
     * Keeps a copy of the frame and repaints. With rgb true the plane holds red, green, blue
     * (rather than blue, green, red) for each pixel.
     */
    public void render(VideoBuffer buffer, boolean rgb)
    {
        BufferedImage frame = ImageUtility.bufferToBufferedImage(buffer);
        if (rgb)
        {
            byte[] pixels = ((DataBufferByte)frame.getRaster().getDataBuffer()).getData();
            for (int i = 0; i + 2 < pixels.length; i += 3)
            {
                byte b = pixels[i];
                pixels[i] = pixels[i + 2];
                pixels[i + 2] = b;
            }
        }
        image = frame;
        panel.repaint();
    }

    /** The last frame rendered, or null. */
    public BufferedImage getImage()
    {
        return image;
    }
}
