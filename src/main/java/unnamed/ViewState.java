package unnamed;

/**
 * Type of GameScreen.viewState, which nothing reads or writes.
 */
public final class ViewState {
}
