/*
 * A Position that also carries a member's stats, the body, head and mount ids of its figure, and
 * the target and speed it moves with.
 */
package unnamed;

/**
 * A member of a travelling group: its stats as the server sends them and the figure that crosses
 * the screen during cloud travel.
 */
public final class TravelMember extends Position {
    public String name;
    public int level;
    public int amount;
    public int limit;
    public int bodyId;
    public int headId;
    public int mountId;
    public int targetX;
    public int targetY;
    public int speed;
}
