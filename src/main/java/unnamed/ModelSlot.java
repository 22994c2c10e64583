/*
 * A reusable slot that pairs a code with a Model and a visibility flag.
 */
package unnamed;

/**
 * reset returns the item to code 0, hidden, level 0 and no payload.
 */
public final class ModelSlot implements Resettable {
    public int code;
    public boolean visible;
    public int level;
    public Model payload;

    public final void reset() {
        code = 0;
        visible = false;
        level = 0;
        payload = null;
    }
}
