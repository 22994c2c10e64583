package unnamed;

/**
 * An NPC talk: up to ten lines and eight choices, with the portrait resource they show.
 */
public final class TextState {
    public NameSlot[] messages = NameSlot.createArray(10);
    public ListSlot[] slots = ListSlot.createArray(8);
    public int messageCount;
    public int slotCount;
    public int total;
    public int resourceId;
    public int page;
    public int cursor;
    public int scroll;
    public int delay;
    public int counter;
}
