/*
 * Holds a page's content and the state kept while it is shown, and reset clears both for the next
 * page. help and helpCommand name one ValueInfo, which is created with the page.
 */
package unnamed;

/**
 * The server-built page of record 600 (Engine state 15), laid out and run by PageLayout: its
 * command code, title, help command, tabs (panels), the state to return to (mode) and the
 * selection and stepper values kept while it is shown.
 */
public final class PageView implements Resettable {
    public int code;
    public String title;
    public int initialIndex;
    public ValueInfo help = new ValueInfo();
    public ValueInfo helpCommand = help;
    public int panelCount;
    public Panel[] panels;
    /**
     * pages is a separate field from panels; reset sets both to null.
     */
    public Panel[] pages;
    public int mode;
    public int result;
    public int closeFlag;
    public int selectedPanel;
    /**
     * selectedItem and activeItem are item references; reset drops them so a new page keeps no
     * items of the last one.
     */
    public PanelItem selectedItem;
    public PanelItem activeItem;
    public int lastFrame;
    public boolean hasSecondary;
    public int valueCount;
    /**
     * valueSlots is held beside valueCount, and reset clears both.
     */
    public int[] valueSlots;

    public final void reset() {
        this.code = 0;
        this.title = null;
        this.initialIndex = 0;
        this.panelCount = 0;
        this.panels = null;
        this.pages = null;
        this.mode = 0;
        this.result = 0;
        this.closeFlag = 0;
        this.selectedPanel = 0;
        this.selectedItem = null;
        this.activeItem = null;
        this.lastFrame = 0;
        this.hasSecondary = false;
        this.valueCount = 0;
        this.valueSlots = null;
    }
}
