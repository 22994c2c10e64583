/*
 * Wraps the byte array given to setData and reads from a moving position. Every read goes through
 * byteAt, which gives 0 when the array is missing or the index is out of range. Wider values are
 * put together by GameScreen helpers from consecutive bytes. setData and reset both put the
 * position back to 0.
 */
package unnamed;

/**
 * Reads little-endian values from a byte array. Reads past the end give 0 or "" and still move
 * the position, so a loop over a short record ends instead of throwing.
 */
public final class DataStream {
    private byte[] data = null;
    private int position = 0;

    public final void setData(byte[] bytes) {
        data = bytes;
        position = 0;
    }

    public final void reset() {
        data = null;
        position = 0;
    }

    public final int getPosition() {
        return position;
    }

    /**
     * Another name for getPosition.
     */
    public final int position() { return getPosition(); }

    private byte byteAt(int i) {
        if (data == null || i < 0 || i >= data.length) {
            return 0;
        }
        return data[i];
    }

    /**
     * Copies len bytes from offset and moves the position past them; bytes beyond the end are 0.
     */
    public final byte[] readBytes(int offset, int len) {
        // A negative len gives an empty array instead of an exception.
        byte[] out = new byte[len < 0 ? 0 : len];
        for (int i = 0; i < out.length; i++) {
            out[i] = byteAt(offset + i);
        }
        // The position is set from offset rather than advanced from its old value, so the next
        // read continues after the copied block; for example, readBytes(10, 4) leaves the position
        // at 14.
        position = offset + out.length;
        return out;
    }

    public final int readByte() {
        return GameScreen.unsignedByte(byteAt(position++));
    }

    public final int readShort() {
        // Reads the bytes at position and position + 1, counting missing bytes as 0, then moves on
        // by 2 whatever was found.
        int value = GameScreen.shortFromBytes(byteAt(position), byteAt(position + 1));
        position += 2;
        return value;
    }

    public final int readInt() {
        int value = GameScreen.intFromBytes(byteAt(position), byteAt(position + 1), byteAt(position + 2), byteAt(position + 3));
        position += 4;
        return value;
    }

    public final boolean readBoolean() {
        return readByte() != 0;
    }

    /**
     * Decodes n bytes with the platform charset; only the bytes that exist are decoded.
     */
    public final String readString(int n) {
        if (n <= 0) {
            return "";
        }
        int start = position;
        // The position moves by the full n even when fewer bytes exist, so later fields keep their
        // place in the record layout.
        position += n;
        if (data == null || start >= data.length) {
            return "";
        }
        // For example, with 5 bytes left and n of 8, only those 5 bytes are decoded.
        return new String(data, start, Math.min(n, data.length - start));
    }
}
