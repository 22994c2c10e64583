/*
 * Holds the attribute page: the character's stats, item prices and requirements, a command record,
 * and the page's layout, cursor and bonus values. reset clears them for the next record and
 * empties the nested Action in place rather than building a new one.
 */
package unnamed;

/**
 * The attribute page of record 706 (Engine state 12).
 */
public final class AttributePage implements Resettable {
    public int id;
    public String name;
    public int level;
    public int type;
    public int freePoints;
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
    /**
     * Created once with the page; reset clears it in place, so code that keeps a reference to it
     * still sees the page's current command.
     */
    public Action action = new Action();
    public int openWidth;
    public int barHeight;
    public int panelWidth;
    public int headerOffset;
    public int cursor;
    public int offset;
    /**
     * Created once with the page, like action, so it is never null.
     */
    public StatChart statChart = new StatChart();
    public int firstBonus;
    public int secondBonus;
    public int thirdBonus;
    public int fourthBonus;
    public int mode;
    public int portraitId;
    public int score;

    public final void reset() {
        this.id = 0;
        this.name = null;
        this.level = 0;
        this.type = 0;
        this.freePoints = 0;
        this.strength = 0;
        this.agility = 0;
        this.stamina = 0;
        this.intellect = 0;
        this.spirit = 0;
        this.description = null;
        this.buyPrice = 0;
        this.sellPrice = 0;
        this.durability = 0;
        this.requiredLevel = 0;
        this.slot = 0;
        this.quality = 0;
        // Clearing in place keeps the same Action object for the page's whole life.
        this.action.reset();
        this.openWidth = 0;
        this.barHeight = 0;
        this.panelWidth = 0;
        this.headerOffset = 0;
        this.cursor = 0;
        this.offset = 0;
        this.firstBonus = 0;
        this.secondBonus = 0;
        this.thirdBonus = 0;
        this.fourthBonus = 0;
        this.mode = 0;
    }
}
