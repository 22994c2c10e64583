package unnamed;

/**
 * The constructor creates action, so reset can clear it in place without a null check.
 */
public final class ListSlot implements Resettable {
    public int value;
    public int rowIndex;
    public int colIndex;
    public String label;
    public Action action;
    public int icon;

    public ListSlot() {
        this.action = new Action();
    }

    public final void reset() {
        this.value = 0;
        this.rowIndex = 0;
        this.colIndex = 0;
        this.label = null;
        this.action.reset();
    }

    public static ListSlot[] createArray(int size) {
        // Builds size slots, each with its own Action.
        ListSlot[] slots = new ListSlot[size];
        for (int index = 0; index < size; ++index) {
            slots[index] = new ListSlot();
        }
        return slots;
    }
}
