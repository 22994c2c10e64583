package unnamed;

/**
 * Lifecycle calls begin, open and close sit beside the isReady and getState queries.
 */
public interface Listener {
    void setMessage(String text, int kind, int value);

    boolean isReady();

    void begin();

    int getState();

    int getId();

    void open();

    void close();
}
