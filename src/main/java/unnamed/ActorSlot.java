/*
 * Pairs an actor with a distance so a fixed set of slots can be refilled; reset drops the actor
 * reference.
 */
package unnamed;

/**
 * Holds a distance and an Actor; reset clears both for reuse.
 */
public final class ActorSlot implements Resettable {
    /**
     * Both fields start at their reset values, so a new slot and a reset slot look the same.
     */
    public int distance = 0;
    public Actor actor = null;

    public final void reset() {
        this.distance = 0;
        this.actor = null;
    }

    /**
     * Always returns 24 newly built slots, each with distance 0 and no actor.
     */
    public static ActorSlot[] createArray(int size) {
        ActorSlot[] arr = new ActorSlot[24];

        for (int i = 0; i < 24; ++i) {
            arr[i] = new ActorSlot();
        }

        return arr;
    }
}
