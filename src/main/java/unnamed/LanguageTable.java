package unnamed;

/**
 * The object of GameScreen.languageTable. No file reads or writes a member of it yet, so it has none.
 */
public final class LanguageTable {
}
