/*
 * A plain holder for one item's icon, name, slot, numbers and texts, with no methods.
 */
package unnamed;

/**
 * One item of the equipment page (record 750).
 */
public final class EquipmentItem {
    public int iconId;
    public String name;
    public int slot;
    public int value;
    public int level;
    public int quantity;
    public String description;
    public String note;
    public int flags;
}
