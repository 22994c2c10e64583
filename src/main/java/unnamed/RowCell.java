/*
 * A plain record for one text cell; its place and size start at zero.
 */
package unnamed;

/**
 * One text cell of a row: type (10..29 picks the colour), layout kind and text, and the place
 * layoutItems gives it.
 */
public final class RowCell {
    public int type;
    public int kind;
    public String text;
    public int x;
    public int y;
    public int width;
    public int height;
}
