/*
 * A six-int command record that its owners keep for their whole life and clear through reset
 * rather than replacing.
 */
package unnamed;

/**
 * A command record: its id, a y, width and height, and row and column counts; reset zeroes all six fields.
 */
public final class Action implements Resettable {
    public int id;
    public int y;
    public int width;
    public int height;
    public int rowCount;
    public int colCount;

    /**
     * Called from the owner's own reset, as AttributePage.reset does, so the nested record is
     * emptied in place.
     */
    public final void reset() {
        this.id = 0;
        this.y = 0;
        this.width = 0;
        this.height = 0;
        this.rowCount = 0;
        this.colCount = 0;
    }
}
