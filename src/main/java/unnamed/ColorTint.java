/*
 * Three int channels with no methods. The two static instances are shared, so a caller's values
 * last only until the next user writes them.
 */
package unnamed;

/**
 * The three channels of a colour. The two shared instances are the scratch tints of the blend
 * helpers in GameScreen.
 */
public final class ColorTint {
    public static final ColorTint primary = new ColorTint();
    public static final ColorTint secondary = new ColorTint();
    public int red;
    public int green;
    public int blue;
}
