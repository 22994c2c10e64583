package unnamed;

/**
 * The value stepper of record 17: mode, level, the current value with its target, range, step
 * and offset, and a label.
 */
public final class HeaterInfo implements Resettable {
    public int mode;
    public int level;
    public int current;
    public int target;
    public int minimum;
    public int maximum;
    public int step;
    public int offset;
    public String label;
    public int caption;

    public final void reset() {
        this.mode = 0;
        this.level = 0;
        this.current = 0;
        this.target = 0;
        this.minimum = 0;
        this.maximum = 0;
        this.step = 0;
        this.offset = 0;
        this.label = null;
    }
}
