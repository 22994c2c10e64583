/*
 * A plain holder of a model's tables; each count field is kept beside its array.
 */
package unnamed;

/**
 * A model loaded from a .xya file: its image, the frame rectangles in it, the parts that make up
 * each frame, the poses, the hit box around the anchor and the hit frames.
 */
public final class Model {
    public int sheetId;
    public ImageRect[] imageRects;
    public int modelFrameCount;
    public ModelFrame[] modelFrames;
    public int poseCount;
    public Pose[] poses;
    public int top;
    public int bottom;
    public int left;
    public int right;
    public int layerCount;
    /**
     * Created with room for 128 ids; layerCount gives how many of them are in use.
     */
    public int[] layerIds = new int[128];
    /**
     * Typed as Object, so any image type can be stored here.
     */
    public Object pixels;
}
