/*
 * Holds the equipment page: the owner's stats, a command record, opening and scroll state, and the
 * item list. units is a pool of 50 items built once in the constructor. items is a separate
 * reference that reset sets to null. reset clears slotItemIds in place.
 */
package unnamed;

/**
 * The equipment page of record 750 (Engine state 13): up to 50 items, and per equipment slot the
 * 1-based index of the item worn there (0 = empty).
 */
public final class EquipmentPage implements Resettable {
    public String title;
    public int id;
    public int type;
    public int firstStat;
    public int agility;
    public int stamina;
    public int intellect;
    public int spirit;
    public int luck;
    public Action action = new Action();
    public int openWidth;
    public int barHeight;
    public int frameHeight;
    public int slotReveal;
    public int headerOffset;
    public int mode;
    public int selectedItem;
    public int scrollRow;
    public int itemCount;
    public EquipmentItem[] items;
    public EquipmentItem[] units = new EquipmentItem[50];
    /**
     * Ten equipment slots; for example, an entry of 3 means the third item of the list is worn in
     * that slot.
     */
    public int[] slotItemIds = new int[10];
    /**
     * slotIndex is the same array as slotItemIds, so a write through either name is seen through
     * the other.
     */
    public int[] slotIndex = slotItemIds;
    public int level;

    public EquipmentPage() {
        // Filling every unit at construction means units[0] to units[49] are never null
        // afterwards.
        for (int i = 0; i < units.length; i++) {
            units[i] = new EquipmentItem();
        }
    }

    public final void reset() {
        this.title = null;
        this.id = 0;
        this.type = 0;
        this.firstStat = 0;
        this.agility = 0;
        this.stamina = 0;
        this.intellect = 0;
        this.spirit = 0;
        this.luck = 0;
        this.action.reset();
        this.openWidth = 0;
        this.barHeight = 0;
        this.frameHeight = 0;
        this.slotReveal = 0;
        this.headerOffset = 0;
        this.mode = 0;
        this.selectedItem = 0;
        this.scrollRow = 0;
        this.itemCount = 0;
        this.items = null;
        GameScreen.clearInts(this.slotItemIds);
    }
}
