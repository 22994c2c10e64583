/*
 * A plain holder with no methods; payload is typed Object, so any image type fits.
 */
package unnamed;

/**
 * A cache entry of HudRenderer's image cache: the image id, its use count and the image.
 */
public final class ObjectSlot {
    public int id;
    public int uses;
    public Object payload;
}
