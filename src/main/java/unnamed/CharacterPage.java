/*
 * Holds the character page: the character's values, the page's layout, scroll and selection state,
 * and its skill and item lists. reset clears the scalars, empties the nested Action in place and
 * resets each entry of skills and items through GameScreen.resetAll. The two arrays themselves are
 * kept, so their entries are reused by the next record.
 */
package unnamed;

/**
 * The character page of record 780 (Engine state 14): the character's values, its skills and its
 * items.
 */
public final class CharacterPage implements Resettable {
    public String name;
    public int animationId;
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
    public int shade;
    /**
     * Created once with the page and cleared in place by reset.
     */
    public Action action = new Action();
    public int openWidth;
    public int barHeight;
    public int panelWidth;
    public int headerOffset;
    public int detailOffset;
    public int scrollRow;
    public int selectedRow;
    public int selectedItem;
    public int rowColor;
    public int cursor;
    public int offset;
    public int timer;
    public int selection;
    public StatChart statChart = new StatChart();
    /**
     * skillCount is the number of skills in use, held apart from skills.length.
     */
    public int skillCount;
    /**
     * skills has no initial value; it stays null until something assigns an array.
     */
    public TextSlot[] skills;
    /**
     * itemCount is held apart from items.length in the same way.
     */
    public int itemCount;
    /**
     * items likewise stays null until it is assigned.
     */
    public LabelSlot[] items;

    public final void reset() {
        this.name = null;
        this.animationId = 0;
        this.mana = 0;
        this.experience = 0;
        this.title = null;
        this.level = 0;
        this.rank = 0;
        this.type = 0;
        this.guildName = null;
        this.job = 0;
        this.strength = 0;
        this.agility = 0;
        this.stamina = 0;
        this.intellect = 0;
        this.points = 0;
        this.shade = 0;
        this.action.reset();
        this.openWidth = 0;
        this.barHeight = 0;
        this.panelWidth = 0;
        this.headerOffset = 0;
        this.detailOffset = 0;
        this.scrollRow = 0;
        this.selectedRow = 0;
        this.selectedItem = 0;
        this.rowColor = 0;
        this.cursor = 0;
        this.offset = 0;
        this.timer = 0;
        this.selection = 0;
        this.skillCount = 0;
        GameScreen.resetAll(this.skills);
        this.itemCount = 0;
        GameScreen.resetAll(this.items);
    }
}
