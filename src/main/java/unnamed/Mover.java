/*
 * Joins an Actor to a walking path and the character's stats. reset resets the actor in place,
 * zeroes the path and puts pathIndex back to -1 so the mover stands still. createArray builds a
 * full array of new movers.
 */
package unnamed;

/**
 * An actor with its walking path and stats. path holds DIR codes (1 up, 2 down, 3 left, 4 right)
 * ended by 0; pathIndex is -1 while the mover stands still.
 */
public final class Mover implements Resettable {
    public Actor actor = new Actor();
    /**
     * profile is the same Actor object as actor, so a change through either name is seen through
     * both.
     */
    public Actor profile = actor;
    /**
     * 89 entries; with one kept for the ending 0, a path can hold at most 88 steps. route is the
     * same array under a second name.
     */
    public int[] path = new int[89];
    public int[] route = path;
    public int pathIndex = -1;
    public int stepCount;
    public int rank;
    public int health;
    public int maxHealth;
    public int energy;
    public int maxEnergy;
    public int money;
    public int nextExp;
    public int exp;
    public int statPoints;
    public int badge;
    public String descriptions;
    public String tags;
    public String effects;
    public String flavor;

    public final void reset() {
        this.actor.reset();
        // Zeroing puts the ending 0 at every entry, so a cleared path ends at once.
        GameScreen.clearInts(this.path);
        this.pathIndex = -1;
        this.stepCount = 0;
        this.rank = 0;
        this.health = 0;
        this.maxHealth = 0;
        this.energy = 0;
        this.maxEnergy = 0;
        this.money = 0;
        this.nextExp = 0;
        this.exp = 0;
        this.statPoints = 0;
    }

    public static Mover[] createArray(int size) {
        Mover[] movers = new Mover[size];
        for (int i = 0; i < size; ++i) {
            movers[i] = new Mover();
        }
        return movers;
    }
}
