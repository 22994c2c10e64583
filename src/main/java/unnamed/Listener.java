package unnamed;

/**
 * Lifecycle calls drawVersion, collectGarbage and exitApp sit beside the hasPointer and getTotalMemoryKb queries.
 */
public interface Listener {
    void openTextBox(String title, int type, int maxLength);

    boolean hasPointer();

    void drawVersion();

    int getTotalMemoryKb();

    int getMemoryKb();

    void collectGarbage();

    void exitApp();
}
