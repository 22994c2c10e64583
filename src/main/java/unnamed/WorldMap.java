/*
 * Holds the world map: 50 line slots, 50 nodes and 12 cloud slots, all built with the object, plus
 * scroll, selection and mode values.
 */
package unnamed;

/**
 * The world map of record 791 (Engine state 20): up to 50 lines and 50 places, and the view's
 * scroll and selection.
 */
public final class WorldMap implements Resettable {
    public int faction;
    public int id;
    public String caption;
    public int backdropMode;
    public int lineCount;
    public int nodeCount;
    public CounterSlot[] lines = CounterSlot.createArray(50);
    /**
     * The constructor fills this array with fresh MapNode objects, so no entry is null.
     */
    public MapNode[] nodes = new MapNode[50];
    /**
     * markers names the same array as nodes.
     */
    public MapNode[] markers = nodes;
    public int selectedNode;
    public int revealHeight;
    public int scrollX;
    public int scrollY;
    public int targetX;
    public int targetY;
    public int mode;
    public Object cloudImage;
    public CounterSlot[] clouds = CounterSlot.createArray(12);

    public WorldMap() {
        for (int i = 0; i < nodes.length; i++) {
            nodes[i] = new MapNode();
        }
    }

    /**
     * The line and cloud slots are reset in place, so the arrays keep their lengths of 50 and 12.
     */
    public final void reset() {
        this.faction = 0;
        this.id = 0;
        this.caption = null;
        this.backdropMode = 0;
        this.lineCount = 0;
        this.nodeCount = 0;
        GameScreen.resetAll(this.lines);
        this.selectedNode = 0;
        this.revealHeight = 0;
        this.scrollX = 0;
        this.scrollY = 0;
        this.targetX = 0;
        this.targetY = 0;
        this.mode = 0;
        this.cloudImage = null;
        GameScreen.resetAll(this.clouds);
    }
}
