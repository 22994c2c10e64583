/*
 * A plain placement record: which animation, at which grid column and row.
 */
package unnamed;

/**
 * A map object or NPC placement: an animation index and a grid cell.
 */
public final class Spawn {
    public int animIndex;
    public int col;
    public int row;
}
