/*
 * Holds a map figure's identity, look and movement state, extending Position for its x and y;
 * reset returns the fields to zero and null so an actor object can be reused for another figure.
 */
package unnamed;

/**
 * A figure on the map: the hero, another player (kind 2) or an NPC/monster (kind 1).
 */
public final class Actor extends Position implements Resettable {
    public int id;
    public String name;
    public int kind;
    public int category;
    public int level;
    public int animOffset;
    public int classId;
    public int guildId;
    public int bodyId;
    public int headId;
    public int mountId;
    public int markerId;
    public int vehicleId;
    public int state;
    public int facing;
    public int action;
    public int wanderPattern;
    public int team;
    public int nameColor;
    public boolean showName;
    /**
     * targetX and targetY are a destination held apart from the x and y that come from Position.
     */
    public int targetX;
    public int targetY;
    public int routeTarget;
    public int badgeId;
    public String label;

    public final void reset() {
        // x and y belong to Position and are cleared here along with the actor's own fields.
        this.x = 0;
        this.y = 0;
        this.id = 0;
        // name goes back to null, not empty text, so code reading it after a reset must handle
        // null.
        this.name = null;
        this.kind = 0;
        this.category = 0;
        this.level = 0;
        this.animOffset = 0;
        this.classId = 0;
        this.guildId = 0;
        this.bodyId = 0;
        this.headId = 0;
        this.mountId = 0;
        this.markerId = 0;
        this.vehicleId = 0;
        this.state = 0;
        this.facing = 0;
        this.action = 0;
        this.wanderPattern = 0;
        this.team = 0;
        this.nameColor = 0;
        this.showName = false;
        this.targetX = 0;
        this.targetY = 0;
        this.routeTarget = 0;
    }
}
