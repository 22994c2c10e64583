/*
 * A frame built from parts, each a rectangle of the image drawn at an offset.
 */
package unnamed;

public final class ModelFrame
{
    /**
     * count is held apart from items.length; nothing here ties them.
     */
    public int count;
    public FramePart[] items;
}
