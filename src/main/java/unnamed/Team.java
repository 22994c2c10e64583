/*
 * Holds one battle's roster and view settings. In the shown code, units and entries name the same
 * array of 8 fighters both at construction and after reset. reset gives that array fresh fighters
 * instead of clearing the old ones.
 */
package unnamed;

/**
 * One side's roster for the battle: mainTeam holds the eight fighters from record 500, otherTeam
 * the reserve from records 520/521 that a swap brings in. mode is the turn signal of record 515
 * (1 starts the command menu, 2 means the other side is still choosing). reset gives fresh
 * fighters, because a swap puts an otherTeam fighter into mainTeam itself.
 */
public final class Team implements Resettable {
    public int mode;
    public int battleType;
    public int allowedMask;
    public int hasEvent;
    public int menuState;
    public int viewX;
    public int viewY;
    public int viewWidth;
    public int viewHeight;
    public String playerName;
    public String enemyName;
    public int entryCount;
    public Fighter[] units = Fighter.createArray(8);
    /**
     * Starts as the same array as units, so a write through one field is seen through the other.
     */
    public Fighter[] entries = units;
    public boolean pendingDialog;
    public int panelOffsetX;

    public final void reset() {
        this.mode = 0;
        this.battleType = 0;
        this.allowedMask = 0;
        this.hasEvent = 0;
        this.menuState = 0;
        this.viewX = 0;
        this.viewY = 0;
        this.viewWidth = 0;
        this.viewHeight = 0;
        this.playerName = "";
        this.enemyName = "";
        this.entryCount = 0;
        // Both fields take the result of one createArray call, which keeps them on a single array;
        // fighters still referenced elsewhere are left untouched.
        this.entries = this.units = Fighter.createArray(8);
        this.pendingDialog = false;
        this.panelOffsetX = 0;
    }
}
