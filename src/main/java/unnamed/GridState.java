/*
 * Holds the grid's animation and cursor state. slots is taken from GameScreen.secondaryPanel.items
 * when the object is built, so it shares that array.
 */
package unnamed;

/**
 * The 3x3 overlay grid shown over the map; offset is how far it has slid in, height how far its
 * frame has grown, mode 0 while it opens and 1 once it stands, cursor the chosen cell.
 */
public final class GridState {
    public boolean active;
    public int offset;
    public int mode;
    public int height;
    public int cursor;
    public MessageSlot[] slots = GameScreen.secondaryPanel.items;
}
