/*
 * A reusable zone list entry; createArray fills every slot with a fresh entry, and reset sets it
 * back to zero and nulls.
 */
package unnamed;

/**
 * An entry of the zone list: its id, label, name and label colour.
 */
public final class ZoneEntry implements Resettable {
    public int itemId;
    public String label;
    public String serverUrl;
    public int color;

    public final void reset() {
        this.itemId = 0;
        this.label = null;
        this.serverUrl = null;
        this.color = 0;
    }

    /**
     * Each index holds its own object, never null; size 0 gives an empty array.
     */
    public static ZoneEntry[] createArray(int size) {
        ZoneEntry[] groups = new ZoneEntry[size];
        for (int i = 0; i < size; ++i) {
            groups[i] = new ZoneEntry();
        }
        return groups;
    }
}
