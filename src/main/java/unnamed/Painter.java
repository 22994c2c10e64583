/*
 * An interface for drawing rectangles, lines, images and text, and for measuring text to lay out
 * wrapped lines. Most drawing calls take their colour as an argument; setColor sets one from three
 * channels.
 */
package unnamed;

/**
 * Drawing on the screen and measuring text.
 */
public interface Painter {
    void fillRect(int x, int y, int width, int height, int color);

    void drawLine(int x1, int y1, int x2, int y2, int color);

    void drawRect(int x, int y, int width, int height, int color);

    void setClip(int x, int y, int width, int height);

    void setColor(int red, int green, int blue);

    /**
     * Takes a whole image plus a source x and y with a width and height, so one sheet can supply
     * many pieces; transform is passed on to the implementation.
     */
    void drawImage(Object image, int x, int y, int width, int height, int transform, int srcX, int srcY);

    void drawText(String s, int x, int y, Rect clip, int color, int style);

    void drawString(String s, int x, int y, Rect clip, int color, int style, int maxLines);

    void drawStringRight(String s, int x, int y, Rect clip, int color, int style, int maxLines);

    /**
     * countLines and countWrappedLines give line counts for wrapped text, for sizing a box before
     * its text is drawn.
     */
    int countLines(String s, int maxWidth, int lineWidth);

    int stringWidth(String s);

    int minTextWidth(String s);

    int countWrappedLines(String s, int lineWidth);

    int getFontHeight();

    int getSystemFontHeight();
}
