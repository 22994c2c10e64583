package unnamed;

/**
 * One frame of a map animation: the modules drawn in it.
 */
public final class ZoneCell {
    public int itemCount;
    public ZoneItem[] items;
}
