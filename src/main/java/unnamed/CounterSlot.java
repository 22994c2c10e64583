/*
 * Holds five int counters that start at zero and return to zero on reset, so one slot can be
 * reused in place.
 */
package unnamed;

public final class CounterSlot implements Resettable {
    public int x;
    public int y;
    public int drift;
    public int y2;
    public int fifth;

    public CounterSlot() {
        this.x = 0;
        this.y = 0;
        this.drift = 0;
        this.y2 = 0;
        this.fifth = 0;
    }

    public final void reset() {
        this.x = 0;
        this.y = 0;
        this.drift = 0;
        this.y2 = 0;
        this.fifth = 0;
    }

    /**
     * Returns an array of 50 newly built slots, each a separate object with all counters at zero.
     */
    public static CounterSlot[] createArray(int size) {
        CounterSlot[] slots = new CounterSlot[50];
        for (int index = 0; index < 50; ++index) {
            slots[index] = new CounterSlot();
        }
        return slots;
    }
}
