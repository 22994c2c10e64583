/*
 * Holds the pack list and the installer's progress. reset clears both titles, the items array and
 * every counter, so the next list starts again at the first entry.
 */
package unnamed;

/**
 * The map-pack list of record 730: title, subtitle and one entry per pack, plus the installer's
 * own state (selection, download progress) that DownloadScreen keeps in it.
 */
public final class MapPackList implements Resettable {
    public String title;
    public String subtitle;
    public int slotCount;
    public MapPack[] items;
    public MapPack[] entries;
    public int firstIndex;
    public int selectedColumn;
    public int mode;
    public int tick;
    public int loadIndex;
    public int loadedCount;
    /**
     * loadIndex, loadedCount and loadPercent hold the download progress; all three go back to 0 on
     * reset.
     */
    public int loadPercent;

    public final void reset() {
        title = null;
        subtitle = null;
        slotCount = 0;
        items = null;
        firstIndex = 0;
        selectedColumn = 0;
        mode = 0;
        tick = 0;
        loadIndex = 0;
        loadedCount = 0;
        loadPercent = 0;
    }
}
