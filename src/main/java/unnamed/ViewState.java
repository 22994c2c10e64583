package unnamed;

/**
 * The entries of record 66 with their total, the number read and the scroll offset.
 */
public final class ViewState {
    public StatusEntry[] entries = StatusEntry.createArray(50);
    public int count;
    public int total;
    public int scroll;
}
