/*
 * A plain holder; done and highlighted both start false.
 */
package unnamed;

/**
 * One map pack of the installer list: its resource id, label and download marks.
 */
public final class MapPack {
    public int resourceId;
    public String label;
    public boolean done;
    public boolean highlighted;
}
