package unnamed;

/**
 * One entry of record 66.
 */
public final class StatusEntry implements Resettable {
    public int id;
    public int value;
    public String name;
    public String description;
    public String detail;
    public int type;
    public int amount;
    public String note;
    public String time;
    public String sender;
    public String text;
    public int category;
    public int active;
    public int iconType;
    public int iconShown;
    public String linkText;
    public int label;
    public int code;
    public int param;

    public final void reset() {
        this.id = 0;
        this.value = 0;
        this.name = null;
        this.description = null;
        this.detail = null;
        this.type = 0;
        this.amount = 0;
        this.note = null;
    }

    public static StatusEntry[] createArray(int size) {
        StatusEntry[] entries = new StatusEntry[size];
        for (int i = 0; i < size; ++i) {
            entries[i] = new StatusEntry();
        }
        return entries;
    }
}
