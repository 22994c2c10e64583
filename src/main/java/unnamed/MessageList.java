package unnamed;

/**
 * The battle's results (record 590): labels by code for the result roster, the lines shown one
 * notice at a time, and the command sent once they are read (0 for none). frame picks the
 * results art.
 */
public final class MessageList implements Resettable {
    public int frame;
    public int nextScene;
    public int lineCount;
    public int[] lineCodes = new int[8];
    public String[] lineTexts = new String[8];
    public int lineTotal;
    public String[] lineIds = new String[0];
    public int lineIndex;

    public final void reset() {
        this.frame = 0;
        this.nextScene = 0;
        this.lineCount = 0;
        GameScreen.clearInts(this.lineCodes);
        GameScreen.clearStrings(this.lineTexts);
        this.lineTotal = 0;
        this.lineIds = new String[0];
        this.lineIndex = 0;
    }
}
