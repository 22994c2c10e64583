package unnamed;

/**
 * The value stepper of record 17: mode, level, the current value with its target, range, step
 * and offset, and a label.
 */
public final class HeaterInfo {
    public int mode;
    public int level;
    public int current;
    public int target;
    public int minimum;
    public int maximum;
    public int step;
    public int offset;
    public String label;
}
