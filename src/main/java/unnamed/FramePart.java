/*
 * Four public ints set once by the constructor. For example, a transform code of 0x300 is stored
 * as a flip of 3.
 */
package unnamed;

/**
 * One part of a frame: the image rectangle (ImageRect index) drawn at x, y from the anchor,
 * turned by flip (the 0x100 to 0x700 transform codes shifted down by 8).
 */
public final class FramePart {
    public int index;
    public int x;
    public int y;
    public int flip;

    public FramePart(int index, int x, int y, int flip) {
        this.index = index;
        this.x = x;
        this.y = y;
        this.flip = flip;
    }
}
