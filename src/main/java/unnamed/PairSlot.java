/*
 * Holds four ints named x, y, width and height, plus a name and a hint. Construction and reset
 * both leave every field at zero or null.
 */
package unnamed;

public final class PairSlot implements Resettable {
    public int x;
    public int y;
    public int width;
    public int height;
    public String name;
    public String hint;

    public PairSlot() {
        this.x = 0;
        this.y = 0;
        this.width = 0;
        this.height = 0;
        this.name = null;
        this.hint = null;
    }

    public final void reset() {
        this.x = 0;
        this.y = 0;
        this.width = 0;
        this.height = 0;
        this.name = null;
        this.hint = null;
    }

    /**
     * Allocates size separate slots. Zero gives an empty array, and a negative size throws
     * NegativeArraySizeException.
     */
    public static PairSlot[] createArray(int size) {
        PairSlot[] slots = new PairSlot[size];
        for (int index = 0; index < size; ++index) {
            slots[index] = new PairSlot();
        }
        return slots;
    }
}
