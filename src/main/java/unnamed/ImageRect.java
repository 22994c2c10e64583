/*
 * Four ints fixed by the constructor: the rectangle's origin in the image and its size. For
 * example, (16, 0, 16, 24) is the 16 by 24 area that starts at x 16.
 */
package unnamed;

/**
 * A rectangle in a model's image.
 */
public final class ImageRect {
    public int originX;
    public int originY;
    public int width;
    public int height;

    public ImageRect(int originX, int originY, int width, int height) {
        this.originX = originX;
        this.originY = originY;
        this.width = width;
        this.height = height;
    }
}
