/*
 * Holds one fighter: the values from its record and its per-round battle state, with its own
 * Action for the command it chooses. The Position accessors are overridden to read and write
 * screenX and screenY, so code that moves a Position moves the fighter on the screen. createArray
 * builds a full array of new fighters.
 */
package unnamed;

/**
 * One fighter of the battle, held in slots 0 to 7. Records 500 and 520/521 fill the fields from
 * slot to exp; the others are the battle's own play state, and action is the command
 * chosen for the round (y target, width command, height target type, rowCount extra value).
 * id is what a command names as its target when type is not 0, and the last digit of exp picks
 * the suffix of the panel title. As a Position it is the fighter's place on the screen,
 * screenX and screenY.
 */
public final class Fighter extends Position {
    public int slot;
    public int id;
    public int type;
    public int common;
    public String label;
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
    public int exp;
    public int flags;
    public Action action = new Action();
    public boolean acted;
    public int state;
    public int facing;
    public int screenX;
    public int screenY;
    public int targetX;
    public int targetY;
    public int animTick;
    public int eventFlags;
    public int hpDelta;
    public int mpDelta;
    public int pendingEffect;
    public int cooldown;
    public int delay;

    /**
     * This reads screenX instead of the field that Position keeps, so the on-screen place is the
     * one code sees through Position.
     */
    public int getX() {
        return this.screenX;
    }

    public int getY() {
        return this.screenY;
    }

    /**
     * Writes go to screenX in the same way, keeping reads and writes on one field.
     */
    public void setX(int x) {
        this.screenX = x;
    }

    public void setY(int y) {
        this.screenY = y;
    }

    /**
     * createArray(8) gives eight new fighters for slots 0 to 7; a size of 0 gives an empty array.
     */
    public static Fighter[] createArray(int size) {
        Fighter[] entries = new Fighter[size];
        for (int i = 0; i < size; i++) {
            entries[i] = new Fighter();
        }
        return entries;
    }
}
