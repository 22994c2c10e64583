/*
 * Six plain int fields whose meaning depends on the entry that holds them.
 */
package unnamed;

/**
 * The command of a server-built page entry: command id and five arguments, which PageLayout
 * reads as a stepper's minimum, maximum and value and a sprite's width and height.
 */
public final class ValueInfo {
    public int id;
    public int min;
    public int max;
    public int value;
    public int width;
    public int height;
}
