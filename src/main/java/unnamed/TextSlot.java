package unnamed;

public final class TextSlot implements Resettable {
    public String text;
    public Action action;

    /**
     * action always exists after construction.
     */
    public TextSlot() {
        this.text = null;
        this.action = null;
        this.action = new Action();
    }

    /**
     * action is cleared in place and kept.
     */
    public final void reset() {
        this.text = null;
        this.action.reset();
    }
}
