/*
 * Holds one scene's map, optional cell bounds, title, spawn point and portals. reset returns the
 * fields to their defaults and drops both portal arrays, so new arrays have to be built before
 * more portals can be stored.
 */
package unnamed;

/**
 * The scene of record 100: map id, optional cell bounds, title, spawn point and up to 8 portals.
 */
public final class ScenePanel implements Resettable {
    public int mapId;
    public boolean trimBottom;
    public int minCol;
    public int minRow;
    public int maxCol;
    public int maxRow;
    public boolean hasBounds;
    public String title;
    public int spawnX;
    public int spawnY;
    public int portalCount;
    public Portal[] portals;
    /**
     * A separate field from portals; nothing here links the two, and reset nulls both.
     */
    public Portal[] items;
    public int enterTime;

    public final void reset() {
        this.mapId = 0;
        this.trimBottom = false;
        this.minCol = 0;
        this.minRow = 0;
        this.maxCol = 0;
        this.maxRow = 0;
        this.hasBounds = false;
        this.title = null;
        this.spawnX = 0;
        this.spawnY = 0;
        this.portalCount = 0;
        this.portals = null;
        this.items = null;
    }
}
