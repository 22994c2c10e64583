/*
 * Holds a code, a title, a subtitle and an Action. Construction gives the slot a fresh Action,
 * while reset clears every field to zero or null.
 */
package unnamed;

public final class LabelSlot implements Resettable {
    public int code;
    public String title;
    public String subtitle;
    public Action action;

    public LabelSlot() {
        this.code = 0;
        this.title = null;
        this.subtitle = null;
        this.action = null;
        this.action = new Action();
    }

    /**
     * After reset, action is null until it is assigned again.
     */
    public final void reset() {
        this.code = 0;
        this.title = null;
        this.subtitle = null;
        this.action = null;
    }
}
