/*
 * Holds which list the tabbed view shows, its selection, scroll position, row counts and typed
 * text; every field starts at zero or null.
 */
package unnamed;

/**
 * The tabbed list of the status phase: source picks the list (0 profiles, 1 and 2 stats of
 * kind 2 and 1), firstIndex is the first row shown and visibleRows how many fit.
 */
public final class TabState {
    public int source;
    public int selected;
    public int firstIndex;
    public int total;
    public int visibleRows;
    public int scrollOffset;
    public String inputText;
}
