package unnamed;

public final class GroupSlot implements Resettable {
    public int cursorSlide;
    public int firstVisible;
    public int count;
    public Group[] entries;

    /**
     * Each slot starts with 60 groups of its own.
     */
    public GroupSlot() {
        this.entries = null;
        this.entries = Group.createArray(60);
    }

    public final void reset() {
        this.cursorSlide = 0;
        this.firstVisible = 0;
        this.count = 0;
        // The groups are cleared before the array is dropped, so after reset entries is null.
        GameScreen.resetAll(this.entries);
        this.entries = null;
    }
}
