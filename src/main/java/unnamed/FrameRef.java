/*
 * Pairs a ModelFrame index with the value stored beside it; both are set by the constructor.
 */
package unnamed;

/**
 * A frame of a pose: the index of its ModelFrame and the byte stored with it.
 */
public final class FrameRef {
    public int index;
    public int duration;

    public FrameRef(int index, int duration) {
        this.index = index;
        this.duration = duration;
    }
}
