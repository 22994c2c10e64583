/*
 * A plain holder for one type 1 panel entry; command and valueInfo start as one shared ValueInfo
 * object.
 */
package unnamed;

/**
 * One entry of a type 1 panel: type, layout kind, text and its command (valueInfo: command id,
 * minimum, maximum, value, width, height), the place layoutItems gives it, and whether the text
 * was entered by the user (flag 1) or is flashing (active).
 */
public final class PanelItem {
    public int type;
    public int kind;
    public String text;
    public ValueInfo valueInfo = new ValueInfo();
    /**
     * Starts as the same object as valueInfo, so a write through either field shows in both until
     * one is reassigned.
     */
    public ValueInfo command = valueInfo;
    public int x;
    public int y;
    public int width;
    public int height;
    public int flag;
    public boolean active;
}
