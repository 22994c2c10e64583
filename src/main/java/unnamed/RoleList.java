/*
 * Holds the selected role index and three role records built by the constructor; reset clears the
 * roles and then drops the array.
 */
package unnamed;

public final class RoleList implements Resettable {
    public int index;
    public RoleInfo[] entries;
    public int blinkTimer;

    /**
     * Each slot starts with 3 roles of its own.
     */
    public RoleList() {
        this.index = 0;
        this.entries = null;
        this.entries = RoleInfo.createArray(3);
    }

    public final void reset() {
        this.index = 0;
        // The scenes are cleared first; after reset entries is null.
        GameScreen.resetAll(this.entries);
        this.entries = null;
    }
}
