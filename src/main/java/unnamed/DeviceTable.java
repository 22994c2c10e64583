package unnamed;

/**
 * The world map of record 791 (Engine state 20): up to 50 lines and 50 places, and the view's
 * scroll and selection.
 */
public final class DeviceTable {
    public int faction;
    public int id;
    public String caption;
    public int backdropMode;
    public int lineCount;
    public int nodeCount;
    public CounterSlot[] lines = CounterSlot.createArray(50);
    public MapNode[] nodes = new MapNode[50];
    public int selectedNode;
    public int revealHeight;
    public int scrollX;
    public int scrollY;
    public int targetX;
    public int targetY;

    public DeviceTable() {
        for (int i = 0; i < nodes.length; i++) {
            nodes[i] = new MapNode();
        }
    }
}
