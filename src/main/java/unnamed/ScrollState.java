/*
 * A one-field holder, so screens can share and change one width.
 */
package unnamed;

/**
 * The visible width of a panel sliding in from the right edge.
 */
public final class ScrollState {
    public int width;
}
