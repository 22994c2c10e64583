/*
 * A mutable holder with fixed room for 50 MessageSlot entries, plus counters and layout values.
 */
package unnamed;

/**
 * A list of up to 50 command entries: records 80 (primaryPanel) and 85 (secondaryPanel). Each
 * MessageSlot holds an entry's id (index), text (label), count, group (kind) and command
 * (action).
 */
public final class PanelState {
    /**
     * The array is built once with the object and is not resized here.
     */
    public MessageSlot[] items = MessageSlot.createArray(50);
    public int itemCount;
    public int count;
    public int firstIndex;
    public int mode;
    public int level;
    public int width;
    public int top;
    public int dirty;
}
