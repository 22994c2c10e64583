/*
 * A frame holds itemCount parts, each a module placed at an offset.
 */
package unnamed;

/**
 * One frame of a map animation: the modules drawn in it.
 */
public final class AnimationFrame {
    public int itemCount;
    public AnimationPart[] items;
}
