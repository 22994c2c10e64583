/*
 * Result data for the end of a battle; reset empties ids and texts in place through GameScreen
 * helpers and replaces lines with a fresh empty array.
 */
package unnamed;

/**
 * The battle's results (record 590): texts by code (ids) for the result roster, the lines shown
 * one notice at a time, and the command id sent once they are read (0 for none). type picks the
 * results art.
 */
public final class BattleResults implements Resettable {
    public int type;
    public int id;
    public int count;
    /**
     * ids and texts are parallel 8-entry arrays: texts[i] belongs to code ids[i].
     */
    public int[] ids = new int[8];
    public String[] texts = new String[8];
    public int lineCount;
    /**
     * lines starts as an empty array, not null, so a loop over it does nothing before a record
     * arrives.
     */
    public String[] lines = new String[0];
    public int lineIndex;

    public final void reset() {
        this.type = 0;
        this.id = 0;
        this.count = 0;
        GameScreen.clearInts(this.ids);
        GameScreen.clearStrings(this.texts);
        this.lineCount = 0;
        this.lines = new String[0];
        this.lineIndex = 0;
    }
}
