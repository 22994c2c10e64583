/*
 * Holds two counters and a marker Point; the Point is created with the ticker, so it is never null
 * at first.
 */
package unnamed;

/**
 * Screen-side scroll and progress state: progress is the status bar fill (0..500 over the 240-pixel
 * width), offset the sideways scroll of a description wider than its box, point a marker position.
 */
public final class Ticker {
    public int progress;
    public int offset;
    public Point point = new Point();
}
