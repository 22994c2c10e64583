/*
 * Holds the HUD's state and its 50-entry log. messages is another name for the same entries array,
 * so both names see one list.
 */
package unnamed;

/**
 * The HUD: dirty asks for a repaint, height is the y where the bottom panel starts and
 * channel the chat channel that text input is sent to.
 */
public final class HudState {
    public boolean dirty;
    public int channel;
    public int height;
    public int phase;
    public Resettable image;
    /**
     * Built full at once, so each of the 50 entries exists before any line is logged.
     */
    public LogEntry[] entries = LogEntry.createArray(50);
    public int scroll;
    public LogEntry[] messages = entries;
    public int entryCount;
    public int headerY;
    public int unreadFlags;
    public int blinkTab;
}
