/*
 * Holds a frame count and the frames; items starts null.
 */
package unnamed;

/**
 * One pose of a model: its frames in playing order.
 */
public final class Pose {
    public int count;
    public FrameRef[] items;
}
