/*
 * A module record filled by its constructor. info packs two 4-bit values into one signed byte, so
 * the high nibble needs masking; for example, byte -109 (0x93) gives (info >> 4) & 0xF = 9 and
 * info & 0xF = 3.
 */
package unnamed;

/**
 * A map module: info holds the bitmap index (low nibble) and the transform (high nibble); the
 * rectangle is the module's place in that bitmap.
 */
public final class TileRef {
    public byte info;
    public int srcX;
    public int srcY;
    public int width;
    public int height;

    public TileRef(byte info, int srcX, int srcY, int width, int height) {
        this.info = info;
        this.srcX = srcX;
        this.srcY = srcY;
        this.width = width;
        this.height = height;
    }
}
