package unnamed;

/**
 * The offset of a panel sliding in from the right edge.
 */
public final class ScrollState {
    public int offset;
}
