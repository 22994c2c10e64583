/*
 * A shared holder for the talk and role screens: ten message slots and eight choice slots, created
 * once with the object, plus the counters and sizes those screens step.
 */
package unnamed;

/**
 * The talk with an NPC and the role screens: up to ten lines (code is the style, text the line)
 * and eight choices (value is the value sent, rowIndex its parameter, action its command), the
 * portrait model they show, and the counters the screens step.
 */
public final class TextState {
    public NameSlot[] messages = NameSlot.createArray(10);
    public ListSlot[] actions = ListSlot.createArray(8);
    /**
     * rows is the same array as actions, so a choice written through one is read through the
     * other; both are capped at 8.
     */
    public ListSlot[] rows = actions;
    public int optionCount;
    public int actionCount;
    public int total;
    public int value;
    public int pageIndex;
    public int barWidth;
    public int slide;
    public int step;
    public int counter;
    public String speakerName;
    public int targetId;
    public int defaultParam;
    public int endAction;
    public int dirty;
    public int fadeStep;
    public int panelHeight;
    public int kind;
    public int width;
    public int height;
    public int choiceTargetHeight;
    public int busy;
}
