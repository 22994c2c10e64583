/*
 * A reusable step record. createArray builds fresh stages, and reset clears one in place so that a
 * report's fixed array can be refilled every round.
 */
package unnamed;

/**
 * One step of the server's account of a round (record 510): the actor and target slots, the
 * kind of action, and for each unit it touched the hp and mp change and the status bits gained.
 * effectIdA and effectIdB are the effects the playback started for it.
 */
public final class Stage implements Resettable {
    public int kind;
    public int actorSlot;
    public int targetSlot;
    public int level;
    public String text;
    public int side;
    public String iconId;
    public int unitCount;
    /**
     * unitSlots, amounts, hpDeltas and mpDeltas are parallel arrays of 8, and unitCount says how
     * many leading entries describe units.
     */
    public int[] unitSlots = new int[8];
    public int[] amounts = new int[8];
    public int[] hpDeltas = new int[8];
    public int[] mpDeltas = new int[8];
    public int effectIdA;
    public int effectIdB;

    public final void reset() {
        this.kind = 0;
        this.actorSlot = 0;
        this.targetSlot = 0;
        this.level = 0;
        // text and iconId reset to empty strings rather than null, so a cleared stage can still be
        // read as text without a null check.
        this.text = "";
        this.side = 0;
        this.iconId = "";
        this.unitCount = 0;
        GameScreen.clearInts(this.unitSlots);
        GameScreen.clearInts(this.amounts);
        GameScreen.clearInts(this.hpDeltas);
        GameScreen.clearInts(this.mpDeltas);
        this.effectIdA = 0;
        this.effectIdB = 0;
    }

    /**
     * Every index gets its own Stage, so a report built with size 32 holds 32 distinct objects.
     */
    public static Stage[] createArray(int size) {
        Stage[] stages = new Stage[size];
        for (int i = 0; i < size; i++) {
            stages[i] = new Stage();
        }
        return stages;
    }
}
