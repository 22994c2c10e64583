package unnamed;

/**
 * Holds a code, a title and a subtitle.
 */
public final class LabelSlot implements Resettable {
    public int code;
    public String title;
    public String subtitle;
    public Action bounds;

    public LabelSlot() {
        this.code = 0;
        this.title = null;
        this.subtitle = null;
        this.bounds = null;
        this.bounds = new Action();
    }

    /**
     * After reset, bounds is null until it is assigned again.
     */
    public final void reset() {
        this.code = 0;
        this.title = null;
        this.subtitle = null;
        this.bounds = null;
    }
}
