/*
 * Holds a message box's texts, its opening animation, its scroll and two command records. reset
 * closes the box by setting type to 0 and empties both actions in place.
 */
package unnamed;

/**
 * The message box: type 0 is closed; openHeight grows towards height while it opens. The two
 * actions are command records sent by dispatchMenuItem, labelled title and detail;
 * imageId is a picture shown above the text.
 */
public final class MessageBox implements Resettable {
    public int type;
    public int selection;
    public int height;
    /**
     * openHeight starts at 0 and grows towards height; for example, with a height of 80 the box is
     * fully open once openHeight reaches 80.
     */
    public int openHeight;
    public int animTick;
    public int actionPending;
    public int scroll;
    public int openedAt;
    public int closeAction;
    public String text;
    public String subText;
    public String title;
    public String detail;
    public int imageId;
    /**
     * Both actions are created with the box and reset in place, so references to them stay valid
     * from one box to the next.
     */
    public Action confirmAction = new Action();
    public Action cancelAction = new Action();

    public final void reset() {
        this.type = 0;
        this.selection = 0;
        this.height = 0;
        this.openHeight = 0;
        this.animTick = 0;
        this.actionPending = 0;
        this.scroll = 0;
        this.openedAt = 0;
        this.closeAction = 0;
        this.text = null;
        this.subText = null;
        this.title = null;
        this.detail = null;
        this.imageId = 0;
        this.confirmAction.reset();
        this.cancelAction.reset();
    }
}
