package unnamed;

/**
 * A map animation: its frames.
 */
public final class ZoneGroup {
    public int frameCount;
    public ZoneCell[] frames;
}
