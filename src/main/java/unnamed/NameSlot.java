/*
 * Pairs an int code with a text string, and clears both on reset.
 */
package unnamed;

public final class NameSlot implements Resettable {
    public int code = 0;
    public String text = null;

    public final void reset() {
        this.code = 0;
        this.text = null;
    }

    /**
     * Returns an array of ten new slots, each starting at code 0 and null text.
     */
    public static NameSlot[] createArray(int size) {
        NameSlot[] slots = new NameSlot[10];
        for (int index = 0; index < 10; ++index) {
            slots[index] = new NameSlot();
        }
        return slots;
    }
}
