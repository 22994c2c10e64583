/*
 * Holds a loaded map: its tile bitmaps, the tile grid, the shown bounds in tiles and in pixels,
 * the module and animation tables and the object and NPC spawns. Each array has a count field
 * beside it. reset drops every array and zeroes every count, so a new map can load into the same
 * object.
 */
package unnamed;

/**
 * The map loaded from a .xym file. tiles holds cols * rows cells; the bounds (minCol..maxCol,
 * minRow..maxRow) are the part shown, pxWidth by pxHeight pixels.
 */
public final class MapData implements Resettable {
    public int id;
    public int bitmapCount;
    public Sprite[] bitmaps;
    public int cols;
    public int rows;
    /**
     * One byte per cell, cols * rows bytes in all; for example, a 20 by 15 map has 300.
     */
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
    public MapAnimation[] anims;
    public int objectCount;
    public Spawn[] objects;
    public int npcCount;
    public Spawn[] npcs;

    public final void reset() {
        this.id = 0;
        this.bitmapCount = 0;
        this.bitmaps = null;
        this.cols = 0;
        this.rows = 0;
        this.tiles = null;
        this.minCol = 0;
        this.minRow = 0;
        this.maxCol = 0;
        this.maxRow = 0;
        this.pxWidth = 0;
        this.pxHeight = 0;
        this.moduleCount = 0;
        this.modules = null;
        this.animCount = 0;
        this.anims = null;
        this.objectCount = 0;
        this.objects = null;
        this.npcCount = 0;
        this.npcs = null;
    }
}
