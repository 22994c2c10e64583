/*
 * A plain data record for one portal; every field starts at zero, false or null until filled.
 */
package unnamed;

/**
 * One portal of the scene (record 100): its place, image, target map, the level it needs, whether
 * it is closed, its label, and the text shown when the level is too low.
 */
public final class Portal {
    public int imageId;
    public boolean closed;
    public String label;
    public String text;
    public int x;
    public int y;
    public int targetMap;
    public int minLevel;
    public int animFrame;
}
