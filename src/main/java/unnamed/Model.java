package unnamed;

/**
 * A model loaded from a .xya file: its image, the frame rectangles in it, the parts that make up
 * each frame, the poses, the hit box around the anchor and the hit frames.
 */
public final class Model {
    public int sheetId;
    public ImageRect[] headers;
    public int itemGroupCount;
    public ModelFrame[] itemGroups;
    public int frameCount;
    public Pose[] frameGroups;
    public int top;
    public int bottom;
    public int left;
    public int right;
    public int layerCount;
    public int[] layerIds = new int[128];
    public Object pixels;
}
