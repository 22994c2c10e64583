/*
 * One tab's content and view state. items and panelItems are separate fields. command and
 * tabCommand name the same ValueInfo, which is built with the panel.
 */
package unnamed;

/**
 * One tab of the server-built page. Type 1 holds items, types 2 and 5 hold rows, type 3 only a
 * command run when the tab is chosen.
 */
public final class Panel {
    public int type;
    public String title;
    public int colorIndex;
    public int count;
    public PanelItem[] items;
    public PanelItem[] panelItems;
    public Row[] rows;
    public ValueInfo command = new ValueInfo();
    public ValueInfo tabCommand = command;
    public int x;
    public int y;
    public int flags;
    public int selected;
    /**
     * scrollOffset, contentHeight, firstVisible and lastVisible hold the tab's scrolled view.
     */
    public int scrollOffset;
    public int contentHeight;
    public int firstVisible;
    public int lastVisible;
}
