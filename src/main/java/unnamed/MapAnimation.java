/*
 * frameCount is kept beside frames; nothing here ties it to frames.length.
 */
package unnamed;

/**
 * A map animation: its frames.
 */
public final class MapAnimation {
    public int frameCount;
    public AnimationFrame[] frames;
}
