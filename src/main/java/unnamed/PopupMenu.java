/*
 * Holds the popup menu's mode, place, size, selection and scroll; items starts null, as nothing
 * here creates it.
 */
package unnamed;

/**
 * The popup menu: mode 0 closed, 1 opening, 2 open and taking input. Rows are 17 px tall and
 * each item's action is the command it sends.
 */
public final class PopupMenu {
    public int mode;
    public int x;
    public int y;
    public int height;
    public int count;
    public int selected;
    public int actionPending;
    public int scroll;
    public MessageSlot[] items;
}
