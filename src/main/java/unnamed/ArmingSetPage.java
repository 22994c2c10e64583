package unnamed;

/**
 * The equipment page of record 750 (Engine state 13): up to 50 items, and per equipment slot the
 * 1-based index of the item worn there (0 = empty).
 */
public final class ArmingSetPage {
    public String title;
    public int id;
    public int type;
    public int strength;
    public int agility;
    public int stamina;
    public int intellect;
    public int spirit;
    public int luck;
    public Bounds bounds = new Bounds();
    public ArmingItem[] items = new ArmingItem[50];
    public int[] slotItemIds = new int[10];

    public ArmingSetPage() {
        for (int i = 0; i < items.length; i++) {
            items[i] = new ArmingItem();
        }
    }
}
