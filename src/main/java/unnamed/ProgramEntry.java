package unnamed;

/**
 * One fighter of the battle, held in slots 0 to 7. Records 500 and 520/521 fill the fields from
 * slot to equipCode; the others are the battle's own play state, and action is the command
 * chosen for the round (y target, width command, height target type, rowCount extra value).
 * The Position is the fighter's place on the screen.
 */
public final class ProgramEntry extends Position implements Resettable {
    public int slot;
    public int id;
    public int type;
    public int common;
    public String name;
    public int level;
    public int hp;
    public int maxHp;
    public int mp;
    public int maxMp;
    public int statusBits;
    public int spriteId;
    public int spriteSet;
    public int iconIndex;
    public int skill0;
    public int skill1;
    public int skill2;
    public int skill3;
    public int itemId;
    public int equipCode;
    public int flags;
    public Bounds action = new Bounds();
    public boolean acted;
    public int state;
    public int facing;
    public int targetX;
    public int targetY;
    public int animTick;
    public int eventFlags;
    public int hpDelta;
    public int mpDelta;
    public int pendingEffect;
    public int cooldown;
    public int delay;

    public final void reset() {
        this.slot = 0;
        this.id = 0;
        this.type = 0;
        this.common = 0;
        this.name = "";
        this.level = 0;
        this.hp = 0;
        this.maxHp = 0;
        this.mp = 0;
        this.maxMp = 0;
        this.statusBits = 0;
        this.spriteId = 0;
        this.spriteSet = 0;
        this.iconIndex = 0;
        this.skill0 = 0;
        this.skill1 = 0;
        this.skill2 = 0;
        this.skill3 = 0;
        this.itemId = 0;
        this.equipCode = 0;
        this.flags = 0;
        this.action.reset();
        this.acted = false;
        this.state = 0;
        this.facing = 0;
        this.x = 0;
        this.y = 0;
        this.targetX = 0;
        this.targetY = 0;
        this.animTick = 0;
        this.eventFlags = 0;
        this.hpDelta = 0;
        this.mpDelta = 0;
        this.pendingEffect = 0;
        this.cooldown = 0;
        this.delay = 0;
    }

    public static ProgramEntry[] createArray(int size) {
        ProgramEntry[] entries = new ProgramEntry[size];
        for (int i = 0; i < size; i++) {
            entries[i] = new ProgramEntry();
        }
        return entries;
    }
}
