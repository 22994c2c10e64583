/*
 * Tracks a cooldown, the first visible entry and a count over 60 entries built by the constructor;
 * reset zeroes the counters and drops the array.
 */
package unnamed;

public final class ZoneList implements Resettable {
    public int cooldown;
    public int firstVisible;
    public int count;
    public ZoneEntry[] groups;

    /**
     * Each slot starts with 60 groups of its own.
     */
    public ZoneList() {
        this.groups = null;
        this.groups = ZoneEntry.createArray(60);
    }

    public final void reset() {
        this.cooldown = 0;
        this.firstVisible = 0;
        this.count = 0;
        // The groups are cleared before the array is dropped, so after reset groups is null.
        GameScreen.resetAll(this.groups);
        this.groups = null;
    }
}
