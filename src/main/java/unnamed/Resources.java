package unnamed;

/**
 * Stored key values, resource files from the jar and the record store, and the images decoded
 * from them.
 */
public interface Resources {
    String getString(String key);

    String getValue(String key);

    boolean putString(String key, String value);

    boolean containsKey(String name);

    byte[] getCachedBytes(String name);

    byte[] readBytes(String name);

    Object decode(byte[] data, int offset, int length);

    Sprite getSprite(int index);

    void flush();

    void reset();
}
