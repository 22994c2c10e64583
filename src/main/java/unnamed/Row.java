/*
 * A plain row record; the cell, menu and slot arrays start null, and cellCount and menuCount are
 * kept apart from the arrays' lengths.
 */
package unnamed;

/**
 * One row of a type 2 or 5 panel: its cells, its menu entries and, for type 5, the codes, label,
 * tooltip and colour of the info column.
 */
public final class Row {
    public int cellCount;
    public RowCell[] cells;
    public int menuCount;
    public MessageSlot[] menuItems;
    public MessageSlot[] slots;
    public int code;
    public int code2;
    public String label;
    public String tooltip;
    public int color;
    public int x;
    public int y;
    public int width;
    public int height;
}
