/*
 * A plain holder for the chart's growing arm length and the four caps on its arms.
 */
package unnamed;

/**
 * A growing four-armed stat chart: progress is the current arm length, and top, bottom, left and right
 * cap each arm.
 */
public final class StatChart {
    public int progress;
    public int top;
    public int bottom;
    public int left;
    public int right;
}
