package unnamed;

/**
 * The object of GameScreen.inputState. No file reads or writes a member of it yet, so it has none.
 */
public final class InputState {
}
