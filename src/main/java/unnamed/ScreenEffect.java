/*
 * A plain record of one screen effect's type, timing and offset; every field starts at zero.
 */
package unnamed;

/**
 * A timed screen effect started by the message panel: its type, duration, offset, the time it
 * started and how long it has run.
 */
public final class ScreenEffect {
    public int type;
    public int duration;
    public int offsetX;
    public int offsetY;
    public int elapsed;
    public int startTime;
}
