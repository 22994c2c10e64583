/*
 * Runs the in-game map. loadMap parses a tile map resource into the shared map object, and
 * stepLoad spreads that parse and sprite preloading over many frames. Each frame, updateGame then
 * moves the hero, wandering actors, path movers and vehicle riders, and draws tiles, spawns,
 * portals and depth-sorted actors inside mainClipRect. All state is static and shared: the
 * viewport rectangle set by centerView converts world pixels to screen pixels for every draw, and
 * updateGame calls resetSlots before refilling spriteSlots and riderSlots. onTouch either sets
 * pendingAction for key steps, or sets a target and calls walkToTarget so that updateGame follows
 * the computed path. Map changes go through startTransition, which arms drawFade and switches
 * screen; enterMap either reuses the loaded map or unloads it and hands off to screen 8.
 */
package unnamed;

/**
 * Map screen implementation.
 */
public final class MapScreen extends GameScreen {
    // Client map layout used during ingame rendering.
    private static Rect viewport = new Rect();
    /**
     * viewCols and viewRows count the tile columns and rows that drawMapTiles and findSpawnTile
     * cover. setViewportSize recomputes them from the viewport above, so the starting values 11
     * and 10 only hold until its first call. The viewport holds the visible world-pixel rectangle:
     * centerView sets its x and y, and setViewportSize sets its width and height.
     */
    private static int viewCols = 11;
    private static int viewRows = 10;

    // Current interaction state.
    private static int pendingAction = -1;
    /**
     * Holds the key codes 12 to 15 that onTouch uses for up, down, left and right. When the hero
     * walks into a blocked cell, moveActor turns this value while pendingAction still holds the
     * pressed key, so the next updateGame step goes the turned way.
     */
    private static int lastDirection; // last direction that the hero moved in
    /**
     * Frames since the hero last moved, counted by updateGame and capped at 255. moveActor resets
     * it for the hero and stepLoad step 3 clears it. Name labels and the nearest-five name pass
     * wait until it reaches 10, so names vanish while the hero walks.
     */
    private static int idleTicks = 0;
    /**
     * Counts down once per handleInteraction call, taps included, so it can dip below zero between
     * portal checks; the portal scan runs only when it is at most 0 and then resets it to 0. A
     * portal refused for level sets it to 36, so the notice is not repeated on the next checked
     * frame.
     */
    private static int cooldownTicks = 0;
    /**
     * Filled by loadMap and setMapBounds, with id set by stepLoad. Tile reads take cells relative
     * to minRow and minCol. pxWidth and pxHeight give the bounded world size used for camera
     * clamping, transfers and the minimap.
     */
    private static MapData map = new MapData();
    /**
     * hero and the three fields below copy the references held in the inherited fields when the
     * class initialises, so they share those objects; a new object assigned to an inherited field
     * later is not seen here.
     */
    private static Mover hero = playerMover;
    private static TravelGroup travelGroup = relayState;
    private static GridState gridOverlay = overlay;
    private static HudState hudLayout = layoutState;

    // Temporary actor sorting slots used before drawing.
    private static ActorSlot[] spriteSlots = ActorSlot.createArray(24);
    /**
     * addToDrawList fills only slots 0 to 21, front first.
     */
    private static ActorSlot[] riderSlots = ActorSlot.createArray(24);

    // Cloud travel data.
    private static Point[] clouds = new Point[8];
    /**
     * Frame counter shared by two modes. drawFade squares it for the growing box and stops at 18,
     * and drawCloudTravel counts up to 100 before loading starts. startTransition sets it to 2 and
     * initCloudTravel sets it to 0.
     */
    private static int animTicks = 0;

    static {
        // Fills all eight slots so that initCloudTravel and drawCloudTravel can write point fields
        // directly; only the first four are animated.
        for (int i = 0; i < 8; i++) {
            clouds[i] = new Point();
        }
    }

    // Transition and timing state.
    private static int fadeX;
    /**
     * fadeX and fadeY are the screen-space centre of the box that drawFade grows. startTransition
     * sets them from a world point through toScreenX and toScreenY.
     */
    private static int fadeY;
    /**
     * Cleared by stepLoad step 3. updateGame sets it, and sends packet 207, once two seconds have
     * passed since enterTime. enterMap plays the title effect 9900003 only while it is false.
     */
    private static boolean introShown;
    /**
     * True while updateGame advances the hero's path. updateMover clears it when the hero's path
     * ends, and cancelWalkAndMenu clears it too. Together with menuActive it marks a walk started
     * from a menu, which menuWalkKept and tryConfirmMenu check.
     */
    private static boolean heroMoving;

    // Loading progress state.
    /**
     * These values index dirDeltaX and dirDeltaY and appear in mover paths and wanderDirs.
     * Entry 0 of the delta tables means no step.
     */
    private static final int DIR_RIGHT = 4;
    /**
     * Together with DIR_RIGHT, these are the only values on which updateMover and the wander
     * switch in updateGame move. Any other value means no step, and in a path it ends the walk.
     */
    private static final int DIR_UP = 1;
    private static final int DIR_DOWN = 2;
    private static final int DIR_LEFT = 3;

    // Movement direction deltas.
    private static final int[] dirDeltaX = { 0, 0, 0, -1, 1 };
    /**
     * Index 1 gives (0, -1), 2 gives (0, 1), 3 gives (-1, 0) and 4 gives (1, 0), with y growing
     * downward. updateMover scales them by 6, so four steps cross one 24-pixel cell; wandering
     * actors scale them by 3.
     */
    private static final int[] dirDeltaY = { 0, -1, 1, 0, 0 };

    // Step directions and screen offsets of the tracking arrow around the hero.
    private static final int[] ringOffsetX = {
            0, 1, 2, 2, 2, 2, 2, 1,
            0, -1, -2, -2, -2, -2, -2, -1
    };
    /**
     * Entry 0 is (0, -2), straight up, and the entries go clockwise in 2-pixel steps round a 5 by
     * 5 square: entry 4 is (2, 0), entry 8 is (0, 2) and entry 12 is (-2, 0). updateGame matches
     * the hero's single 2-pixel step toward the tracked point against them, and uses entry 0 when
     * none matches.
     */
    private static final int[] ringOffsetY = {
            -2, -2, -2, -1, 0, 1, 2, 2,
            2, 2, 2, 1, 0, -1, -2, -2
    };
    /**
     * For each direction, arrowOffsetX gives the arrow's x offset from the hero and arrowOffsetY
     * gives its y offset.
     */
    private static final int[] arrowOffsetX = {
            0, 15, 26, 33, 36, 33, 26, 15,
            0, -15, -26, -33, -36, -33, -26, -15
    };
    /**
     * One index picks both the pose and the position, so both tables have 16 entries like the
     * ring. Index 0 puts the arrow 72 pixels above the hero's position, index 4 puts it 36 right
     * and 24 up, and index 8 puts it 23 below.
     */
    private static final int[] arrowOffsetY = {
            -72, -67, -58, -43, -24, -5, 9, 18,
            23, 18, 9, -5, -24, -43, -58, -67
    };
    /**
     * Each row is one of four wander patterns of 20 steps. updateGame picks row wanderPattern % 4
     * and step (frameCount + animOffset) / 8 % 20, so each step lasts 8 frames and a full cycle
     * 160 frames. At 3 pixels a frame, one nonzero step moves 24 pixels, one cell. In each row the
     * up and down steps match in number, as do left and right, so an actor returns to its start
     * when no move is blocked; row 0 goes three cells up, three down, two left and two right.
     */
    private static final int[][] wanderDirs = {
            { 0, 0, 0, 1, 1, 1, 0, 0, 0, 2, 2, 2, 0, 0, 0, 3, 3, 4, 0, 4 },
            { 0, 0, 0, 3, 3, 0, 0, 0, 4, 4, 0, 3, 4, 0, 0, 2, 1, 1, 2, 0 },
            { 0, 2, 2, 3, 3, 1, 1, 0, 4, 4, 0, 1, 2, 1, 2, 0, 0, 1, 2, 0 },
            { 0, 0, 4, 4, 0, 0, 0, 2, 2, 1, 0, 3, 4, 3, 0, 2, 1, 1, 3, 0 }
    };

    // Vehicle effect id for each transfer mode.
    private static final int[] vehicleIdByMode = {
            0, 0, 1500002, 0, 0, 1500006, 1500005, 1500001,
            1500003, 1500004, 2200191, 2200204, 0
    };

    /**
     * Each of the first four clouds slides from its start point toward its target, then jumps
     * back to the start.
     */
    private static final int[] cloudStartX = { 380, 260, 380, 400 };
    /**
     * Each end row equals its start row, so a cloud travels only leftward; cloud 0, for example,
     * crosses 480 pixels from x 380 to -100.
     */
    private static final int[] cloudStartY = { 100, 120, 160, 200 };
    private static final int[] cloudEndX = { -100, -180, -160, -200 };
    private static final int[] cloudEndY = { 100, 120, 160, 200 };
    /**
     * Passed as the step argument to movePointToward, so later clouds in the list move faster: 8
     * for cloud 0, up to 32 for cloud 3.
     */
    private static final int[] cloudSpeed = { 8, 16, 24, 32 };

    // Minimap rectangle in screen space.
    private static Rect minimapRect = new Rect(193, 0, 40, 28);

    /**
     * Cell offsets round a target cell, with y growing downward. Entries 0 to 7 are the eight
     * neighbours at distance 1, going clockwise from the top-left (-1, -1). Entries 8 to 23 are
     * the sixteen cells at distance 2, going clockwise from (-2, -2). tryDirections adds the
     * chosen entry to the target's cell.
     */
    private static final int[] neighborDeltaX = {
            -1, 0, 1, 1, 1, 0, -1, -1,
            -2, -1, 0, 1, 2, 2, 2, 2,
            2, 1, 0, -1, -2, -2, -2, -2
    };
    private static final int[] neighborDeltaY = {
            -1, -1, -1, 0, 1, 1, 1, 0,
            -2, -2, -2, -2, -2, -1, 0, 1,
            2, 2, 2, 2, 2, 1, 0, -1
    };

    // Neighbour search orders used when a tapped cell is blocked.
    private static final int[] northPath = {
            1, 0, 2, 10, 9, 11, 12, 8
    };
    /**
     * These paths and northPath above list indices into the neighbour tables: each path's three
     * nearest cells come first, then five cells at distance 2, all on one side of the target.
     * northPath stays above the target (its first entry, index 1, is (0, -1)), southPath below,
     * westPath left and eastPath right. walkToTarget tries only the first three entries on its
     * first pass and all eight on the second.
     */
    private static final int[] southPath = {
            5, 6, 4, 18, 19, 17, 16, 20
    };
    private static final int[] westPath = {
            7, 6, 0, 22, 23, 21, 20, 8
    };
    private static final int[] eastPath = {
            3, 4, 2, 14, 13, 15, 16, 12
    };

    /**
     * Spawns the arrival effect of an actor at a world position.
     */
    protected static final void spawnArrivalEffect(int actorId, int x, int y) {
        // The instance id is actorId + 9900005 while the animation id stays 9900005, so each actor
        // gets its own effect. updateGame finds the hero's effect by the same sum to tell when a
        // mode 4 exit has finished.
        Effect effect = GameScreen.spawnEffect(actorId + 9900005, 9900005, 0, 0, x, y);
        // trackingMode 1 marks x and y as world coordinates, and onTouch converts them before
        // hit-testing.
        effect.trackingMode = 1;
        // The arguments 1 and true are the same pair that onTouch pairs with repeatCount 1 and
        // removeOnDone true for a marker that should play once and go.
        GameScreen.playEffect(effect, 1, true);
    }

    /**
     * Sets the vehicle of an actor and shows its arrival effect.
     */
    private static void setVehicle(Actor actor, int vehicleId) {
        // A null actor is ignored. A vehicle id of 0 clears the vehicle without an effect, which
        // is how playTransfer's zero entries leave the hero on foot. addToDrawList sends any actor
        // with a nonzero vehicle to the rider list.
        if (actor == null) {
            return;
        }
        actor.vehicleId = vehicleId;
        if (actor.vehicleId != 0) {
            spawnArrivalEffect(actor.id, actor.x, actor.y);
        }
    }

    /**
     * Converts a world X coordinate to screen-space.
     */
    protected static final int toScreenX(int value) {
        // Subtracts the viewport origin and adds the clip origin. With viewport.x 200 and
        // mainClipRect.x 0, world x 330 lands at screen x 130; onTouch reverses this mapping for
        // taps.
        return value - viewport.x + mainClipRect.x;
    }

    /**
     * Converts a world Y coordinate to screen-space.
     */
    protected static final int toScreenY(int value) {
        // The same mapping for y: with the clip at y 32, a world y equal to viewport.y lands on
        // screen row 32.
        return value - viewport.y + mainClipRect.y;
    }

    /**
     * Gets map cell value.
     */
    private static int tileFlags(int row, int col) {
        // row and col are relative to the bounds origin, so the index shifts them into the full
        // grid, which is map.cols wide. With cols 40, minRow 2 and minCol 3, cell (0, 0) reads
        // index 2 * 40 + 3 = 83. There is no range check here. The byte sign-extends, so callers
        // mask the value with 128 or 127.
        if (map.tiles != null) {
            return map.tiles[(row + map.minRow) * map.cols + (col + map.minCol)];
        }
        return 0;
    }

    /**
     * Checks spawn proximity.
     */
    private static boolean inTileRange(int cellX, int cellY, int targetCellX, int targetCellY) {
        // Returns true when cellX is targetCellX or targetCellX + 1 and cellY equals targetCellY. Callers pass the x cells first,
        // so the hero may stand on the target column or one column to its right, on the same row.
        return cellX >= targetCellX && cellX <= targetCellX + 1 && cellY == targetCellY;
    }

    /**
     * Checks map walkability.
     */
    protected static final boolean isWalkable(int row, int col) {
        // Callers pass pixel / 24. Integer division truncates toward zero, so pixel values from
        // -23 to -1 still give cell 0 and pass the range checks below.
        if (map.tiles == null) {
            return false;
        }
        // row and col are relative to the bounds origin, like tileFlags, so they are checked
        // against the bounds; a cell outside them would read a wrong cell or past the grid.
        if (col < 0 || col > map.maxCol - map.minCol) {
            return false;
        }
        if (row < 0 || row > map.maxRow - map.minRow) {
            return false;
        }
        // Bit 7 of the cell byte (128) marks a blocked cell; the low seven bits are the tile
        // module that drawMapTiles draws.
        return (tileFlags(row, col) & 128) == 0;
    }

    /**
     * Resets sprite and rider slot arrays.
     */
    private static void resetSlots() {
        // updateGame calls this before it refills both lists each frame. addToDrawList finds free
        // places by looking for slots whose actor is null.
        GameScreen.releaseSlots(spriteSlots);
        GameScreen.releaseSlots(riderSlots);
    }

    /**
     * Checks if an actor is visible inside the camera.
     */
    private static boolean isOnScreen(Actor actor) {
        // This writes the global sharedRect, so any result still held there, such as
        // findSpawnTile's, is lost.
        Rect other = GameScreen.sharedRect;
        // The box is the body model's bounds placed at the actor's position, without the facing
        // mirror that handleInteraction applies. A missing model counts as off screen, so that
        // actor is not added; any nonzero overlap code counts as visible.
        Model frame = GameScreen.getItemData(actor.bodyId);
        if (frame == null) {
            return false;
        }
        int boxLeft = actor.x + frame.left;
        int top = actor.y + frame.top;
        int width = frame.right - frame.left;
        int height = frame.bottom - frame.top;
        other.set(boxLeft, top, width, height);
        int overlapCode = GameScreen.rectOverlapCode(viewport, other);
        return overlapCode != 0;
    }

    /**
     * Returns the world-space bottom Y of an actor (for depth sorting).
     */
    private static int actorBottom(Actor actor) {
        // An empty slot reads as 65535. addToDrawList therefore treats the empty slot after the
        // last actor as deeper than any entry and inserts before it.
        int bottom = 65535;
        if (actor != null) {
            bottom = actor.y;
        }
        return bottom;
    }

    /**
     * Shifts sprite slots to make room for insertion by Y depth.
     */
    private static void shiftSlots(int startIndex, int maxIndex) {
        // Copies from the top down, so each entry is moved before it is overwritten. The entry at
        // maxIndex goes to maxIndex + 1, and whatever was there is lost. addToDrawList passes 22,
        // so the 24-slot array's last slot takes the overflow.
        for (int i = maxIndex; i >= startIndex; i--) {
            spriteSlots[i + 1].actor = spriteSlots[i].actor;
        }
    }

    /**
     * Adds an actor to the depth-sorted sprite render list, or to the
     * rider list while it travels on a vehicle.
     */
    private static void addToDrawList(Actor actor) {
        // Vehicle riders skip depth sorting and are drawn by the rider pass in updateGame. When
        // all 22 rider slots are taken, the rider is not drawn this frame.
        if (actor.vehicleId != 0) {
            // Takes the first free rider slot among 0 to 21, so riders keep their order of arrival
            // rather than a depth order.
            int i = 0;
            Actor rider = actor;
            while (i < 22) {
                Actor check = riderSlots[i].actor;
                if (check == null) {
                    break;
                }
                i++;
            }
            if (i >= 22) {
                return;
            }
            riderSlots[i].actor = rider;
            return;
        }

        // Only non-riders are culled here. The rider pass in updateGame culls riders itself and
        // moves them even when they are off screen.
        if (!isOnScreen(actor)) {
            return;
        }
        // Slots 0 to 21 stay sorted by y, smallest first, so drawActors paints back to front. With
        // y 50 and 80 stored, an actor at 60 goes into slot 1 by the first test at slot 0, and one
        // at 40 goes into slot 0 by the second test. One at 90 lands in slot 2, because the empty
        // slot after 80 reads as 65535.
        int drawY = actorBottom(actor);
        for (int i = 0; i < spriteSlots.length - 2; i++) {
            Actor existing = spriteSlots[i].actor;
            if (existing == null) {
                spriteSlots[i].actor = actor;
                break;
            }

            int currentY = actorBottom(spriteSlots[i].actor);
            int nextY = actorBottom(spriteSlots[i + 1].actor);
            if (currentY <= drawY && drawY <= nextY) {
                shiftSlots(i + 1, spriteSlots.length - 2);
                spriteSlots[i + 1].actor = actor;
                break;
            }
            if (drawY <= currentY) {
                shiftSlots(i, spriteSlots.length - 2);
                spriteSlots[i].actor = actor;
                break;
            }
        }
    }

    /**
     * Draws registered actors: shadows and bodies on layer 0, names and
     * markers on layer 1.
     */
    private static void drawActors(int layer) {
        int i;
        // Walks all 24 slots, overflow slots included, and skips empty slots and actors with id 0.
        // Layer 0 draws the cursor and body, and layer 1 draws names and markers; updateGame draws
        // NPC spawns and riders between the two calls.
        for (i = 0; i < spriteSlots.length; i++) {
            Actor slot = spriteSlots[i].actor;
            if (slot == null) {
                continue;
            }
            if (slot.id == 0) {
                continue;
            }
            int screenX = toScreenX(slot.x);
            int screenY = toScreenY(slot.y);
            if (layer == 1) {
                int labelY = screenY;
                int markerId = 0;
                int markerFrame = 0;
                if (slot != null && slot.state != 255) {
                    int frameHeight = GameScreen.getFrameHeight(slot.bodyId, 0);
                    // Non-hero kind 1 actors with category 1 or 2 get a plain label only when
                    // updateGame's nearest-five pass set showName. Kind 2 actors and the hero get
                    // their own styled colour. Other actors get no name.
                    if (idleTicks >= 10) {
                        if (slot.kind != 2 && slot.id != hero.actor.id) {
                            if (slot.kind == 1 && slot.category <= 2 && slot.showName) {
                                int textColor = 0xFFFFFF;
                                int outlineColor = 0x000000;
                                switch (slot.category) {
                                    case 1:
                                        outlineColor = 0xFF0000;
                                        textColor = 0xFFFFFF;
                                        break;
                                    case 2:
                                        outlineColor = 0x0000F0;
                                        textColor = 0xFFFFFF;
                                        break;
                                    case 4:
                                        outlineColor = 0x00FF00;
                                        textColor = 0xFFFFFF;
                                        break;
                                    case 5:
                                        outlineColor = 0x000000;
                                        textColor = 0xFFFF00;
                                        break;
                                    case 6:
                                        outlineColor = 0xFFFFFF;
                                        textColor = 0x0000A0;
                                        break;
                                    default:
                                        break;
                                }
                                GameScreen.drawLabel(slot.name, screenX,
                                        labelY + frameHeight - 12,
                                        mainClipRect,
                                        textColor, outlineColor);
                                // Each label lowers labelY by 13 pixels, so the marker drawn
                                // afterwards sits above the name.
                                labelY -= 13;
                            }
                        } else {
                            GameScreen.drawStyledLabel(slot.name,
                                    slot.nameColor,
                                    screenX - GameScreen.textWidthOf(slot.name) / 2,
                                    labelY + frameHeight - 12,
                                    mainClipRect);
                            labelY -= 13;
                        }
                    }
                    // Adding animOffset puts actors that share a sprite out of step with each
                    // other.
                    int tick = GameScreen.frameCount + slot.animOffset;
                    // For kind 2 actors, markerId is a frame number in sprite 5100001. The value 5
                    // instead spawns a one-shot effect attached to the actor and clears markerId,
                    // so the effect starts once and no marker is drawn that frame. Other kinds use
                    // markerId itself as a sprite id when it is above 5000000.
                    if (slot.kind == 2) {
                        if (slot.markerId > 0) {
                            markerId = 5100001;
                            markerFrame = slot.markerId;
                            if (slot.markerId == 5) {
                                Effect ef = GameScreen.spawnEffect(5100001 + slot.id,
                                        5100001, 5, 0, slot.x, slot.y);
                                ef.layer = 0;
                                GameScreen.attachEffect(ef, slot, null, 2);
                                GameScreen.playEffect(ef, 1, true);
                                slot.markerId = 0;
                                markerId = 0;
                            }
                        }
                    } else if (slot.markerId > 5000000) {
                        markerId = slot.markerId;
                    }
                    GameScreen.drawSpriteFrame(
                            markerId, markerFrame,
                            tick, 0,
                            screenX, labelY + frameHeight, false);
                }
            } else {
                // The cursor is skipped only for kind 1 actors whose category is above 2.
                if (slot.kind != 1 || slot.category <= 2) {
                    GameScreen.drawCursor(screenX, screenY);
                }
                drawActor(slot, screenX, screenY);
            }
        }
    }

    /**
     * Draws a mount or vehicle and returns the vertical offset for the actor
     * drawn on top of it.
     */
    private static int drawMount(int mountId, int frameIdx, int flags, int x, int y) {
        // mountHeight stays 0 without a mount, so an unmounted caller gets only the bob.
        int mountHeight = 0;
        int mountFrame = frameIdx;
        // Mount 2200191 is drawn in frame 1, whatever frame the caller asks for.
        if (mountId == 2200191) {
            mountFrame = 1;
        }
        if (mountId != 0) {
            GameScreen.drawSpriteFrame(mountId, mountFrame, GameScreen.frameCount, flags, x, y, false);
            mountHeight = GameScreen.getFrameHeight(mountId, 0);
        }
        // This adds a one-pixel bob, since frameTick % 4 / 2 gives 0, 0, 1, 1. The bob is added
        // even when mountId is 0.
        return mountHeight + GameScreen.frameCount % 4 / 2;
    }

    /**
     * Draws a single actor, optionally on its mount.
     */
    private static void drawActor(Actor actor, int screenX, int screenY) {
        int mountOffset = 0;
        int frameIdx = actor.action;
        if (actor == null) {
            return;
        }
        // State 255 marks an actor that has vanished, through applyTransferState's state 25 or a
        // finished 21 to 24 departure ride, so it is not drawn.
        if (actor.state == 255) {
            return;
        }

        // For a mounted actor, its action picks the mount's frame. The rider is drawn in frame 0,
        // offset by the height that drawMount returns.
        if (actor.mountId > 0) {
            mountOffset = drawMount(actor.mountId, actor.action, actor.facing, screenX, screenY);
            frameIdx = 0;
        }

        // Body and head are drawn together, animated by the frame counter plus animOffset. facing
        // is passed as the draw flags, and the y is shifted by the mount offset.
        GameScreen.drawSprite(actor.bodyId, actor.headId, frameIdx,
                GameScreen.frameCount + actor.animOffset, actor.facing, screenX, screenY + mountOffset);
    }

    /**
     * Sets the main clip rectangle in screen-space coordinates.
     */
    protected static final void setMainClip(int x, int y, int w, int h) {
        // mainClipRect is the screen area the map occupies, and toScreenX and toScreenY add its
        // origin. renderHud, stepLoad and enterMap move its top between y 32 and y 48.
        GameScreen.setRect(mainClipRect, x, y, w, h);
    }

    /**
     * Applies the current viewport size and grid dimensions.
     */
    protected static final void setViewportSize(int width, int height) {
        viewport.width = width;
        viewport.height = height;
        // One extra column and two extra rows cover tiles cut off by an unaligned viewport. A 240
        // by 256 view gives 240 / 24 + 1 = 11 columns and 256 / 24 + 2 = 12 rows.
        viewCols = viewport.width / 24 + 1;
        viewRows = viewport.height / 24 + 2;
    }

    /**
     * Stores map limits for camera clamping.
     */
    protected static final void setMapBounds(int minX, int minY, int maxX, int maxY) {
        // The bounds are inclusive cell indices into the loaded grid, and every conversion from
        // bounds-relative cells back to the grid adds minCol and minRow.
        map.minCol = minX;
        map.minRow = minY;
        map.maxCol = maxX;
        map.maxRow = maxY;
        // Inclusive bounds add one cell: columns 0 to 39 make 40 * 24 = 960 pixels.
        map.pxWidth = (map.maxCol - map.minCol + 1) * 24;
        map.pxHeight = (map.maxRow - map.minRow + 1) * 24;

        new StringBuffer().append(map.minCol).append(" ")
                .append(map.minRow).append(" ")
                .append(map.maxCol).append(" ")
                .append(map.maxRow).toString();

        new StringBuffer("map.map_px_width=")
                .append(map.pxWidth)
                .append("map.map_px_height=")
                .append(map.pxHeight).toString();
    }

    private static void updateMapBounds() {
        // Called from loadMap once the grid size is known, and from enterMap. Scene bounds are
        // used when present; otherwise the whole grid is.
        if (scene.hasBounds) {
            setMapBounds(scene.minCol, scene.minRow,
                    scene.maxCol, scene.maxRow);
        } else {
            // trimBottom takes 10 rows off GameScreen.tileRows, not off map.rows, so repeated
            // calls do not shrink the map again.
            if (scene.trimBottom) {
                map.rows = GameScreen.tileRows - 10;
            }
            setMapBounds(scene.minCol, scene.minRow,
                    map.cols - 1, map.rows - 1);
        }
    }

    /**
     * Loads a map resource and fills the current runtime map object.
     */
    protected static final boolean loadMap(int mapId) {
        new StringBuffer(" map_loadMap.mapID=").append(mapId).toString();
        // Returns false only when the resource cannot be read. Only image decoding is guarded, so
        // a short file throws ArrayIndexOutOfBoundsException out of this method.
        byte[] data = GameScreen.loadBytes(null, mapId, ".xym", 0);
        if (data == null) {
            return false;
        }

        // Skips 8 header bytes. Counts are single signed bytes, and a count of zero or less
        // allocates nothing and reads no entries.
        int offset = 8;
        map.bitmapCount = data[offset++];
        if (map.bitmapCount > 0) {
            map.bitmaps = new Sprite[map.bitmapCount];

            for (int i = 0; i < map.bitmapCount; i++) {
                // Each bitmap entry holds a width byte, a height byte and a length byte. The path
                // string is the first pLen - 5 of the following pLen bytes, and offset then skips
                // all pLen of them.
                byte bitmapWidth = data[offset++];
                byte bitmapHeight = data[offset++];
                byte pLen = data[offset++];

                map.bitmaps[i] = new Sprite();
                map.bitmaps[i].path = new String(data, offset, pLen - 5);
                map.bitmaps[i].width = bitmapWidth;
                map.bitmaps[i].height = bitmapHeight;
                offset += pLen;
            }
        }

        new StringBuffer("}WH{=").append(data[offset])
                .append(" ").append(data[offset + 1])
                .append(" ").append(data[offset + 2])
                .append(" ").append(data[offset + 3])
                .append(" ").append(data[offset + 4]).toString();
        // Skips a 4-byte section header before the grid size.
        offset += 4;

        // The grid size goes into GameScreen.tileCols and tileRows as well as into map.
        // updateMapBounds reads GameScreen.tileRows when trimming, so these assignments must come
        // before it.
        GameScreen.tileCols = data[offset++];
        GameScreen.tileRows = data[offset++];
        int mapSize = GameScreen.tileCols * GameScreen.tileRows;
        map.cols = GameScreen.tileCols;
        map.rows = GameScreen.tileRows;
        updateMapBounds();

        new StringBuffer("}MD{=").append(data[offset])
                .append(" ").append(data[offset + 1])
                .append(" ").append(data[offset + 2])
                .append(" ").append(data[offset + 3])
                .append(" ").append(data[offset + 4]).toString();
        offset += 4;
        // map.tiles is assigned only when the grid has more than one cell. The next cols * rows
        // bytes are then one flag byte per cell, row by row, as tileFlags indexes them.
        if (mapSize > 1) {
            map.tiles = new byte[mapSize];
            System.arraycopy(data, offset, map.tiles, 0, mapSize);
            offset += mapSize;
        }

        new StringBuffer("}MOD{=").append(data[offset])
                .append(" ").append(data[offset + 1])
                .append(" ").append(data[offset + 2])
                .append(" ").append(data[offset + 3])
                .append(" ").append(data[offset + 4]).toString();
        // Skips a 5-byte section header, as the sections after it do too.
        offset += 5;

        map.moduleCount = data[offset++];
        if (map.moduleCount > 0) {
            new StringBuffer(" map.moduleCount=").append(map.moduleCount).toString();
            map.modules = new TileRef[map.moduleCount];

            for (int i = 0; i < map.moduleCount; i++) {
                // Each module is five bytes. The first is the info byte, kept signed and split by
                // drawTile; the other four are read unsigned through & 255.
                map.modules[i] = new TileRef(
                        data[offset],
                        data[offset + 1] & 255,
                        data[offset + 2] & 255,
                        data[offset + 3] & 255,
                        data[offset + 4] & 255);
                offset += 5;
            }
        }

        new StringBuffer("}ANI{=").append(data[offset])
                .append(" ").append(data[offset + 1])
                .append(" ").append(data[offset + 2])
                .append(" ").append(data[offset + 3])
                .append(" ").append(data[offset + 4]).toString();
        offset += 5;

        // Animations nest three levels. A frame count comes first, then an item count per frame,
        // then per item a module index and signed x and y pixel offsets that drawSpawns adds to
        // the spawn's cell.
        map.animCount = data[offset++];
        if (map.animCount > 0) {
            map.anims = new MapAnimation[map.animCount];

            for (int i = 0; i < map.animCount; i++) {
                map.anims[i] = new MapAnimation();
                map.anims[i].frameCount = data[offset++];
                AnimationFrame[] cells = new AnimationFrame[map.anims[i].frameCount];

                for (int j = 0; j < map.anims[i].frameCount; j++) {
                    cells[j] = new AnimationFrame();
                    cells[j].itemCount = data[offset++];
                    AnimationPart[] zoneItems = new AnimationPart[cells[j].itemCount];

                    for (int k = 0; k < cells[j].itemCount; k++) {
                        zoneItems[k] = new AnimationPart();
                        zoneItems[k].moduleIndex = data[offset++];
                        zoneItems[k].offsetX = data[offset++];
                        zoneItems[k].offsetY = data[offset++];
                    }

                    cells[j].items = zoneItems;
                }

                map.anims[i].frames = cells;
            }
        }

        new StringBuffer("}OBJ{=").append(data[offset])
                .append(" ").append(data[offset + 1])
                .append(" ").append(data[offset + 2])
                .append(" ").append(data[offset + 3])
                .append(" ").append(data[offset + 4]).toString();
        offset += 5;

        // Objects and NPCs share a three-byte record: animation index, column and row. Column and
        // row are full-grid cells, from which drawSpawns subtracts the bounds origin.
        map.objectCount = data[offset++];
        if (map.objectCount > 0) {
            map.objects = new Spawn[map.objectCount];

            for (int i = 0; i < map.objectCount; i++) {
                map.objects[i] = new Spawn();
                map.objects[i].animIndex = data[offset++];
                map.objects[i].col = data[offset++];
                map.objects[i].row = data[offset++];
            }
        }

        new StringBuffer("}NPC{=").append(data[offset])
                .append(" ").append(data[offset + 1])
                .append(" ").append(data[offset + 2])
                .append(" ").append(data[offset + 3])
                .append(" ").append(data[offset + 4]).toString();
        offset += 5;

        map.npcCount = data[offset++];
        if (map.npcCount > 0) {
            map.npcs = new Spawn[map.npcCount];

            for (int i = 0; i < map.npcCount; i++) {
                map.npcs[i] = new Spawn();
                map.npcs[i].animIndex = data[offset++];
                map.npcs[i].col = data[offset++];
                map.npcs[i].row = data[offset++];
            }
        }

        for (int i = 0; i < map.bitmapCount; i++) {
            new StringBuffer(" map.bmpInfo[i].pData = ").append(map.bitmaps[i].path).toString();
            // Each image is read by its path from a .xyp resource. A failed decode is caught per
            // bitmap, as is null data, which throws NullPointerException at imageData.length. The
            // map still loads in either case, with that bitmap's pixels unset.
            byte[] imageData = GameScreen.loadBytes(map.bitmaps[i].path, 0, ".xyp", 0);
            try {
                map.bitmaps[i].pixels = GameScreen.decodeImage(imageData, 0, imageData.length);
            } catch (Exception e) {
                new StringBuffer("error map.bmpInfo[i].pData = ").append(map.bitmaps[i].path).toString();
                e.printStackTrace();
            }
        }
        return true;
    }

    /**
     * Queues a screen transition toward the requested target map.
     */
    private static void startTransition(int target, int anchorX, int anchorY) {
        // requestBounds.y carries the target map id, the same field loadMapData fills when it asks
        // for a download.
        requestBounds.y = target;
        // The fade in drawFade grows with animTicks squared, so starting at 2 skips the
        // smallest frames.
        animTicks = 2;
        // Clearing sceneReceived makes drawFade hold at full size until a new scene arrives before
        // it switches to screen 7.
        sceneReceived = false;
        // The anchor is a world point; converting it now fixes the fade centre on screen even if
        // the camera moves afterwards.
        fadeX = toScreenX(anchorX);
        fadeY = toScreenY(anchorY);
        setScreen(5);
    }

    /**
     * Cancels the current walk and menu state.
     */
    protected static void cancelWalkAndMenu() {
        // Packet 230 is sent only while a menu is active, and the flag is then cleared, so
        // repeated calls send it once.
        if (menuActive) {
            sendPacket(230, false);
            menuActive = false;
        }

        // pendingAction -1 stops both key steps and path following in updateGame. hero.pathIndex
        // is left as it is, so the path is halted, not cleared.
        heroMoving = false;
        menuFlag = false;
        pendingAction = -1;
        hero.actor.action = 0;
    }

    /**
     * Handles portals and nearby actors around the hero.
     */
    private static void handleInteraction(boolean perFrame) {
        // updateGame calls this with perFrame true once per frame. Calls with false come from a
        // tap on the mark, key code 20, and the end of a hero path during a menu walk. The
        // per-frame call handles portals, battle contact and marking the nearest talkable actor;
        // the other calls talk to that actor.
        Actor target = null;
        int bestDistance = 32767;

        int hx = hero.actor.x;
        int hy = hero.actor.y;
        int heroCellX = hx / 24;
        int heroCellY = hy / 24;

        // Nothing happens while a request is pending or while the hero rides a vehicle.
        if (pendingRequest) {
            return;
        }

        if (hero.actor.vehicleId != 0) {
            return;
        }

        // Finish the tap marker once the hero stands on it.
        Effect markerEffect = getEffect(9900004);
        if (markerEffect != null) {
            int mx = markerEffect.x;
            int my = markerEffect.y;
            // The marker's loop ends once the hero reaches the marker's cell or the cell just
            // right of it.
            if (inTileRange(heroCellX, heroCellY, mx / 24, my / 24)) {
                markerEffect.repeatCount = 1;
                markerEffect.removeOnDone = true;
            }
        }

        cooldownTicks--;

        int index;
        int sx;
        int sy;
        // Portals are checked only on every fourth frame, and only once the cooldown has run out.
        if (GameScreen.frameCount % 4 == 0 && cooldownTicks <= 0) {
            cooldownTicks = 0;

            for (index = 0; index < scene.portalCount; index++) {
                sx = scene.portals[index].x;
                sy = scene.portals[index].y;
                if (inTileRange(heroCellX, heroCellY, sx / 24, sy / 24)) {
                    // Portals fire only for the per-frame call with perFrame set, not for taps
                    // or path ends.
                    if (perFrame) {
                        // A high enough level starts the fade toward the portal's target map and
                        // ends the call. Otherwise the portal's text is shown, walking stops, and
                        // the 36-tick cooldown keeps the refusal from repeating on the next
                        // checked frame.
                        if (hero.actor.level >= scene.portals[index].minLevel) {
                            portalClosed = scene.portals[index].closed;
                            // The fade is centred on the portal point plus (24, 12), the same
                            // point from which updateGame measures the hero's distance when
                            // animating portals.
                            startTransition(scene.portals[index].targetMap,
                                    scene.portals[index].x + 24,
                                    scene.portals[index].y + 12);
                            return;
                        } else {
                            pendingAction = -1;
                            cooldownTicks = 36;
                            showNotice(scene.portals[index].text);
                            return;
                        }
                    }
                }
            }
        }

        // Only actors in state 0 within two cells of the hero on both axes are considered. With
        // the hero in cell (10, 5), an actor in cell (12, 7) qualifies and one in cell (13, 5)
        // does not.
        for (index = 0; index < actorCount; index++) {
            sx = actors[index].x / 24;
            sy = actors[index].y / 24;
            if (actors[index].state == 0 &&
                    ((heroCellX < sx - 2) || (heroCellX > sx + 2) ||
                            (heroCellY < sy - 2) || (heroCellY > sy + 2)) == false) {
                if (actors[index].category == 1) {
                    // Contact needs the per-frame call. When menuFlag is set, it also needs a
                    // nonzero pendingAction or a standing hero.
                    if (perFrame &&
                            (menuFlag == false || pendingAction != 0 || hero.actor.action == 0)) {
                        Model heroFrame = GameScreen.getItemData(hero.actor.bodyId);
                        Model actorFrame = GameScreen.getItemData(actors[index].bodyId);

                        if (heroFrame != null && actorFrame != null) {
                            Rect heroRect = GameScreen.sharedRect;
                            // Each box's top edge is placed at half of frame.top, and facing 1
                            // mirrors the box about the actor's x. For left -10, right 14, top -40
                            // and bottom 0, facing 0 gives x - 10 with width 24 and y - 20 with
                            // height 20; facing 1 starts the box at x - 14.
                            int heroBoxLeft = hero.actor.facing == 0 ? heroFrame.left : -heroFrame.right;
                            heroRect.set(hero.actor.x + heroBoxLeft, hero.actor.y + heroFrame.top / 2,
                                    heroFrame.right - heroFrame.left, heroFrame.bottom - heroFrame.top / 2);

                            Rect actorRect = GameScreen.spareRect;
                            int actorBoxLeft = actors[index].facing == 0 ? actorFrame.left : -actorFrame.right;
                            actorRect.set(actors[index].x + actorBoxLeft, actors[index].y + actorFrame.top / 2,
                                    actorFrame.right - actorFrame.left, actorFrame.bottom - actorFrame.top / 2);

                            // Contact counts only after five seconds in the scene, measured from
                            // the enterTime that enterMap stores, and both overlap orders are
                            // tested. The int casts of the millisecond clock cancel in the
                            // subtraction as long as the two readings are less than 2^31
                            // milliseconds apart.
                            if ((int) System.currentTimeMillis() - scene.enterTime > 5000
                                    && (GameScreen.rectOverlapCode(heroRect, actorRect) != 0
                                            || GameScreen.rectOverlapCode(actorRect, heroRect) != 0)) {

                                // With health above 1, the battle screen opens and event 500 names
                                // the actor. Either way the call returns, so at most one contact
                                // is handled per call.
                                if (hero.health > 1) {
                                    GameScreen.setOpponentName(actors[index].name);
                                    GameScreen.setScreen(10);
                                    GameScreen.sendEvent(500, actors[index].id,
                                            0, 0, 0, 0, true);
                                }
                                return;
                            }
                        }
                    }
                } else if (actors[index].category == 4 ||
                        actors[index].category == 2 ||
                        actors[index].category == 3) {
                    // Among actors in categories 2, 3 and 4, the nearest by squared pixel distance
                    // is kept; on equal distance the earlier actor stays.
                    if (target == null) {
                        target = actors[index];
                        bestDistance = (target.x - hero.actor.x) * (target.x - hero.actor.x)
                                + (target.y - hero.actor.y) * (target.y - hero.actor.y);
                    } else {
                        int d = (actors[index].x - hero.actor.x) * (actors[index].x - hero.actor.x)
                                + (actors[index].y - hero.actor.y) * (actors[index].y - hero.actor.y);
                        if (d < bestDistance) {
                            bestDistance = d;
                            target = actors[index];
                        }
                    }
                }
            }
        }

        // With no candidate nothing changes, so a mark effect from an earlier frame stays where it
        // was.
        if (target == null) {
        } else if (perFrame) {
            // Turn the actor towards the hero and mark it.
            if (target.category == 2) {
                // Category 2 actors turn toward the hero. Facing 0 is the direction of growing x,
                // as moveActor sets it.
                if (hero.actor.x > target.x) {
                    target.facing = 0;
                } else {
                    target.facing = 1;
                }
            }

            int rx = target.x;
            int ry = target.y;
            // The mark effect 9900002 follows the nearest actor in world coordinates, and onTouch
            // hit-tests taps against a 40 by 52 box above it.
            Effect markEffect = getEffect(9900002);
            if (markEffect != null) {
                markEffect.x = rx;
                markEffect.y = ry;
            } else {
                Effect newMark = GameScreen.spawnEffect(9900002, 9900002, 0, 0, rx, ry);
                newMark.layer = 1;
                newMark.trackingMode = 1;
                GameScreen.playEffect(newMark, 1, true);
            }
        } else {
            // Talk to the marked actor by its category.
            if (target.category == 4) {
                // Category 4 sends event 206 and leaves the actor moving. Other categories send
                // event 205 and stop the actor's wandering.
                if (!pendingRequest) {
                    GameScreen.sendEvent(206, target.id,
                            0, 0, 0, 0, true);
                }
            } else {
                GameScreen.sendEvent(205, target.id,
                        0, 0, 0, 0, true);
                stopActor(target.id);
            }
        }
    }

    /**
     * Stops the wandering of the actor with the given id, so it stays while it is talked to.
     */
    private static void stopActor(int id) {
        // Clears wanderPattern and action on every actor with the id, so updateGame does not move
        // it until wanderPattern is set again.
        for (int i = 0; i < actorCount; i++) {
            if (actors[i].id == id) {
                actors[i].wanderPattern = 0;
                actors[i].action = 0;
            }
        }
    }

    /**
     * Moves an actor, turning the keyed direction when the target cell is
     * blocked.
     */
    private static void moveActor(Actor actor, int targetX, int targetY) {
        // Facing changes only on horizontal movement, so vertical steps keep the last left or
        // right facing.
        if (targetX > actor.x) {
            actor.facing = 0;
        } else if (targetX < actor.x) {
            actor.facing = 1;
        }

        // An actor already standing on a blocked cell moves without any check, which lets it leave
        // that cell.
        if (isWalkable(actor.y / 24, actor.x / 24)) {
            if (isWalkable(targetY / 24, targetX / 24)) {
                if (pendingAction != 0) {
                    lastDirection = pendingAction;
                }
                actor.x = targetX;
                actor.y = targetY;
            } else {
                // Only the hero turns on a blocked step, and only lastDirection changes. Holding
                // up against a wall: this frame up fails and lastDirection becomes left. Next
                // frame updateGame steps left, and if that succeeds lastDirection goes back to up
                // from pendingAction, so the hero works its way along the wall.
                if (actor.id == hero.actor.id) {
                    switch (lastDirection) {
                        case 12: // up
                            lastDirection = 14; // left
                            actor.facing = 1;
                            break;
                        case 13: // down
                            lastDirection = 15; // right
                            actor.facing = 0;
                            break;
                        case 14: // left
                            lastDirection = 13; // down
                            break;
                        case 15: // right
                            lastDirection = 12; // up
                            break;
                    }
                }
            }
        } else {
            actor.x = targetX;
            actor.y = targetY;
        }

        // Any hero move attempt, blocked or not, restarts the idle count that name labels wait on.
        if (actor.id == hero.actor.id) {
            idleTicks = 0;
        }
    }

    /**
     * Advances the current cell-by-cell move animation.
     */
    private static void updateMover(Mover mover) {
        // action 2 is walking and 0 is standing. It is reset first, so a mover without a path
        // shows as standing.
        mover.actor.action = 0;
        if (mover.pathIndex < 0) {
            return;
        }

        Actor actor;
        actor = mover.actor;

        // Each path entry is stepped four times, 4 * 6 = 24 pixels or one cell, before pathIndex
        // moves on. A path has to end with a value outside 1 to 4, which reaches the default case.
        switch (mover.path[mover.pathIndex]) {
            case DIR_UP:
            case DIR_DOWN:
            case DIR_LEFT:
            case DIR_RIGHT: {
                int sx = dirDeltaX[mover.path[mover.pathIndex]];
                int sy = dirDeltaY[mover.path[mover.pathIndex]];
                int nx = actor.x + sx * 6;
                int ny = actor.y + sy * 6;
                moveActor(actor, nx, ny);
                mover.stepCount++;
                if (mover.stepCount >= 4) {
                    mover.stepCount = 0;
                    mover.pathIndex++;
                }
                mover.actor.action = 2;
                break;
            }
            default:
                // pathIndex -1 together with state 0 is what updateGame's mover pass treats as a
                // finished mover to release.
                mover.pathIndex = -1;
                mover.actor.action = 0;
                // The hero is recognised by body id, so any mover sharing the hero's body id also
                // runs this branch. At the end of a walk started from a menu, the hero talks to
                // the nearest actor.
                if (mover.actor.bodyId == hero.actor.bodyId) {
                    heroMoving = false;
                    if (menuActive) {
                        menuActive = false;
                        handleInteraction(false);
                    }
                }
                break;
        }
        return;
    }

    /**
     * Recenters the camera around a world-space point.
     */
    protected static final void centerView(int xCenter, int yCenter, int yOffset) {
        // yOffset moves the view up, so the hero sits that many pixels below the centre;
        // updateGame passes 24 on foot and 48 on a vehicle.
        viewport.x = xCenter - viewport.width / 2;
        viewport.y = yCenter - viewport.height / 2 - yOffset;

        // The clamps keep the view inside the map. With pxWidth 960 and width 240, a hero at x 900
        // gives 780, which is clamped to 720.
        if (viewport.x < 0) {
            viewport.x = 0;
        } else if (viewport.x > map.pxWidth - viewport.width) {
            viewport.x = map.pxWidth - viewport.width;
        }

        if (viewport.y < 0) {
            viewport.y = 0;
        } else if (viewport.y > map.pxHeight - viewport.height) {
            viewport.y = map.pxHeight - viewport.height;
        }
    }

    private static void drawTile(TileRef tile, int screenX, int screenY, int alpha) {
        // Draws the tile's width by height area from its bitmap, starting at the tile's source x
        // and y. The transform is passed shifted left by 8, together with the bitmap's width.
        byte info = tile.info;
        // Low nibble selects the bitmap, high nibble the transform.
        int setId = info & 15;
        int transform = info >> 4;
        GameScreen.drawTileImage(map.bitmaps[setId].pixels,
                screenX, screenY,
                map.bitmaps[setId].width,
                tile.width, tile.height,
                transform << 8,
                tile.srcX, tile.srcY);
    }

    private static void drawSpawns(Spawn[] spawns, int spawnCount) {
        // Without a tile grid, spawns are not drawn either.
        if (map.tiles == null) {
            return;
        }

        for (int i = 0; i < spawnCount; i++) {
            int groupIndex = spawns[i].animIndex;
            int mx = spawns[i].col;
            int my = spawns[i].row;

            MapAnimation group = map.anims[groupIndex];
            if (group.frameCount <= 0) {
                continue;
            }

            // Adding the spawn index staggers the animation, so identical spawns run out of phase.
            int frameIdx = (GameScreen.frameCount + i) % group.frameCount;
            AnimationFrame cell = group.frames[frameIdx];
            int itemCount = cell.itemCount;

            for (int j = 0; j < itemCount; j++) {
                AnimationPart zoneItem = cell.items[j];
                int module = zoneItem.moduleIndex;
                int tx = zoneItem.offsetX;
                int ty = zoneItem.offsetY;

                // Spawn cells are full-grid cells, so subtracting the bounds origin gives world
                // pixels of the bounded map. With minCol 5, col 8 and offsetX 4, the item is drawn
                // at world x 4 + 192 - 120 = 76.
                int worldX = tx + mx * 24 - map.minCol * 24;
                int worldY = ty + my * 24 - map.minRow * 24;
                int screenX = toScreenX(worldX);
                int screenY = toScreenY(worldY);

                TileRef spawnTile = map.modules[module];
                drawTile(spawnTile, screenX, screenY, 0);
            }
        }
    }

    /**
     * Picks a walkable cell just outside the view, or returns the given
     * position when none is found.
     */
    private static Rect findSpawnTile(int x, int y) {
        Rect pt;
        pt = GameScreen.sharedRect;

        int startCol = viewport.x / 24;
        int startRow = viewport.y / 24;
        // origin % 4 picks the side: 0 is the row above the view, 1 the column past its right
        // edge, 2 the row below and 3 the column left of it. origin modulo viewCols or viewRows
        // picks the place along that side. Each retry adds one, so the 12 tries rotate through all
        // four sides.
        int origin = GameScreen.randomInt((viewCols + viewRows - 2) << 3);

        for (int i = 0; i < 12; i++) {
            int col;
            int row;
            // With viewCols 11 and origin 26, 26 % 4 = 2 picks the row below the view, and 26 % 11
            // = 4 picks the column four cells right of startCol.
            if (origin % 4 == 0) {
                col = startCol + origin % viewCols;
                row = startRow - 1;
            } else if (origin % 4 == 1) {
                col = startCol + viewCols + 1;
                row = startRow + origin % viewRows;
            } else if (origin % 4 == 2) {
                col = startCol + origin % viewCols;
                row = startRow + viewRows + 1;
            } else {
                col = startCol - 1;
                row = startRow + origin % viewRows;
            }

            // Cells in row 0 or column 0 are never chosen, and a found cell is returned as its
            // centre pixel.
            if (col > 0 && row > 0 && col < map.cols && row < map.rows
                    && isWalkable(row, col)) {
                pt.x = col * 24 + 12;
                pt.y = row * 24 + 12;
                return pt;
            }

            origin++;
        }

        // This returns the global sharedRect, so callers must read x and y before anything else
        // writes it.
        pt.x = x;
        pt.y = y;
        return pt;
    }

    /**
     * Sends every active mover to or from a cell at the edge of the view.
     */
    protected static final void updateActorPositions() {
        int i;
        Rect spawnTile;

        // Each of the 24 movers with a nonzero actor id is handled and gets a new path.
        for (i = 0; i < 24; i++) {
            if (movers[i].actor.id != 0) {
                if (movers[i].actor.state == 0) {
                    // State 0 movers walk from where they stand to a cell just outside the view.
                    spawnTile = findSpawnTile(movers[i].actor.x,
                            movers[i].actor.y);

                    movers[i].actor.targetX = spawnTile.x;
                    movers[i].actor.targetY = spawnTile.y;
                } else if (movers[i].actor.state == 1) {
                    // State 1 movers are put on that outside cell and walk back in to where they
                    // stood. When no cell is found, their target is their own position.
                    spawnTile = findSpawnTile(movers[i].actor.x,
                            movers[i].actor.y);

                    movers[i].actor.targetX = movers[i].actor.x;
                    movers[i].actor.targetY = movers[i].actor.y;
                    movers[i].actor.x = spawnTile.x;
                    movers[i].actor.y = spawnTile.y;
                }

                // Movers in other states keep their current target, and computePath runs for them
                // too.
                GameScreen.computePath(movers[i]);
            }
        }
    }

    /**
     * States 1 to 4 and 21 to 24 keep their state and set a target, so a second call offsets the
     * actor again. States 5 and 25 change the state, so they act once. Other states are left
     * alone.
     */
    private static void applyTransferState(Actor actor) {
        switch (actor.state) {
            case 1:
            case 2:
            case 3:
            case 4:
                actor.targetX = actor.x;
                actor.targetY = actor.y;
                // States 1 to 4 move the actor off its place, 160 up, 180 down, 120 left or 120
                // right, and it rides back on vehicle 1500002. When it arrives, the rider pass in
                // updateGame sets state 0 and plays the arrival effect.
                if (actor.state == 1) {
                    actor.y -= 160;
                } else if (actor.state == 2) {
                    actor.y += 180;
                } else if (actor.state == 3) {
                    actor.x -= 120;
                } else if (actor.state == 4) {
                    actor.x += 120;
                }

                setVehicle(actor, 1500002);
                break;
            // State 5 is an arrival without a ride: the effect plays and the actor takes state 0.
            case 5:
                spawnArrivalEffect(actor.id, actor.x, actor.y);
                actor.state = 0;
                break;
            // States 21 to 24 ride from the current place toward the top at y 24, the bottom, the
            // left or the right map edge, keeping the other coordinate. When it arrives, the rider
            // pass hides the actor with state 255.
            case 21:
            case 22:
            case 23:
            case 24:
                actor.targetX = actor.x;
                actor.targetY = actor.y;

                if (actor.state == 21) {
                    actor.targetY = 24;
                } else if (actor.state == 22) {
                    actor.targetY = map.pxHeight;
                } else if (actor.state == 23) {
                    actor.targetX = 0;
                } else if (actor.state == 24) {
                    actor.targetX = map.pxWidth;
                }

                setVehicle(actor, 1500002);
                break;
            // State 25 is a departure without a ride: the effect plays and the actor is hidden at
            // once.
            case 25:
                spawnArrivalEffect(actor.id, actor.x, actor.y);
                actor.state = 255;
                break;
        }
    }

    /**
     * Applies the hero's new state at once instead of waiting for updateActorStates.
     */
    private static void setPlayerState(int actorState, int vehicleId) {
        // The second setVehicle replaces the vehicle that applyTransferState chose. A vehicleId
        // of 0 leaves the hero on foot.
        hero.actor.state = actorState;
        applyTransferState(hero.actor);
        setVehicle(hero.actor, vehicleId);
    }

    /**
     * stepLoad calls this with true after loading, and then resets screenMode to 0, so
     * updateGame's mode-keyed exit checks only act on departures. Modes not listed here do
     * nothing.
     */
    protected static final void playTransfer(boolean arriving) {
        // arriving true means arriving on the new map, and false means leaving the current one.
        // Mode 3 skips the animation and fades straight out.
        if (screenMode == 4) {
            // Mode 4 uses the effect-only states: 5 to appear and 25 to vanish.
            if (arriving) {
                setPlayerState(5, 0);
            } else {
                setPlayerState(25, 0);
            }
        } else if (screenMode == 3) {
            startTransition(respawnId, hero.actor.x, hero.actor.y);
        } else if (screenMode == 2 ||
                (screenMode >= 5 && screenMode <= 11)) {
            // Modes 2 and 5 to 11 arrive from above (state 1) and leave toward the bottom edge
            // (state 22).
            if (arriving) {
                // vehicleIdByMode is indexed by screenMode, so it needs an entry for every mode up to
                // 11.
                setPlayerState(1, vehicleIdByMode[screenMode]);
            } else {
                setPlayerState(22, vehicleIdByMode[screenMode]);
            }
        } else if (screenMode == 128) {
            // Mode 128 arrives from above and leaves toward the top edge, riding travelGroup's
            // vehicle, the same mount that initCloudTravel gives the leader.
            if (arriving) {
                setPlayerState(1, travelGroup.vehicleId);
            } else {
                setPlayerState(21, travelGroup.vehicleId);
            }
        }
    }

    /**
     * Applies transfer states to each listed actor with a nonzero id; applyTransferState explains
     * why it must run once per state change.
     */
    protected static final void updateActorStates() {
        for (int i = 0; i < actorCount; i++) {
            if (actors[i].id == 0) {
                continue;
            }
            applyTransferState(actors[i]);
        }
    }

    /**
     * Draws viewRows by viewCols tiles, starting at the cell under the viewport's top-left corner.
     * With viewport.x 30, startX is 1 and the first column is drawn at world x 24, 6 pixels left
     * of the clip edge.
     */
    private static void drawMapTiles() {
        int startX;
        int startY;
        int worldY;
        int drawX;
        int drawY;

        startX = viewport.x / 24;
        startY = viewport.y / 24;

        // Without a grid, the clip area is filled with 0 instead.
        if (map.tiles == null) {
            GameScreen.fillRect(mainClipRect.x,
                    mainClipRect.y,
                    mainClipRect.width,
                    mainClipRect.height,
                    0);
            return;
        }

        for (int ty = 0; ty < viewRows; ty++) {
            worldY = (ty + startY) * 24;
            // Rows that start at or below the viewport's bottom edge are skipped.
            if (worldY >= viewport.y + viewport.height) {
                continue;
            }

            for (int tx = 0; tx < viewCols; tx++) {
                drawX = toScreenX((tx + startX) * 24);
                drawY = toScreenY((ty + startY) * 24);

                // Columns stop once a tile would start at screen x 240 or beyond.
                if (drawX >= 240) {
                    break;
                }

                int flags = tileFlags(ty + startY, tx + startX);
                // Only the low seven bits select the module, which drops the blocked bit. A value
                // at or above moduleCount leaves the cell undrawn.
                int module = flags & 127;
                if (module >= 0 && module < map.moduleCount) {
                    TileRef tile;
                    tile = map.modules[module];
                    drawTile(tile, drawX, drawY, 0);
                }
            }
        }
    }

    /**
     * Draws tiles, objects and NPC spawns without actors, then sets the clip back to
     * dialogClipRect. An empty grid size fills the map area with 0 instead.
     */
    protected static final void drawMap() {
        if (map.cols == 0 || map.rows == 0) {
            GameScreen.fillRect(mainClipRect.x,
                    mainClipRect.y,
                    mainClipRect.width,
                    mainClipRect.height,
                    0);
            return;
        }

        GameScreen.setClip(mainClipRect.x,
                mainClipRect.y,
                mainClipRect.width,
                mainClipRect.height);

        drawMapTiles();
        drawSpawns(map.objects, map.objectCount);
        drawSpawns(map.npcs, map.npcCount);

        GameScreen.setClip(dialogClipRect.x,
                dialogClipRect.y,
                dialogClipRect.width,
                dialogClipRect.height);
        return;
    }

    protected static final void drawFade() {
        // Each side grows by animTicks squared times the distance from the touch point to that
        // clip edge, divided by the clip width. With width 240, fadeX 120 and animTicks 8,
        // that is 64 * 120 / 240 = 32 pixels each way. Once the square reaches the width, the box
        // reaches the edges.
        int above = fadeY - mainClipRect.y;
        int below = (mainClipRect.y + mainClipRect.height) - fadeY;
        int left = fadeX - mainClipRect.x;
        int right = (mainClipRect.x + mainClipRect.width) - fadeX;
        int grow = animTicks * animTicks;
        int up = grow * above / mainClipRect.width;
        int down = grow * below / mainClipRect.width;
        int toLeft = grow * left / mainClipRect.width;
        int toRight = grow * right / mainClipRect.width;

        // Negative distances, from a fade point outside the clip, become zero.
        if (up < 0) {
            up = 0;
        }
        if (down < 0) {
            down = 0;
        }
        if (toLeft < 0) {
            toLeft = 0;
        }
        if (toRight < 0) {
            toRight = 0;
        }

        int fillX = fadeX - toLeft;
        int fillY = fadeY - up;
        int fillW = toLeft + toRight;
        int fillH = up + down;

        // Only the top edge and the height are held to the clip here; left and width come straight
        // from the growth.
        if (fillY < mainClipRect.y) {
            fillY = mainClipRect.y;
        }
        if (fillH > mainClipRect.height) {
            fillH = mainClipRect.height;
        }

        // Mode 128 fills with the same colour that drawCloudTravel uses for its background.
        if (screenMode == 128) {
            GameScreen.fillRect(fillX, fillY, fillW, fillH, 0x2E7DF0);
        } else {
            GameScreen.fillRect(fillX, fillY, fillW, fillH, 0x000000);
        }

        animTicks++;
        // From the starting value 2 it takes 16 frames to reach 18, and 18 * 18 = 324 already
        // exceeds a width of 240, so the box covers the clip by then. Mode 128 moves to screen 6
        // at once. Other modes hold the full box and draw sprite 9900011 until sceneReceived is
        // set, then move to screen 7.
        if (animTicks >= 18) {
            animTicks = 18;
            if (screenMode == 128) {
                setScreen(6);
                return;
            }
            if (sceneReceived) {
                setScreen(7);
                sceneReceived = false;
            } else {
                GameScreen.drawSpriteFrame(9900011, 0, GameScreen.frameCount, 0, 120, halfDisplayHeight, true);
            }
        }
    }

    /**
     * Resets all clouds and starts the first four at their start points. The leader copies the
     * hero's name, body and head and rides travelGroup's vehicle.
     */
    protected static final void initCloudTravel() {
        int i;

        GameScreen.resetPoints(clouds);

        for (i = 0; i < 4; i++) {
            clouds[i].x = cloudStartX[i];
            clouds[i].y = cloudStartY[i];
            clouds[i].targetX = cloudEndX[i];
            clouds[i].targetY = cloudEndY[i];
        }

        travelGroup.leader.name = hero.actor.name;
        travelGroup.leader.mountId = travelGroup.vehicleId;
        travelGroup.leader.bodyId = hero.actor.bodyId;
        travelGroup.leader.headId = hero.actor.headId;

        // The leader is sent from (10, 220) toward (100, 220) at speed 4.
        travelGroup.leader.x = 10;
        travelGroup.leader.y = 220;
        travelGroup.leader.targetX = 100;
        travelGroup.leader.targetY = 220;
        travelGroup.leader.speed = 4;

        // At most eight followers are placed, alternating sides. Even ones start at x -40 and head
        // to 280 at speed 6; odd ones go the other way at 6 plus randomInt(6). Each keeps a y of
        // 160 plus randomInt(120).
        for (i = 0; i < travelGroup.count && i < 8; i++) {
            int side = i % 2;
            travelGroup.followers[i].x = side == 0 ? -40 : 280;
            travelGroup.followers[i].y = 160 + GameScreen.randomInt(120);
            travelGroup.followers[i].targetX = side == 0 ? 280 : -40;
            travelGroup.followers[i].targetY = travelGroup.followers[i].y;
            travelGroup.followers[i].speed = side == 0
                    ? 6
                    : 6 + GameScreen.randomInt(6);
        }

        animTicks = 0;
    }

    private static boolean drawTraveler(TravelMember item) {
        boolean moving;

        // drawCloudTravel uses the result of moveItemToward to move on to the next follower.
        moving = GameScreen.moveItemToward(item,
                item.targetX,
                item.targetY,
                item.speed);
        // The mount's returned offset shifts both the body and the name, and the name sits 16
        // pixels above the body.
        int yOffset = drawMount(item.mountId,
                0, 0,
                item.x, item.y);

        GameScreen.drawSprite(item.bodyId, item.headId, 0,
                GameScreen.frameCount,
                0,
                item.x, item.y + yOffset);

        GameScreen.drawLabel(item.name, item.x,
                item.y + yOffset - 16,
                mainClipRect,
                0xFFFFFF, 0);

        return moving;
    }

    protected static final void drawCloudTravel() {
        int i;

        GameScreen.fillRect(mainClipRect.x,
                mainClipRect.y,
                mainClipRect.width,
                mainClipRect.height,
                0x2E7DF0);

        // After 100 frames, and only once a scene has arrived, each frame runs one stepLoad and
        // draws only the leader. When loading returns 100, the sprite timer and graphics are reset
        // and screen 7 takes over.
        if (animTicks >= 100 && sceneReceived) {
            int loadResult = stepLoad();
            if (loadResult >= 100) {
                GameScreen.startSpriteTimer();
                GameScreen.resetGraphics();
                setScreen(7);
                sceneReceived = false;
                return;
            }

            drawTraveler(travelGroup.leader);
            return;
        }

        for (i = 0; i < 4; i++) {
            boolean hit = GameScreen.movePointToward(
                    clouds[i],
                    clouds[i].targetX,
                    clouds[i].targetY,
                    cloudSpeed[i]);

            // A cloud that reaches its target jumps back to its start and goes again.
            if (hit) {
                clouds[i].x = cloudStartX[i];
                clouds[i].y = cloudStartY[i];
                clouds[i].targetX = cloudEndX[i];
                clouds[i].targetY = cloudEndY[i];
            }

            // Cloud image 5191000 is requested at 84 by 23 pixels for each cloud on every frame.
            // Clouds are drawn in index order, so the leader drawn after cloud 1 is covered by
            // clouds 2 and 3.
            GameScreen.drawImage(
                    GameScreen.loadImage(5191000, 84, 23),
                    clouds[i].x,
                    clouds[i].y,
                    84, 84, 23, 0, 0,
                    0);

            if (i == 1) {
                boolean moving;

                // Followers are drawn one at a time, and the next starts only when drawTraveler
                // returns true for the current one. The leader is drawn after cloud 1, so it
                // appears over that cloud.
                if (travelGroup.shown < travelGroup.count &&
                        travelGroup.shown < 8) {
                    moving = drawTraveler(travelGroup.followers[travelGroup.shown]);
                    if (moving) {
                        travelGroup.shown++;
                    }
                }

                drawTraveler(travelGroup.leader);
            }
        }

        animTicks++;
    }

    /**
     * Outside screen state 7 it returns false and changes nothing. Otherwise it sizes the viewport
     * and clip for the current notice state and returns whether the banner is shown.
     */
    protected static final boolean renderHud() {
        if (GameScreen.getScreenState() != 7) {
            return false;
        }

        dialogOpen = false;

        if (noticeMode == 2 && hasNoticeText &&
                GameScreen.getScreenState() == 7) {
            // A mode 2 notice takes a 16-pixel banner at rows 32 to 47, so the view loses 16
            // pixels of height and the clip starts at y 48.
            setViewportSize(240, GameScreen.mapAreaHeight - 16);

            setMainClip(0, 48,
                    viewport.width,
                    viewport.height);

            GameScreen.fillRect(0, 32,
                    240, 16, 0xFF0000);

            GameScreen.drawLine(0, 47, 240,
                    47,
                    0x640000);

            GameScreen.drawCenteredText(noticeText,
                    120, 34,
                    0xFFFFFF, 0);

            dialogOpen = true;
        } else {
            setViewportSize(240,
                    GameScreen.mapAreaHeight);
            setMainClip(0, 32,
                    viewport.width,
                    viewport.height);
        }

        return dialogOpen;
    }

    protected static final void updateGame() {
        int cameraOffsetY;
        int worldX;
        int worldY;
        Model frame;

        // Main ingame update loop: movement, drawing, portals and transfers.

        cameraOffsetY = 48;
        // The count rises before movement, so a move this frame leaves it at 0.
        if (++idleTicks >= 255) {
            idleTicks = 255;
        }

        // Key steps and path following run only on foot. A rider is moved by the rider pass below,
        // and centerView gets 48 instead of 24.
        if (hero.actor.vehicleId == 0) {
            if (pendingAction > 0) {
                worldX = hero.actor.x;
                worldY = hero.actor.y;

                int dir;
                // During a key walk, the step follows lastDirection, which a blocked move may have
                // turned, at 6 pixels a frame. When action is not 2, moveActor gets the hero's own
                // position, which moves nothing.
                if (hero.actor.action == 2) {
                    dir = lastDirection;
                    switch (dir) {
                        case 12:
                            worldY = hero.actor.y - 6;
                            break;
                        case 13:
                            worldY = hero.actor.y + 6;
                            break;
                        case 14:
                            worldX = hero.actor.x - 6;
                            break;
                        case 15:
                            worldX = hero.actor.x + 6;
                            break;
                    }
                }

                moveActor(hero.actor, worldX, worldY);
            } else if (pendingAction == 0) {
                // A path advances only while pendingAction is 0 and pathIndex is not negative.
                if (hero.pathIndex >= 0) {
                    heroMoving = true;
                    updateMover(hero);
                }
            }
            cameraOffsetY = 24;
        }

        centerView(hero.actor.x, hero.actor.y, cameraOffsetY);

        // The arrow shows only while the tracked point is more than 48 pixels away, since 48 * 48
        // = 2304. A scratch point at the hero takes one 2-pixel step toward the tracked point, and
        // that step's offset picks the arrow direction.
        if (trackingActive) {
            Effect trackEffect = GameScreen.getEffect(9900006);
            int arrowId = 0;
            int heroX = hero.actor.x;
            int heroY = hero.actor.y;
            Point p = new Point();

            if ((heroX - trackX) * (heroX - trackX) + (heroY - trackY) * (heroY - trackY) > 2304) {
                p.x = heroX;
                p.y = heroY;
                GameScreen.movePointToward(p, trackX, trackY, 2);

                // Find the ring direction of the step just taken.
                for (int dir = 0; dir < 16; dir++) {
                    if (p.x == heroX + ringOffsetX[dir] && p.y == heroY + ringOffsetY[dir]) {
                        arrowId = dir;
                        break;
                    }
                }

                // The arrow effect is placed in screen coordinates, unlike the effects that use
                // trackingMode 1.
                if (trackEffect == null) {
                    GameScreen.playEffect(GameScreen.spawnEffect(9900006, 9900006, arrowId, 0,
                            toScreenX(heroX + arrowOffsetX[arrowId]),
                            toScreenY(heroY + arrowOffsetY[arrowId])), 1, true);
                } else {
                    trackEffect.pose = arrowId;
                    trackEffect.x = toScreenX(heroX + arrowOffsetX[arrowId]);
                    trackEffect.y = toScreenY(heroY + arrowOffsetY[arrowId]);
                }
            }
        }

        // Tiles and object spawns come first and portals next, so all of them lie under the
        // actors. NPC spawns are drawn later, after the layer 0 actors.
        GameScreen.setClip(mainClipRect.x,
                mainClipRect.y,
                mainClipRect.width,
                mainClipRect.height);

        drawMapTiles();
        drawSpawns(map.objects, map.objectCount);

        // Portal sprites are culled against the viewport using model 9900001's bounds; closed
        // portals use frame group 1.
        frame = GameScreen.getItemData(9900001);
        if (frame != null) {
            for (int m = 0; m < scene.portalCount; m++) {
                Rect r;

                r = GameScreen.sharedRect;
                r.set(scene.portals[m].x + frame.left,
                        scene.portals[m].y + frame.top,
                        frame.right - frame.left,
                        frame.bottom - frame.top);

                if (GameScreen.rectOverlapCode(viewport, r) != 0) {
                    worldX = toScreenX(scene.portals[m].x);
                    worldY = toScreenY(scene.portals[m].y);

                    int frameGroup = 0;
                    if (scene.portals[m].closed) {
                        frameGroup = 1;
                    }
                    GameScreen.drawSpriteFrame(9900001,
                            frameGroup,
                            GameScreen.frameCount,
                            0,
                            worldX,
                            worldY,
                            false);

                    GameScreen.drawLabel(scene.portals[m].label,
                            worldX + 26,
                            worldY + 30,
                            mainClipRect,
                            0xA0,
                            0xFFFFFF);
                }
            }
        }

        // Actors, riders and labels are drawn with layer 1; the portal activation pass and the HUD
        // below go back to layer 0.
        GameScreen.setLayer(1);
        resetSlots();

        // The hero is added first, after its own step and before the wanderers move.
        if (hero.actor.state != 255) {
            addToDrawList(hero.actor);
        }

        for (int n = 0; n < actorCount; n++) {
            if (actors[n].id != 0) {
                int state;

                state = actors[n].state;

                // Wandering runs before the state check, so a hidden actor with a pattern keeps
                // moving.
                if (actors[n].wanderPattern != 0) {
                    Actor actor = actors[n];
                    int stepIndex;
                    int wanderDir;
                    stepIndex = (GameScreen.frameCount +
                            actor.animOffset) / 8 % 20;

                    wanderDir = wanderDirs[actor.wanderPattern % 4][stepIndex];

                    switch (wanderDir) {
                        case DIR_UP:
                        case DIR_DOWN:
                        case DIR_LEFT:
                        case DIR_RIGHT: {
                            int sx = dirDeltaX[wanderDir];
                            int sy = dirDeltaY[wanderDir];
                            // Wanderers move 3 pixels a frame through moveActor, so blocked cells
                            // stop them and their facing follows the move.
                            int nx = actor.x + sx * 3;
                            int ny = actor.y + sy * 3;
                            actor.action = 2;
                            moveActor(actor, nx, ny);
                            break;
                        }
                        default:
                            actor.action = 0;
                            break;
                    }
                }

                if (state != 255) {
                    addToDrawList(actors[n]);
                }
            }
        }

        // Movers.
        for (int p = 0; p < 24; p++) {
            // The mover list ends at the first null entry.
            if (movers[p] == null) {
                break;
            }
            if (movers[p].actor.id != 0) {
                updateMover(movers[p]);
                // A mover in state 0 whose path has ended is released instead of drawn. Its
                // sprites are released too, unless another mover slot or the hero uses them.
                if (movers[p].actor.state == 0 && movers[p].pathIndex == -1) {
                    // Release the finished mover and the sprites nobody else uses.
                    Mover finishedMover = movers[p];
                    int releaseBody;
                    int releaseHead;
                    int releaseMount;
                    releaseBody = 1;
                    releaseHead = 1;
                    releaseMount = 1;

                    // The check covers all 24 slots, active or not, and compares body, head and
                    // mount separately.
                    for (int i = 0; i < 24; i++) {
                        if (finishedMover != movers[i]) {
                            if (finishedMover.actor.bodyId == movers[i].actor.bodyId) {
                                releaseBody = 0;
                            }
                            if (finishedMover.actor.headId == movers[i].actor.headId) {
                                releaseHead = 0;
                            }
                            if (finishedMover.actor.mountId == movers[i].actor.mountId) {
                                releaseMount = 0;
                            }
                        }
                    }

                    if (finishedMover.actor.bodyId == hero.actor.bodyId) {
                        releaseBody = 0;
                    }
                    if (finishedMover.actor.headId == hero.actor.headId) {
                        releaseHead = 0;
                    }
                    if (finishedMover.actor.mountId == hero.actor.mountId) {
                        releaseMount = 0;
                    }

                    if (releaseBody != 0) {
                        GameScreen.releaseSprite(finishedMover.actor.bodyId);
                    }
                    if (releaseHead != 0) {
                        GameScreen.releaseSprite(finishedMover.actor.headId);
                    }
                    if (releaseMount != 0) {
                        GameScreen.releaseSprite(finishedMover.actor.mountId);
                    }

                    GameScreen.releaseMover(movers[p]);
                    continue;
                }
                addToDrawList(movers[p].actor);
            }
        }

        // After 10 idle frames, names are chosen again: every actor in slots 0 to 21 loses
        // showName and gets its squared distance to the hero. With five or fewer actors all names
        // show; with more, five passes each pick the nearest actor still unnamed.
        if (idleTicks >= 10) {
            int visible = 0;

            for (int k = 0; k < 22; k++) {
                Actor e;

                e = spriteSlots[k].actor;
                if (e != null) {
                    spriteSlots[k].distance = ((e.x - hero.actor.x) * (e.x -
                            hero.actor.x)) +
                            ((e.y - hero.actor.y) * (e.y -
                                    hero.actor.y));

                    e.showName = false;
                    visible++;
                }
            }

            if (visible <= 5) {
                for (int k = 0; k < 22; k++) {
                    Actor e;

                    e = spriteSlots[k].actor;
                    if (e != null) {
                        e.showName = true;
                    }
                }
            } else {
                // Show the names of the five nearest actors.
                for (int k = 0; k < 5; k++) {
                    // min starts at 32767, so only actors within a squared distance of 32767
                    // (about 181 pixels) can be picked, and with <= a later slot wins a tie. Kind
                    // 1 actors in category 5 are never picked.
                    int min = 32767;
                    int idx = -1;

                    for (int l = 0; l < 22; l++) {
                        Actor e;

                        e = spriteSlots[l].actor;
                        if (e == null) {
                            continue;
                        }
                        if (!e.showName && !(e.kind == 1 && e.category == 5)) {
                            if (spriteSlots[l].distance <= min) {
                                min = spriteSlots[l].distance;
                                idx = l;
                            }
                        }
                    }

                    if (idx != -1) {
                        spriteSlots[idx].actor.showName = true;
                    }
                }
            }
        }

        // For layer 0.
        drawActors(0);
        drawSpawns(map.npcs, map.npcCount);

        // Rider slots are filled front first, so the first empty or id 0 slot ends the list.
        for (int k = 0; k < 24; k++) {
            Actor e;
            e = riderSlots[k].actor;
            if (e == null || e.id == 0) {
                break;
            }

            // Riders move 4 pixels toward their target every frame, whether on screen or not.
            boolean arrived = GameScreen.moveActorToward(e, e.targetX, e.targetY, 4);

            // Drawing, facing and arrival handling run only while the rider is on screen, so a
            // rider that reaches its target off screen keeps its vehicle until it comes into view.
            if (isOnScreen(e)) {
                int screenX;
                int screenY;

                screenX = toScreenX(e.x);
                screenY = toScreenY(e.y);

                if (e.targetX > e.x) {
                    e.facing = 0;
                } else if (e.targetX < e.x) {
                    e.facing = 1;
                }

                // The body is drawn 24 pixels above the rider's position, shifted by the value
                // that drawMount returns for the vehicle.
                int bodyY = screenY - 24;
                e.action = 0;
                drawActor(e, screenX, bodyY + drawMount(e.vehicleId, 0, e.facing, screenX,
                        bodyY));

                // The cursor is drawn at the rider's own position, and only over walkable cells.
                if (isWalkable(e.y / 24, e.x / 24)) {
                    screenY += 24;
                    GameScreen.drawCursor(screenX, screenY);
                }

                if (arrived) {
                    e.vehicleId = 0;
                    e.action = 0;
                    // A rider finishing a departure in states 21 to 24 is hidden. Any other rider
                    // lands, returns to state 0 and plays the arrival effect.
                    if (e.state >= 21 && e.state <= 24) {
                        e.state = 255;
                    } else {
                        e.action = 0;
                        e.state = 0;
                        spawnArrivalEffect(e.id, e.x, e.y);
                    }
                }
            }
        }

        drawActors(1);
        GameScreen.setLayer(0);

        // Portals fully inside the view and within about 72 pixels of the hero (squared distance
        // 5200) play their activation animation.
        frame = GameScreen.getItemData(9900007);

        if (frame != null) {
            for (int m = 0; m < scene.portalCount; m++) {
                Rect s;
                s = GameScreen.spareRect;
                s.set(scene.portals[m].x + frame.left,
                        scene.portals[m].y + frame.top,
                        frame.right - frame.left,
                        frame.bottom - frame.top);

                // This asks for overlap code 15, not the nonzero code that isOnScreen accepts.
                if (GameScreen.rectOverlapCode(viewport, s) == 15) {
                    worldX = scene.portals[m].x + 24;
                    worldY = scene.portals[m].y + 12;
                    int d = (worldX - hero.actor.x) * (worldX - hero.actor.x) +
                            ((worldY - hero.actor.y) *
                                    (worldY - hero.actor.y));

                    if (d <= 5200) {
                        if (!scene.portals[m].closed) {
                            int frameGroup = 0;
                            int activateFrame = scene.portals[m].animFrame;
                            int screenX = toScreenX(scene.portals[m].x);
                            int screenY = toScreenY(scene.portals[m].y);

                            // animFrame runs once through frame group 0, one frame per updateGame
                            // call. After the group's last frame, the animation loops frame group
                            // 1 on the global frame counter.
                            if (activateFrame >=
                                    GameScreen.getItemCount(9900007, 0)) {
                                frameGroup = 1;
                                activateFrame = GameScreen.frameCount;
                            } else {
                                scene.portals[m].animFrame++;
                            }

                            FramePart item = GameScreen.getFrameInfo(
                                    9900007,
                                    frameGroup,
                                    activateFrame, 0);

                            // Draws portal image imageId + 160000, which stepLoad preloads for
                            // open portals, at 50 by 50. Its place is the frame part's offset,
                            // moved 20 left and 50 up.
                            GameScreen.drawTileImage(
                                    GameScreen.loadImage(scene.portals[m].imageId + 160000,
                                            50,
                                            50),
                                    screenX + item.x - 20,
                                    screenY + item.y - 50,
                                    50, 50, 50,
                                    0, 0, 0);

                            GameScreen.drawSpriteFrame(9900007,
                                    frameGroup,
                                    activateFrame,
                                    0,
                                    screenX,
                                    screenY,
                                    false);
                        }
                        // A near portal skips the reset below; a near closed portal is not drawn
                        // and keeps its animFrame.
                        continue;
                    }
                }

                // A portal that is far away or not fully in view starts its group 0 animation from
                // the beginning the next time the hero comes near.
                scene.portals[m].animFrame = 0;
            }
        }

        GameScreen.setClip(dialogClipRect.x,
                dialogClipRect.y,
                dialogClipRect.width,
                dialogClipRect.height);

        Effect nameplate;
        nameplate = GameScreen.getEffect(9900003);
        if (nameplate != null) {
            // The scene title shows only while the title effect's frame is above 4 and below
            // frameCount - 2.
            if (nameplate.frame > 4 &&
                    nameplate.frame < nameplate.frameCount - 2) {
                GameScreen.drawTitle(scene.title,
                        120,
                        mainClipRect.y + mainClipRect.height - 30 - 6,
                        0);
            }
        }

        if (dialogOpen) {
            // screenState 200 redraws the HUD once, and it is set to 100 at the end of the frame.
            if (screenState == 200) {
                renderHud();
            }

            // A nonzero noticeId adds a small box at the top right of the map and the alert
            // sprite, which is hidden during a menu walk.
            if (noticeId != 0) {
                GameScreen.fillRect(mainClipRect.width - 20, 32, 20,
                        15,
                        0xFF0000);

                if (!menuActive ||
                        !heroMoving) {
                    GameScreen.drawSpriteFrame(alertAnimId, 0,
                            GameScreen.frameCount,
                            0,
                            mainClipRect.width - 8,
                            mainClipRect.y - 8,
                            true);
                }
            }
        }

        // Packet 207 is sent once per scene entry, two seconds after enterTime.
        if (!introShown) {
            int d;
            d = (int) System.currentTimeMillis() -
                    scene.enterTime;
            if (d > 2000) {
                sendPacket(207, false);
                introShown = true;
            }
        }

        // This runs every frame with perFrame set, covering portals, battle contact and marking
        // the nearest actor.
        handleInteraction(true);

        Effect exitEffect;
        // Mode 4 starts the fade to respawnId when the hero's exit effect reaches its last frame.
        // The ride modes start it once the rider pass has hidden the hero with state 255.
        if (screenMode == 4) {
            // This waits for the last frame of the effect that spawnArrivalEffect spawned with the hero's
            // id.
            exitEffect = GameScreen.getEffect(9900005 +
                    hero.actor.id);
            if (exitEffect != null && exitEffect.frame == exitEffect.frameCount - 1) {
                startTransition(respawnId, hero.actor.x, hero.actor.y);
            }
        } else if (screenMode == 2 ||
                (screenMode >= 5 && screenMode <= 11) ||
                screenMode == 128) {
            if (hero.actor.state == 255) {
                startTransition(respawnId, hero.actor.x, hero.actor.y);
            }
        }

        // Sprite 9900011 is drawn at (120, 180) while a dialog answer or a request is outstanding.
        if (dialogPending || pendingRequest) {
            GameScreen.drawSpriteFrame(9900011, 0, GameScreen.frameCount, 0, 120, 180,
                    true);
        }

        // Every 420 frames, starting at frame 20, the hero's position is sent as event 200 along
        // with its marker id.
        if (GameScreen.frameCount % 420 == 20) {
            GameScreen.sendEvent(200, hero.actor.markerId, hero.actor.x, hero.actor.y, 0, 0, false);
        }

        if (screenState == 200) {
            screenState = 100;
        }
    }

    /**
     * Scales world pixels into minimapRect as x * 40 / pxWidth: with pxWidth 960, an actor at x
     * 480 lands at 193 + 20 = 213.
     */
    protected static final void drawMinimap() {
        int i;

        GameScreen.fillRect(minimapRect.x - 1,
                minimapRect.y,
                minimapRect.width + 4,
                minimapRect.height + 4,
                0x0F1315);

        // The size check also keeps the divisions below from dividing by zero before a map is
        // loaded.
        if (map.pxWidth <= 0 ||
                map.pxHeight <= 0 ||
                GameScreen.getScreenState() != 7) {
            return;
        }

        // Only actors in state 0 are shown. Actors with a marker id above 5000000 get a 4 by 4 dot
        // outlined on every fourth frame, category 1 a 3 by 3 dot and category 2 a 4 by 4 dot;
        // other actors get none.
        for (int j = 0; j < actorCount; j++) {
            Actor actor = actors[j];
            if (actor.id == 0) {
                continue;
            }
            if (actor.state != 0) {
                continue;
            }

            int localX = actor.x;
            int localY = actor.y;
            int mapX = minimapRect.x +
                    (localX * minimapRect.width) / map.pxWidth;
            int mapY = minimapRect.y +
                    (localY * minimapRect.height) / map.pxHeight;

            if (actor.markerId > 5000000) {
                GameScreen.fillRect(mapX, mapY, 4, 4, 0xFFFF00);
                if (GameScreen.frameCount % 4 == 0) {
                    GameScreen.drawRectOutline(mapX, mapY, 4, 4, 0xF800);
                }
            } else {
                if (actor.category == 1) {
                    GameScreen.fillRect(mapX, mapY, 3, 3, 0xFF0000);
                } else if (actor.category == 2) {
                    GameScreen.fillRect(mapX, mapY, 4, 4, 0xFF8000);
                }
            }
        }

        // The hero is a small cross with four corner pixels, drawn after the actor dots so it lies
        // over them.
        int heroX = minimapRect.x +
                (hero.actor.x * minimapRect.width) / map.pxWidth;
        int heroY = minimapRect.y +
                (hero.actor.y * minimapRect.height) / map.pxHeight;

        GameScreen.drawLine(heroX - 1, heroY + 2,
                heroX + 3,
                heroY + 2, 0xFFFFFF);
        GameScreen.drawLine(heroX + 1, heroY,
                heroX + 1,
                heroY + 4, 0xFFFFFF);

        int heroColor = 0xF7DE;
        GameScreen.drawPixelColor(heroX, heroY + 1, heroColor);
        GameScreen.drawPixelColor(heroX + 2, heroY + 1, heroColor);
        GameScreen.drawPixelColor(heroX + 2, heroY + 3, heroColor);
        GameScreen.drawPixelColor(heroX, heroY + 3, heroColor);

        // Portals get a 3 by 3 dot with four corner pixels, and active movers a 3 by 3 dot; both
        // are drawn after the hero's cross.
        for (i = 0; i < scene.portalCount; i++) {
            int portalX = scene.portals[i].x;
            int portalY = scene.portals[i].y;
            int pixelX = minimapRect.x + portalX * minimapRect.width / map.pxWidth;
            int pixelY = minimapRect.y + portalY * minimapRect.height / map.pxHeight;

            GameScreen.fillRect(pixelX, pixelY, 3, 3, 0xF0F0);
            GameScreen.drawPixelColor(pixelX - 1, pixelY - 1, 0x07DE);
            GameScreen.drawPixelColor(pixelX + 3, pixelY - 1, 0x07DE);
            GameScreen.drawPixelColor(pixelX + 3, pixelY + 3, 0x07DE);
            GameScreen.drawPixelColor(pixelX - 1, pixelY + 3, 0x07DE);
        }

        for (i = 0; i < 24; i++) {
            if (movers[i].actor.id == 0) {
                continue;
            }

            int px = movers[i].actor.x;
            int py = movers[i].actor.y;
            int fx = minimapRect.x + px * minimapRect.width / map.pxWidth;
            int fy = minimapRect.y + py * minimapRect.height / map.pxHeight;

            GameScreen.fillRect(fx, fy, 3, 3, 0xCCCCCC);
        }
    }

    /**
     * Nothing is drawn with popupMode 0. Mode 2 uses source x 0 for both images, mode 3 uses 48
     * and 28, and other nonzero modes keep 24 and 14.
     */
    protected static final void drawIndicators() {
        int iconSrcX = 24;
        int blinkSrcX = 14;

        if (popupMode == 0) {
            return;
        }

        switch (popupMode) {
        case 2:
            iconSrcX = blinkSrcX = 0;
            break;

        case 3:
            iconSrcX = 48;
            blinkSrcX = 28;
            break;
        }

        GameScreen.drawPanelImage(63, 144, 8, 24, 21, 0,
                iconSrcX, 0);

        // The second image switches source y between 0 and 14 every 3 frames, and the third
        // switches source x between 0 and 7 every 2 frames.
        GameScreen.drawPanelImage(64, 162, 4, 14, 14, 0,
                blinkSrcX,
                GameScreen.frameCount / 3 % 2 == 0
                        ? 0 : 14);

        GameScreen.drawPanelImage(65, 165, 17, 7, 10, 0,
                GameScreen.frameCount / 2 % 2 == 0
                        ? 0 : 7, 0);
    }

    /**
     * stepLoad calls this when the hero starts on a blocked cell. cell / viewCols and cell %
     * viewCols split the random index: with viewCols 11, cell 25 gives column offset 2 and row
     * offset 3.
     */
    protected static final void placePlayerNear() {
        int row;
        int col;
        int cell;

        // This tries up to 16 random cells of the view. Here col comes from viewport.x and row
        // from viewport.y, and the isWalkable call and pixel assignments below use them that way.
        for (int i = 0; i < 16; i++) {
            cell = GameScreen.randomInt(viewCols * viewRows);
            col = viewport.x / 24 + cell / viewCols;
            row = viewport.y / 24 + cell % viewCols;

            if (isWalkable(row, col)) {
                hero.actor.x = col * 24 + 12;
                hero.actor.y = row * 24 + 12;
                return;
            }
        }

        // After 16 misses the hero goes to the view's middle cell, even if that cell is blocked.
        hero.actor.x = viewport.x / 24 + viewCols / 2;
        hero.actor.y = viewport.y / 24 + viewRows / 2;
        // That is the view's middle cell; the hero stands at its centre pixel.
        hero.actor.x = hero.actor.x * 24 + 12;
        hero.actor.y = hero.actor.y * 24 + 12;
    }

    /**
     * stepLoad step 2 sets map.id, so this is the id of the map whose data was last loaded.
     */
    protected static final int getMapId() {
        return map.id;
    }

    /**
     * The hero keeps its position when the scene is the loaded map with unchanged bounds, and
     * moves to the scene's spawn point otherwise. Without scene bounds, only the map id is
     * compared.
     */
    protected static final void syncPlayerPosition() {
        boolean differentMap = false;

        if (map.id != scene.mapId) {
            differentMap = true;
        } else if (scene.hasBounds && (map.minCol != scene.minCol || map.minRow != scene.minRow ||
                map.maxCol != scene.maxCol || map.maxRow != scene.maxRow)) {
            differentMap = true;
        }

        if (differentMap) {
            hero.actor.x = scene.spawnX;
            hero.actor.y = scene.spawnY;
        }
    }

    /**
     * Tries the first count entries of dirs in order and moves the target by the first walkable
     * neighbour, a whole cell, keeping its offset inside the cell. Target (100, 50) is cell (4,
     * 2); entry 1 tests row 1, column 4 and, if it is free, moves the target to (100, 26).
     */
    private static boolean tryDirections(int[] dirs, int count) {
        int col = 0;
        int row = 0;

        for (int i = 0; i < count; i++) {
            col = hero.actor.targetX / 24;
            row = hero.actor.targetY / 24;

            int dirIdx = dirs[i];
            boolean walkable = isWalkable(row + neighborDeltaY[dirIdx], col + neighborDeltaX[dirIdx]);
            if (walkable) {
                hero.actor.targetY += neighborDeltaY[dirs[i]] * 24;
                hero.actor.targetX += neighborDeltaX[dirs[i]] * 24;
                return true;
            }
        }

        return false;
    }

    /**
     * Called after a tap has set the hero's target, and from enterMap for a queued walk. It ends
     * by computing the hero's path and setting pendingAction to 0 so that updateGame follows it.
     */
    protected static final void walkToTarget() {
        // A hero on a vehicle does not walk; setVehicle with its own vehicle only replays the
        // arrival effect.
        if (hero.actor.vehicleId != 0) {
            setVehicle(hero.actor, hero.actor.vehicleId);
            return;
        }

        if (!isWalkable(hero.actor.targetY / 24, hero.actor.targetX / 24)) {

            boolean north;
            boolean south;
            boolean west;
            boolean east;

            // Each flag names the side of the target that the hero is on, so north means the hero
            // is above the target and the search starts above it.
            north = hero.actor.y < hero.actor.targetY;
            south = hero.actor.y > hero.actor.targetY;
            west = hero.actor.x < hero.actor.targetX;
            east = hero.actor.x > hero.actor.targetX;

            // The first pass tries three cells per side and the second all eight. The chain tries
            // the hero's sides first, then the others, and the first hit ends the search. If both
            // passes fail, the target stays blocked and the path is computed to it anyway.
            int[] steps = { 3, 8 };

            // Move the target to a free neighbour, preferring the hero's side.
            for (int pass = 0; pass < 2; pass++) {
                if (north && tryDirections(northPath, steps[pass])) {
                } else if (south && tryDirections(southPath, steps[pass])) {
                } else if (west && tryDirections(westPath, steps[pass])) {
                } else if (east && tryDirections(eastPath, steps[pass])) {
                } else if (!north && tryDirections(northPath, steps[pass])) {
                } else if (!south && tryDirections(southPath, steps[pass])) {
                } else if (!west && tryDirections(westPath, steps[pass])) {
                } else if (!east && tryDirections(eastPath, steps[pass])) {
                } else {
                    continue;
                }

                break;
            }

        }

        GameScreen.computePath(hero);
        pendingAction = 0;
    }

    /**
     * Each handled mode clears popupMode before sending its event: modes 1 and 2 send 1023 with
     * popupArg, mode 3 sends 1171 with 2, and mode 5 sends 91 with popupArg. Other modes leave
     * popupMode unchanged and send nothing.
     */
    private static void answerPopup() {
        switch (popupMode) {
            case 1:
            case 2:
                popupMode = 0;
                sendEvent(1023,
                        popupArg, 0, 0, 0, 0, true);
                break;

            case 3:
                popupMode = 0;
                sendEvent(1171,
                        2, 0, 0, 0, 0, true);
                break;

            case 5:
                popupMode = 0;
                sendEvent(91,
                        popupArg, 0, 0, 0, 0, true);
                break;
        }
    }

    /**
     * Each call resets the overlay to offset 25, with mode, cursor and height at 0.
     */
    private static void openGridOverlay() {
        gridOverlay.active = true;
        gridOverlay.offset = 25;
        gridOverlay.mode = 0;
        gridOverlay.cursor = 0;
        gridOverlay.height = 0;
    }

    /**
     * Only mode 0 cancels the walk and menu; other modes change nothing here.
     */
    protected static final void onStateChange(int screenMode) {
        if (screenMode == 0) {
            cancelWalkAndMenu();
        }
    }

    /**
     * Keeps the walk and returns true when a menu walk is running and the hero's level is 10 or
     * less, after showing a prompt built from strings 213 to 215. Otherwise it cancels the walk
     * and menu and returns false; callers start a new move only on false.
     */
    private static boolean menuWalkKept() {
        if (menuActive && heroMoving && hero.actor.level <= 10) {
            String title = GameScreen.getStringResource(213);
            String line1 = GameScreen.getStringResource(214);
            String line2 = GameScreen.getStringResource(215);
            beginTask(title, line1, line2, 800);
            return true;
        }

        cancelWalkAndMenu();
        return false;
    }

    /**
     * Needs the notice banner to be open and no menu walk to be running. It sets dialogPending,
     * which makes updateGame draw the busy sprite, and sends event 231 with noticeId.
     */
    private static void tryConfirmMenu() {
        if (!dialogOpen) {
            return;
        }

        if (menuActive && heroMoving) {
            return;
        }

        dialogPending = true;
        sendEvent(231, noticeId, 0, 0, 0, 0, true);
        return;
    }

    /**
     * action 2 is a tap at (tx, ty), action 1 only calls menuWalkKept, and action 0 is a key whose
     * code arrives in tx.
     */
    protected static final void onTouch(int keyCode, int action, int tx, int ty) {
        Effect markerEffect;
        Rect buttonRect;

        // Tab input is handled before every guard, so it still works during requests, transfers
        // and rides.
        GameScreen.handleScreenTabInput(keyCode, action, tx, ty);

        if (pendingRequest) {
            return;
        }

        if (hero.actor.state == 255) {
            return;
        }

        if (screenMode != 0) {
            return;
        }

        if (hero.actor.vehicleId != 0) {
            return;
        }

        // Any input that passes the guards ends the looping tap marker: it plays once more and is
        // removed.
        markerEffect = GameScreen.getEffect(9900004);
        if (markerEffect != null) {
            markerEffect.repeatCount = 1;
            markerEffect.removeOnDone = true;
        }

        if (action == 1) {
            menuWalkKept();
            return;
        }

        // Tap regions are tested in order and the first match wins: the popup button at (139, 0,
        // 37, 32), the 40-pixel band round the map's top edge while the banner is open, the top
        // bar, the map area, then the rows near hudLayout.height.
        if (action == 2) {
            buttonRect = GameScreen.getRect(139,
                    0,
                    37,
                    32);
            if (GameScreen.hitTestRect(buttonRect, tx, ty)) {
                answerPopup();
                return;
            }

            if (dialogOpen) {
                Rect dialogRect = GameScreen.getRect(0,
                        mainClipRect.y - 20,
                        mainClipRect.width,
                        40);
                if (GameScreen.hitTestRect(dialogRect, tx, ty)) {
                    tryConfirmMenu();
                    return;
                }
            }

            // The top 32 rows are split at x 180 into engine phases 2 and 3.
            if (ty < 32) {
                if (tx < 180) {
                    setEnginePhase(2);
                    return;
                }

                setEnginePhase(3);
                return;
            }

            // A tap inside the 40 by 52 box above the mark talks to the marked actor; any other
            // tap in the map area walks there.
            if (ty >= 32 && ty < hudLayout.height) {
                markerEffect = GameScreen.getEffect(9900002);
                int markerX = 0;
                int markerY = 0;
                boolean clicked = false;

                if (markerEffect != null) {
                    markerX = markerEffect.x;
                    markerY = markerEffect.y;

                    if (markerEffect.trackingMode == 1) {
                        markerX = toScreenX(markerEffect.x);
                        markerY = toScreenY(markerEffect.y);
                    }

                    Rect markerRect = GameScreen.getRect(markerX - 20,
                            markerY - 52,
                            40,
                            52);
                    clicked = GameScreen.hitTestRect(markerRect, tx, ty);
                }

                if (!clicked) {
                    if (!menuWalkKept()) {

                        // The inverse of toScreenX and toScreenY: with viewport.x 200 and clip x
                        // 0, tap x 130 gives world x 330.
                        hero.actor.targetX = tx +
                                viewport.x -
                                mainClipRect.x;
                        hero.actor.targetY = ty +
                                viewport.y -
                                mainClipRect.y;

                        int markerWorldX = hero.actor.targetX;
                        int markerWorldY = hero.actor.targetY;

                        markerEffect = GameScreen.getEffect(9900004);

                        // A walkable tap snaps the marker to its cell centre (330 becomes 13 * 24
                        // + 12 = 324) and loops it on layer 1. A blocked tap keeps the raw point
                        // and plays variant 1 once on layer 0. Only the marker snaps; the hero's
                        // target keeps the raw tap point.
                        boolean blockedTarget = true;
                        if (isWalkable(markerWorldY / 24,
                                markerWorldX / 24)) {
                            blockedTarget = false;
                            markerWorldX = markerWorldX / 24 * 24 + 12;
                            markerWorldY = markerWorldY / 24 * 24 + 12;
                        }

                        if (markerEffect == null) {
                            markerEffect = GameScreen.spawnEffect(9900004,
                                    9900004,
                                    blockedTarget ? 1 : 0,
                                    0,
                                    markerWorldX,
                                    markerWorldY);
                            markerEffect.layer = blockedTarget ? 0 : 1;
                            markerEffect.trackingMode = 1;

                            if (!blockedTarget) {
                                GameScreen.playEffect(markerEffect, -1, false);
                            } else {
                                GameScreen.playEffect(markerEffect, 1, true);
                            }
                        } else {
                            markerEffect.x = markerWorldX;
                            markerEffect.y = markerWorldY;

                            if (!blockedTarget) {
                                markerEffect.repeatCount = -1;
                                markerEffect.removeOnDone = false;
                            } else {
                                markerEffect.repeatCount = 1;
                                markerEffect.removeOnDone = true;
                            }
                        }

                        // walkToTarget may move the target to a free neighbour, which leaves the
                        // marker on the blocked cell.
                        walkToTarget();
                    }
                    return;
                }

                handleInteraction(false);
                return;
            }

            // In the band from 10 pixels above to 30 below hudLayout.height, x under 40 opens
            // engine phase 1 and x from 40 to 99 opens the grid overlay.
            if (ty > hudLayout.height - 10 && ty < hudLayout.height + 30 && tx < 100) {
                if (tx < 40) {
                    setEnginePhase(1);
                    return;
                }

                openGridOverlay();
                return;
            }

            // The bottom-right corner opens screen 21 only while hudLayout.channel is nonzero.
            if (ty > displayHeight - 55 &&
                    tx > 210 &&
                    hudLayout.channel != 0) {
                closeDialog();
                setScreen(21);
                return;
            }

            // Any other tap below hudLayout.height + 22 opens engine phase 5.
            if (ty > hudLayout.height + 22) {
                setEnginePhase(5);
                return;
            }
        } else if (action == 0) {
            // Key codes match the tap regions: 1 and 3 for the top bar, 2 for the popup answer, 20
            // to talk, 18 for screen 21, 6 for the grid overlay, 5 for the banner, and 17 and 10
            // for phases 1 and 5. Key 4 sends packet 1150.
            switch (tx) {
                case 1:
                    setEnginePhase(2);
                    break;
                case 3:
                    setEnginePhase(3);
                    break;
                case 2:
                    answerPopup();
                    break;
                case 20:
                    handleInteraction(false);
                    break;
                case 18:
                    if (hudLayout.channel != 0) {
                        closeDialog();
                        setScreen(21);
                    }
                    break;
                case 6:
                    openGridOverlay();
                    break;
                case 5:
                    tryConfirmMenu();
                    break;
                case 4:
                    sendPacket(1150, true);
                    break;
                case 7:
                case 8:
                case 9:
                case 11:
                default:
                    break;
                case 17:
                    setEnginePhase(1);
                    break;
                case 10:
                    setEnginePhase(5);
                    break;
                case 12:
                    // Keys 12 to 15 start a key walk unless a menu walk is kept; action 2 makes
                    // updateGame step along lastDirection from its next call.
                    if (!menuWalkKept()) {
                        hero.actor.action = 2;
                        lastDirection = 12;
                        pendingAction = 12;
                    }
                    break;
                case 13:
                    if (!menuWalkKept()) {
                        hero.actor.action = 2;
                        lastDirection = 13;
                        pendingAction = 13;
                    }
                    break;
                case 14:
                    if (!menuWalkKept()) {
                        hero.actor.action = 2;
                        lastDirection = 14;
                        pendingAction = 14;
                    }
                    break;
                case 15:
                    if (!menuWalkKept()) {
                        hero.actor.action = 2;
                        lastDirection = 15;
                        pendingAction = 15;
                    }
                    break;
            }
        }
    }

    protected static final void freeScene() {
        GameScreen.releaseScene(scene);
    }

    /**
     * Releases each actor's body sprite, then the array; afterwards actorCount is 0 and actors is
     * null, so loops bounded by actorCount do nothing.
     */
    protected static final void clearActors() {
        for (int i = 0; i < actorCount; i++) {
            GameScreen.releaseSprite(actors[i].bodyId);
        }

        actorCount = 0;
        GameScreen.releaseActors(actors);
        actors = null;
    }

    /**
     * Drops the decoded bitmap pixels and the animation item and frame arrays before releaseMap
     * handles the map object.
     */
    protected static final void releaseMapData() {
        int i;

        for (i = 0; i < map.bitmapCount; i++) {
            map.bitmaps[i].pixels = null;
        }

        for (i = 0; i < map.animCount; i++) {
            for (int j = 0; j < map.anims[i].frameCount; j++) {
                map.anims[i].frames[j].items = null;
            }

            map.anims[i].frames = null;
        }

        GameScreen.releaseMap(map);
    }

    /**
     * Stops key and path walking, releases all movers and draw slots, and resets caches, graphics
     * and the sprite timer.
     */
    protected static final void resetLevel() {
        pendingAction = -1;

        GameScreen.releaseMovers(movers);

        resetSlots();
        GameScreen.flushCaches();
        GameScreen.resetGraphics();
        GameScreen.startSpriteTimer();
    }

    /**
     * Map data goes first, then movers, slots and caches, then the image cache.
     */
    protected static final void unloadLevel() {
        releaseMapData();
        resetLevel();
        GameScreen.flushImageCache();
        return;
    }

    /**
     * Stops a key walk or an idle state; a path walk (pendingAction 0) keeps running.
     */
    protected static final void cancelAction() {
        if (pendingAction != 0) {
            pendingAction = -1;
            hero.actor.action = 0;
        }
    }

    /**
     * When the .xym file is absent, the map id goes into requestBounds.y, menu command 702 runs,
     * nextPercent is stored as downloadList.returnState and screen 17 takes over. stepLoad passes
     * 8.
     */
    protected static final boolean loadMapData(int mapId, int nextPercent) {
        boolean exists = GameScreen.fileExists(null, mapId, ".xym");

        if (!exists) {
            requestBounds.y = mapId;
            handleMenuCommand(702);
            downloadList.returnState = nextPercent;
            setScreen(17);
            return false;
        }

        return true;
    }

    /**
     * Runs one load step per call and, after advancing, returns loadStep * 3 - 3: step 0 returns
     * 0, step 33 returns 99, and step 34 sets loadStep to 35 and returns 100. Later calls return
     * 100 again, since 35 matches no case.
     */
    protected static final int stepLoad() {
        switch (loadStep) {
            // While the map has to be downloaded, loadStep stays 0 and 0 is returned, so the next
            // call tries again.
            case 0:
                if (!loadMapData(scene.mapId, 8)) {
                    loadStep = 0;
                    return 0;
                }
                setViewportSize(240, GameScreen.mapAreaHeight);
                setMainClip(0, 32,
                        viewport.width,
                        viewport.height);
                break;
            case 1:
                loadMap(scene.mapId);
                break;
            // Step 2 needs the grid parsed in step 1. A hero on a blocked cell is moved into the
            // view, map.id is set, and an arriving transfer starts unless the mode is 0 or 3. The
            // mode is then reset to 0 and open portals' images are preloaded.
            case 2:
                if (!isWalkable(hero.actor.y /
                        24,
                        hero.actor.x / 24)) {
                    placePlayerNear();
                }
                if (map.id != scene.mapId) {
                    map.id = scene.mapId;
                }

                if (screenMode != 0 &&
                        screenMode != 3) {
                    playTransfer(true);
                }

                screenMode = 0;

                for (int i = 0; i < scene.portalCount; i++) {
                    if (scene.portals[i].closed) {
                        continue;
                    }
                    GameScreen.loadImage(scene.portals[i].imageId + 160000,
                            50,
                            50);
                }

                break;
            case 3:
                introShown = false;
                idleTicks = 0;
                pendingAction = -1;
                break;
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
            case 9:
            case 10:
            case 11:
                // Steps 4 to 11 request the body models of movers 0 to 7, spreading the loading
                // over frames.
                int j = loadStep - 4;

                if (movers[j].actor.id != 0) {
                    GameScreen.getItemData(movers[j].actor.bodyId);
                }
                break;
            // Step 33 requests bodies for the actors from index 20 on, after steps 12 to 32 have
            // covered the start of the list.
            case 33:
                for (int i = 20; i < actorCount; i++) {
                    if (actors[i].id == 0) {
                        continue;
                    }
                    GameScreen.getItemData(actors[i].bodyId);
                }

                break;
            case 34:
                GameScreen.flushCaches();
                break;
        }

        // Steps 12 to 32 request the body of actor loadStep - 12 when that index is below
        // actorCount - 1.
        if (loadStep >= 12 && loadStep <= 32) {
            int j = loadStep - 12;

            if (j < actorCount - 1) {
                if (actors[j].id != 0) {
                    GameScreen.getItemData(actors[j].bodyId);
                }
            }
        }

        if (loadStep >= 34) {
            loadStep = 35;
            return 100;
        }

        loadStep++;
        return (loadStep * 3 - 3);
    }

    /**
     * Centres a 100-pixel bar on x and uses stepLoad's progress formula, clamped to 0 to 100: at
     * loadStep 20 it shows 57.
     */
    protected static final void drawLoadingBar(int x, int y) {
        int progress;

        x -= 50;
        progress = loadStep * 3 - 3;

        if (progress > 100) {
            progress = 100;
        } else if (progress < 0) {
            progress = 0;
        }

        GameScreen.drawProgressBar(x, y,
                100, 6,
                progress,
                0x66EBFF,
                102, 0xFFFFFF);
    }

    /**
     * Runs one load step per frame, then draws. The screen is black while waiting for a download.
     * A hint from strings 146 to 162 shows while loadStep is 1 or screenState is 200; otherwise
     * the hero is drawn with the bar. At 100 it switches to screen 7.
     */
    protected static final void drawLoading() {
        int i = stepLoad();
        if (i >= 100) {
            setScreen(7);
            return;
        }

        if (loadStep == 0) {
            GameScreen.fillRect(mainClipRect.x,
                    mainClipRect.y,
                    mainClipRect.width,
                    mainClipRect.height,
                    0x000000);
            return;
        }

        if (loadStep == 1 ||
                screenState == 200) {
            GameScreen.fillRect(mainClipRect.x,
                    mainClipRect.y,
                    mainClipRect.width,
                    mainClipRect.height,
                    0x000000);
            GameScreen.drawText(GameScreen.getStringResource(146 +
                    (GameScreen.frameCount % 17)),
                    120,
                    mainClipRect.y + mainClipRect.height - 30,
                    0x7D939B);
            GameScreen.renderIdle();
            return;
        }

        GameScreen.fillRect(mainClipRect.x,
                mainClipRect.y,
                mainClipRect.width,
                200 - mainClipRect.y,
                0x000000);
        drawActor(hero.actor, 120, halfDisplayHeight);
        drawLoadingBar(120,
                mainClipRect.y + mainClipRect.height - 50);
    }

    /**
     * Resets the view and clip, then reuses the loaded map when it matches the scene. Otherwise it
     * unloads any loaded map, resets graphics and moves to screen 8 with loadStep 0, so loading
     * starts from the first step.
     */
    protected static final void enterMap() {
        Effect fxEffect;

        setViewportSize(240, GameScreen.mapAreaHeight);
        setMainClip(0, 32,
                viewport.width,
                viewport.height);

        loadStep = 0;

        if (map.id != scene.mapId ||
                map.tiles == null) {
            if (map.tiles != null) {
                unloadLevel();
            }
            GameScreen.resetGraphics();
            pendingAction = -1;
            setScreen(8);
            return;
        }

        // On a reused map, the title effect plays only if the intro has not yet been sent for this
        // entry.
        if (!introShown) {
            fxEffect = GameScreen.spawnEffect(9900003,
                    9900003,
                    0,
                    0,
                    120,
                    mainClipRect.y + mainClipRect.height - 30);
            GameScreen.playEffect(fxEffect, 1, true);
        }

        updateMapBounds();

        // A walk queued before entry starts now, with the bounds already updated.
        if (hasPendingInit) {
            walkToTarget();
            hasPendingInit = false;
        }

        hero.actor.action = 0;
        // enterTime starts the two-second intro delay in updateGame and the five-second battle
        // grace in handleInteraction.
        scene.enterTime = (int) System.currentTimeMillis();
    }
}
