package unnamed;

public final class TextSlot implements Resettable {
    public String text;
    public Action bounds;

    /**
     * bounds always exists after construction.
     */
    public TextSlot() {
        this.text = null;
        this.bounds = null;
        this.bounds = new Action();
    }

    /**
     * bounds is cleared in place and kept.
     */
    public final void reset() {
        this.text = null;
        this.bounds.reset();
    }
}
