package unnamed;

public final class GroupSlot implements Resettable {
    public int x;
    public int y;
    public int size;
    public Group[] groups;

    /**
     * Each slot starts with 60 groups of its own.
     */
    public GroupSlot() {
        this.groups = null;
        this.groups = Group.createArray(60);
    }

    public final void reset() {
        this.x = 0;
        this.y = 0;
        this.size = 0;
        // The groups are cleared before the array is dropped, so after reset groups is null.
        GameScreen.resetAll(this.groups);
        this.groups = null;
    }
}
