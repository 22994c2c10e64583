/*
 * Draws a byte string onto a Graphics pixel by pixel, using a glyph table loaded from a resource
 * on the first call and kept for later calls. Bytes with the high bit set are read in pairs as
 * two-byte codes. Other bytes are single-byte glyphs. Three line-end forms start a new line. The
 * clip rectangle limits placement: a glyph that does not fit either ends drawing or, with flag 2,
 * wraps to the next line.
 */
package unnamed;

import java.io.InputStream;

import javax.microedition.lcdui.Graphics;

public final class HzkTextRenderer {
    /**
     * Vertical step for every line break and wrap. It equals the 14-pixel height that each glyph
     * must fit in below.
     */
    private static int lineHeight = 14;
    /**
     * Every glyph is addressed as a multiple of 24 bytes into this array.
     */
    private static byte[] fontData = new byte[196272];
    /**
     * Set after the first attempt, whether or not the resource was found or fully read, so loading
     * is tried only once. Glyph bytes that were never read stay zero and draw nothing.
     */
    private static boolean fontLoaded = false;

    // Draws GB2312 / ASCII text with the 12x12 bitmap font, 24 bytes (12 rows of 16 bits) per glyph.
    public static void drawText(Graphics g, byte[] text, int startX, int startY, Rect clip, int flags, int color) {
        if (!fontLoaded) {
            InputStream is = "".getClass().getResourceAsStream("/pics/HZK12");
            if (is != null) {
                try {
                    // A stream may hand the table over in parts: it is read until full or at its end.
                    int n = 0;
                    int got;
                    // read returns -1 at the end of the stream, so the test against zero also
                    // stops the loop there.
                    while (n < fontData.length && (got = is.read(fontData, n, fontData.length - n)) > 0) {
                        n += got;
                    }
                }
                catch (Exception ex) {
                    ex.printStackTrace();
                }
                finally {
                    try {
                        is.close();
                    }
                    catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }
            fontLoaded = true;
        }
        // curX and curY are offsets added to startX and startY. Every line break and wrap also
        // moves startX to clip.x, so later lines begin at the clip's left edge.
        int curX = 0;
        int curY = 0;
        boolean outOfBounds = false;
        int charIndex = 0;
        // The colour is set once and used for every pixel.
        g.setColor(color);
        while (charIndex < text.length) {
            try {
                if (text[charIndex] == 13 && charIndex + 1 < text.length && text[charIndex + 1] == 13 && charIndex + 2 < text.length && text[charIndex + 2] == 10) {
                    charIndex += 3;
                    curY += lineHeight;
                    startX = clip.x;
                    curX = 0;
                    continue;
                }
                if (text[charIndex] == 13 && charIndex + 1 < text.length && text[charIndex + 1] == 10) {
                    charIndex += 2;
                    curY += lineHeight;
                    startX = clip.x;
                    curX = 0;
                    continue;
                }
                if (text[charIndex] == 10 && charIndex + 1 < text.length && text[charIndex + 1] == 13) {
                    charIndex += 2;
                    curY += lineHeight;
                    startX = clip.x;
                    curX = 0;
                    continue;
                }
                // A tab followed by a space is consumed together and produces no horizontal
                // advance.
                if (text[charIndex] == 9 && charIndex + 1 < text.length && text[charIndex + 1] == 32) {
                    charIndex += 2;
                    continue;
                }
                // A lone CR is dropped. A lone LF is not handled here: it falls through to the
                // single-byte branch, which advances 8 pixels without drawing.
                if (text[charIndex] == 13) {
                    ++charIndex;
                    continue;
                }
                if ((text[charIndex] & 0x80) != 0) {
                    if (charIndex + 1 < text.length) {
                        // A two-byte glyph needs 13 pixels across and 14 down inside the clip. For
                        // example, with clip.x 0, width 100, startX 0 and curX 91, the test gives
                        // 0+91+13=104>100, so the glyph is out of bounds.
                        if (startX + curX + 13 <= clip.width + clip.x && startY + curY + 14 <= clip.y + clip.height) {
                            // Bytes are signed, so adding 256 gives the unsigned value. For
                            // example, byte -80 becomes 176, and byte -95 becomes 161.
                            short zone = (short)(text[charIndex] + 128 + 128);
                            short cell = (short)(text[charIndex + 1] + 128 + 128);
                            int drawY = startY + curY;
                            int drawX = startX + curX;
                            try {
                                // Codes are laid out 94 per zone, with 161 as the first zone and
                                // cell. For zone 176 and cell 161: (94*15+0)*24 = 33840.
                                int charOffset = (94 * (zone - 161) + cell - 161) * 24;
                                for (int row = 0; row < 12; ++row) {
                                    int col;
                                    // Each row is two bytes. The first byte covers columns 0-7 and
                                    // the second covers columns 8-15, with the high bit as the
                                    // leftmost pixel.
                                    for (col = 0; col < 8; ++col) {
                                        if ((fontData[2 * row + charOffset] & 1 << 7 - col) == 0) continue;
                                        // A line with equal endpoints draws a single pixel.
                                        g.drawLine(drawX + col, drawY + row, drawX + col, drawY + row);
                                    }
                                    for (col = 0; col < 8; ++col) {
                                        if ((fontData[2 * row + 1 + charOffset] & 1 << 7 - col) == 0) continue;
                                        g.drawLine(drawX + 8 + col, drawY + row, drawX + 8 + col, drawY + row);
                                    }
                                }
                            }
                            catch (Exception ex) {
                                ex.printStackTrace();
                            }
                            charIndex += 2;
                            curX += 13;
                            outOfBounds = false;
                        } else {
                            outOfBounds = true;
                        }
                    } else {
                        // A lead byte in the last position has no partner. Skipping two bytes ends
                        // the loop.
                        charIndex += 2;
                    }
                } else if (startX + curX + 8 <= clip.width + clip.x && startY + curY + 14 <= clip.y + clip.height) {
                    // Only byte values 20 through 125 draw anything. Every single-byte value still
                    // advances 8 pixels.
                    if (text[charIndex] >= 20 && text[charIndex] < 126) {
                        // For 'A' (65): index is 193, so the offset is (188+32)*24 = 5280.
                        short index = (short)(text[charIndex] + 128);
                        int drawY = startY + curY;
                        int drawX = startX + curX;
                        try {
                            // single-byte glyphs follow the first 188 glyphs of the table
                            int charOffset = (188 + (index - 161)) * 24;
                            for (int row = 0; row < 12; ++row) {
                                int col;
                                for (col = 0; col < 8; ++col) {
                                    if ((fontData[2 * row + charOffset] & 1 << 7 - col) == 0) continue;
                                    g.drawLine(drawX + col, drawY + row, drawX + col, drawY + row);
                                }
                                for (col = 0; col < 8; ++col) {
                                    if ((fontData[2 * row + 1 + charOffset] & 1 << 7 - col) == 0) continue;
                                    g.drawLine(drawX + 8 + col, drawY + row, drawX + 8 + col, drawY + row);
                                }
                            }
                        }
                        catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                    ++charIndex;
                    curX += 8;
                    outOfBounds = false;
                } else {
                    outOfBounds = true;
                }
                // flag 2: wrap to the next line instead of stopping at the right edge
                if ((flags & 2) == 2) {
                    // The character that did not fit has not been consumed, so it is retried at
                    // the start of the new line.
                    if (outOfBounds) {
                        curX = 0;
                        startX = clip.x;
                        curY += lineHeight;
                    }
                    if (startY + curY + 14 <= clip.height + clip.y) continue;
                    return;
                }
            }
            catch (Exception ex) {
                // An exception inside one step is printed, and the loop goes on from the current
                // index.
                ex.printStackTrace();
                continue;
            }
            // Without flag 2, the first glyph that does not fit ends drawing. Glyphs are never
            // drawn partly clipped.
            if (outOfBounds) {
                return;
            }
        }
    }
}
