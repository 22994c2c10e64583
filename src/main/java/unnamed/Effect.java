/*
 * An effect slot: its drawing position, its frame counters and the actor or fighter it is linked
 * to. reset frees the slot by zeroing imageId and every counter and dropping both links.
 */
package unnamed;

/**
 * An animation of a model played by SpriteManager, in the model's pose and transform, following
 * an actor or a fighter. A slot with imageId 0 is free.
 */
public final class Effect implements Resettable {
    public int type;
    public int imageId;
    public int pose;
    public int transform;
    public int x;
    public int y;
    /**
     * frame, frameCount and repeatCount are playback counters, all zero after reset.
     */
    public int frame;
    public int frameCount;
    public int repeatCount;
    public boolean removeOnDone;
    public boolean finished;
    public boolean started;
    public int layer;
    /**
     * trackingMode goes with the actor and fighter links; reset sets it to 0 and clears both
     * links.
     */
    public int trackingMode;
    public Actor actor;
    public Fighter fighter;

    public final void reset() {
        this.type = 0;
        this.imageId = 0;
        this.pose = 0;
        this.transform = 0;
        this.x = 0;
        this.y = 0;
        this.frame = 0;
        this.frameCount = 0;
        this.repeatCount = 0;
        this.removeOnDone = false;
        this.finished = false;
        this.started = false;
        this.layer = 0;
        this.trackingMode = 0;
        this.actor = null;
        this.fighter = null;
    }
}
