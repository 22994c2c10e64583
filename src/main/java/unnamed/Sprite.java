/*
 * pixels is typed Object, so any platform image type fits.
 */
package unnamed;

/**
 * An image with its size; map bitmaps also keep the file path they are loaded from.
 */
public final class Sprite {
    public Object pixels;
    public int width;
    public int height;
    public String path;
}
