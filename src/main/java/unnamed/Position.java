package unnamed;

/**
 * A point in world or screen space; GameScreen.stepTowards moves any Position.
 */
public abstract class Position {
    public int x;
    public int y;

    public final int getX() {
        return this.x;
    }

    public final int getY() {
        return this.y;
    }

    public final void setX(int x) {
        this.x = x;
    }

    public final void setY(int y) {
        this.y = y;
    }
}
