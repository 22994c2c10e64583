package unnamed;

/**
 * Edge coordinates with a label and a Bounds that survives reset and is cleared in place.
 */
public final class RecordSlot implements Resettable {
    public int left;
    public int top;
    public int right;
    public int bottom;
    public String label;
    public Bounds bounds;

    public RecordSlot() {
        this.label = null;
        this.bounds = new Bounds();
    }

    public final void reset() {
        this.left = 0;
        this.top = 0;
        this.right = 0;
        this.bottom = 0;
        this.label = null;
        this.bounds.reset();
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
