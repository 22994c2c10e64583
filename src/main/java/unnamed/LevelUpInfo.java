/*
 * Holds the level-up values for the notice box; reset clears both levels, the six stat values and
 * the label for the next notice.
 */
package unnamed;

/**
 * The level-up notice of record 17 (message box type 17): fromLevel, toLevel, the six stat values
 * shown under them (current, target, minimum, maximum, step, offset), and a label.
 */
public final class LevelUpInfo implements Resettable {
    public int fromLevel;
    public int toLevel;
    public int current;
    public int target;
    public int minimum;
    public int maximum;
    public int step;
    public int offset;
    /**
     * label goes back to null on reset, not to empty text.
     */
    public String label;
    public int caption;

    public final void reset() {
        this.fromLevel = 0;
        this.toLevel = 0;
        this.current = 0;
        this.target = 0;
        this.minimum = 0;
        this.maximum = 0;
        this.step = 0;
        this.offset = 0;
        this.label = null;
    }
}
