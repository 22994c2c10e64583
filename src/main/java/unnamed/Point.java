/*
 * A Position with a target; reset zeroes both the current point and its target.
 */
package unnamed;

/**
 * A point that slides toward a target point.
 */
public final class Point extends Position implements Resettable {
    public int targetX;
    public int targetY;

    public final void reset() {
        this.x = 0;
        this.y = 0;
        this.targetX = 0;
        this.targetY = 0;
    }
}
