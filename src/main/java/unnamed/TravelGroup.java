/*
 * Holds one travelling group. leader is created once, and reset leaves it in place, while reset
 * drops the followers and items arrays, which have to be rebuilt.
 */
package unnamed;

/**
 * The travelling group of record 330: its id, the vehicle it rides, its place and up to 8
 * followers; leader is the hero's figure during cloud travel and shown counts the followers
 * that have crossed the screen.
 */
public final class TravelGroup implements Resettable {
    public int id;
    public int vehicleId;
    public int x;
    public int y;
    public int count;
    public TravelMember[] followers;
    /**
     * A separate field from followers; nothing here links the two.
     */
    public TravelMember[] items;
    public TravelMember leader = new TravelMember();
    public int shown;

    public final void reset() {
        this.id = 0;
        this.vehicleId = 0;
        this.x = 0;
        this.y = 0;
        this.count = 0;
        this.followers = null;
        this.items = null;
        this.shown = 0;
    }
}
