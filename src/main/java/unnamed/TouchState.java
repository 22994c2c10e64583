package unnamed;

/**
 * The object of GameScreen.touchState. No file reads or writes a member of it yet, so it has none.
 */
public final class TouchState {
}
