/*
 * A reusable log line. createArray builds a full array of new entries, and reset puts the text
 * fields back to null and the flags to 0.
 */
package unnamed;

/**
 * One entry of record 66, a line of the message log.
 */
public final class LogEntry implements Resettable {
    public String time;
    public String sender;
    public String text;
    public int category;
    public int active;
    public int iconType;
    public int iconShown;
    public String linkText;
    public int label;
    public int code;
    public int param;

    public final void reset() {
        this.category = 0;
        this.active = 0;
        this.time = null;
        this.sender = null;
        this.text = null;
        this.iconType = 0;
        this.iconShown = 0;
        this.linkText = null;
    }

    /**
     * createArray(50), as HudState uses it, gives 50 separate entries, so no slot of the log is
     * null.
     */
    public static LogEntry[] createArray(int size) {
        LogEntry[] entries = new LogEntry[size];
        for (int i = 0; i < size; ++i) {
            entries[i] = new LogEntry();
        }
        return entries;
    }
}
