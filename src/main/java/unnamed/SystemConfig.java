package unnamed;

/**
 * The character page of record 780 (Engine state 14): the character's values, its skills and its
 * items.
 */
public final class SystemConfig {
    public String name;
    public int health;
    public int mana;
    public int experience;
    public String title;
    public int level;
    public int rank;
    public int type;
    public String guildName;
    public int job;
    public int strength;
    public int agility;
    public int stamina;
    public int intellect;
    public int points;
    public int color;
    public Bounds bounds = new Bounds();
    public int skillCount;
    public TextSlot[] skills;
    public int itemCount;
    public LabelSlot[] items;
}
