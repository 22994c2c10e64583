/*
 * A plain holder with no methods or checks; label and description may be null until they are set.
 */
package unnamed;

/**
 * One place of the world map: its id (sent with act 232), position, state, name and description.
 */
public final class MapNode {
    public int id;
    public int x;
    public int y;
    public int state;
    public int marker;
    public String label;
    public String description;
}
