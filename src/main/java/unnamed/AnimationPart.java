/*
 * moduleIndex picks the module; offsetX and offsetY place it relative to the frame.
 */
package unnamed;

/**
 * A module drawn at an offset within a map animation frame.
 */
public final class AnimationPart {
    public int moduleIndex;
    public int offsetX;
    public int offsetY;
}
