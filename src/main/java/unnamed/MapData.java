package unnamed;

/**
 * The map loaded from a .xym file. tiles holds cols * rows cells; the bounds (minCol..maxCol,
 * minRow..maxRow) are the part shown, pxWidth by pxHeight pixels.
 */
public final class MapData {
    public int id;
    public int bitmapCount;
    public Sprite[] bitmaps;
    public int cols;
    public int rows;
    public byte[] tiles;
    public int minCol;
    public int minRow;
    public int maxCol;
    public int maxRow;
    public int pxWidth;
    public int pxHeight;
    public int moduleCount;
    public TileRef[] modules;
    public int animCount;
    public ZoneGroup[] anims;
    public int objectCount;
    public Spawn[] objects;
    public int npcCount;
    public Spawn[] npcs;
}
