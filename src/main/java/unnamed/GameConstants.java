package unnamed;

public interface GameConstants {
    /**
     * The screen height, GameScreen.viewWidth. Not a compile-time constant, so it is taken when it is first
     * read, which is after GameView has reported the screen size.
     */
    int SCREEN_HEIGHT = GameScreen.viewWidth;
    int screenHeight = GameScreen.viewWidth;
}
