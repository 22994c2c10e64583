package unnamed;

/**
 * The 3x3 overlay grid shown over the map; offset is how far it has slid in.
 */
public final class GridState {
    public boolean active;
    public int offset;
}
