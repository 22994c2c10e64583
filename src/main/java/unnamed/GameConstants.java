/*
 * Exposes the screen height as an interface field so that classes can read it by name.
 */
package unnamed;

public interface GameConstants {
    /**
     * The screen height, GameScreen.displayHeight. Not a compile-time constant, so it is taken when it is first
     * read, which is after GameView has reported the screen size.
     */
    int SCREEN_HEIGHT = GameScreen.displayHeight;
    /**
     * A second name for the same value, taken from GameScreen.displayHeight in the same way.
     */
    int screenHeight = GameScreen.displayHeight;
}
