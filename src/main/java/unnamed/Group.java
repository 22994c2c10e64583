package unnamed;

/**
 * An entry of the zone list: its id, label, name and label colour.
 */
public final class Group implements Resettable {
    public int itemId;
    public String label;
    public String name;
    public int color;

    public final void reset() {
        this.itemId = 0;
        this.label = null;
        this.name = null;
        this.color = 0;
    }

    public static Group[] createArray(int size) {
        Group[] groups = new Group[size];
        for (int i = 0; i < size; ++i) {
            groups[i] = new Group();
        }
        return groups;
    }
}
