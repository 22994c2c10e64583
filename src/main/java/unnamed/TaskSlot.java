package unnamed;

/**
 * Holds a count and an Actor; reset clears both for reuse.
 */
public final class TaskSlot implements Resettable {
    public int count = 0;
    public Actor task = null;

    public final void reset() {
        this.count = 0;
        this.task = null;
    }

    /**
     * Always returns 24 newly built slots, each with count 0 and no task.
     */
    public static TaskSlot[] createArray(int size) {
        TaskSlot[] arr = new TaskSlot[24];

        for (int i = 0; i < 24; ++i) {
            arr[i] = new TaskSlot();
        }

        return arr;
    }
}
