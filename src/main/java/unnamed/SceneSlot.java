package unnamed;

public final class SceneSlot implements Resettable {
    public int index;
    public Scene[] scenes;

    /**
     * Each slot starts with 3 scenes of its own.
     */
    public SceneSlot() {
        this.index = 0;
        this.scenes = null;
        this.scenes = Scene.createArray(3);
    }

    public final void reset() {
        this.index = 0;
        // The scenes are cleared first; after reset scenes is null.
        GameScreen.resetAll(this.scenes);
        this.scenes = null;
    }
}
