/*
 * Holds one round in fixed storage: 32 Stage objects and four 8-int arrays. reset clears all of
 * them in place without allocating, so the same report can be refilled round after round.
 */
package unnamed;

/**
 * The server's account of a round (record 510): the stages to play back in order, then the
 * status, hp and mp that the listed slots hold once the round is over. ready marks a new
 * account to play; finished (record 590) means the battle ends after it.
 */
public final class RoundReport implements Resettable {
    public int count;
    public Stage[] entries = Stage.createArray(32);
    /**
     * steps names the same array as entries, so both fields see the same Stage objects.
     */
    public Stage[] steps = entries;
    public int slotCount;
    /**
     * unitSlots, savedStatus, savedHp and savedMp line up by index, and slotCount says how many
     * leading positions are in use.
     */
    public int[] unitSlots = new int[8];
    public int[] savedStatus = new int[8];
    public int[] savedHp = new int[8];
    public int[] savedMp = new int[8];
    public boolean ready;
    public boolean finished;

    public final void reset() {
        this.count = 0;
        GameScreen.resetAll(this.entries);
        this.slotCount = 0;
        GameScreen.clearInts(this.unitSlots);
        GameScreen.clearInts(this.savedStatus);
        GameScreen.clearInts(this.savedHp);
        GameScreen.clearInts(this.savedMp);
        this.ready = false;
        this.finished = false;
    }
}
