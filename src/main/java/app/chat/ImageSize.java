/*
 * Immutable width and height pair; derived sizes come back as new objects.
 */
package app.chat;

public class ImageSize {

    private final int width;
    private final int height;

    public ImageSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public ImageSize(int width, int height, int rotation) {
        // Any rotation that is not a multiple of 180 swaps the sides, so (200, 300, 90) stores 300
        // by 200. -90 swaps too, since -90 % 180 is -90.
        if (rotation % 180 == 0) {
            this.width = width;
            this.height = height;
        } else {
            this.width = height;
            this.height = width;
        }
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public ImageSize divide(int division){
        // Integer division truncates, so 301 divided by 2 gives 150. A divisor of zero throws
        // ArithmeticException.
        return new ImageSize(width / division, height / division);
    }

    public ImageSize scale(float ratio){
        return new ImageSize((int)(width * ratio), (int)(height * ratio));
    }

    @Override
    public String toString() {
        return new StringBuilder(9).append(width).append("x").append(height).toString();
    }
}
