/*
 * Base of every movable point, with plain getters and setters over x and y that add no checks or
 * bounds.
 */
package unnamed;

/**
 * A point in world or screen space; GameScreen.stepTowards moves any Position.
 */
public abstract class Position {
    public int x;
    public int y;

    public int getX() {
        return this.x;
    }

    public int getY() {
        return this.y;
    }

    public void setX(int x) {
        this.x = x;
    }

    public void setY(int y) {
        this.y = y;
    }
}
