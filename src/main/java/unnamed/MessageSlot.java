/*
 * Holds one entry of four ints, a label and an Action, reusable through reset. createArray builds
 * size separate slots, so no two share an Action.
 */
package unnamed;

/**
 * reset keeps the same Action object and zeroes it rather than replacing it.
 */
public final class MessageSlot implements Resettable {
    public int index = 0;
    public int count = 0;
    public int kind = 0;
    public int grade = 0;
    public String label = null;
    public Action action;

    public MessageSlot() {
        this.action = new Action();
    }

    public final void reset() {
        this.index = 0;
        this.count = 0;
        this.kind = 0;
        this.grade = 0;
        this.label = null;
        this.action.reset();
    }

    /**
     * A size of zero gives an empty array. A negative size throws NegativeArraySizeException.
     */
    public static MessageSlot[] createArray(int size) {
        MessageSlot[] slots = new MessageSlot[size];
        for (int index = 0; index < size; ++index) {
            slots[index] = new MessageSlot();
        }
        return slots;
    }
}
