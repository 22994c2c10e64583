package unnamed;

/**
 * An entry of the zone list: its id, label, server URL and label colour.
 */
public final class ZoneEntry implements Resettable {
    public int id;
    public String label;
    public String serverUrl;
    public int color;

    public final void reset() {
        this.id = 0;
        this.label = null;
        this.serverUrl = null;
        this.color = 0;
    }

    public static ZoneEntry[] createArray(int size) {
        ZoneEntry[] entries = new ZoneEntry[size];
        for (int i = 0; i < size; ++i) {
            entries[i] = new ZoneEntry();
        }
        return entries;
    }
}
