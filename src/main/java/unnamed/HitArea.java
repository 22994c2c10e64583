/*
 * A resettable area keyed by an entry id; after a reset it has id 0 and all four edges at 0, so it
 * covers no space.
 */
package unnamed;

/**
 * A tappable area of a panel row: the entry id and its left, top, right and bottom edges.
 */
public final class HitArea implements Resettable {
    public int id;
    public int left;
    public int top;
    public int right;
    public int bottom;

    public final void reset() {
        this.id = 0;
        this.left = 0;
        this.top = 0;
        this.right = 0;
        this.bottom = 0;
    }
}
