package unnamed;

/**
 * Holds a distance and an Actor; reset clears both for reuse.
 */
public final class TaskSlot implements Resettable {
    public int distance = 0;
    public Actor actor = null;

    public final void reset() {
        this.distance = 0;
        this.actor = null;
    }

    /**
     * Always returns 24 newly built slots, each with distance 0 and no actor.
     */
    public static TaskSlot[] createArray(int size) {
        TaskSlot[] arr = new TaskSlot[24];

        for (int i = 0; i < 24; ++i) {
            arr[i] = new TaskSlot();
        }

        return arr;
    }
}
