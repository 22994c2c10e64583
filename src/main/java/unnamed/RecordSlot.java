package unnamed;

/**
 * A phase-2 list row (record 320): amount, text mode, active flag, kind, text and an Action command
 * that survives reset and is cleared in place.
 */
public final class RecordSlot implements Resettable {
    public int amount;
    public int textMode;
    public int active;
    public int itemKind;
    public String text;
    public Action action;

    public RecordSlot() {
        this.text = null;
        this.action = new Action();
    }

    public final void reset() {
        this.amount = 0;
        this.textMode = 0;
        this.active = 0;
        this.itemKind = 0;
        this.text = null;
        this.action.reset();
    }

    public static RecordSlot[] createArray(int size) {
        // Builds exactly size slots; a size of zero gives an empty array, and a negative size
        // throws NegativeArraySizeException.
        RecordSlot[] slots = new RecordSlot[size];
        for (int index = 0; index < size; ++index) {
            slots[index] = new RecordSlot();
        }
        return slots;
    }
}
