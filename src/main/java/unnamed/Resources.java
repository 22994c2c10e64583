/*
 * The contract screens use for stored values, files and images; putString reports success as a
 * boolean, and getSprite looks images up by index in a cache that clearSpriteCache empties.
 */
package unnamed;

/**
 * Stored key values, resource files from the jar and the record store, and the images decoded
 * from them.
 */
public interface Resources {
    String getString(String key);

    String getValue(String key);

    boolean putString(String key, String value);

    boolean hasFile(String name);

    byte[] readJarFile(String name);

    byte[] readStoredFile(String name);

    Object decodeImage(byte[] data, int offset, int length);

    Sprite getSprite(int index);

    void clearSpriteCache();

    void clearStore();
}
