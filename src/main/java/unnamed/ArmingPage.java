package unnamed;

/**
 * The attribute page of record 706 (Engine state 12).
 */
public final class ArmingPage {
    public int id;
    public String name;
    public int level;
    public int type;
    public int price;
    public int strength;
    public int agility;
    public int stamina;
    public int intellect;
    public int spirit;
    public String description;
    public int buyPrice;
    public int sellPrice;
    public int durability;
    public int requiredLevel;
    public int slot;
    public int quality;
    public Bounds bounds = new Bounds();
}
