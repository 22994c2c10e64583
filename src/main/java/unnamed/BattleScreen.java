/*
 * Runs a turn-based battle screen as a state machine over the static phase field. setPhase does
 * each phase's one-time entry work, render is called once per frame to draw the phase and move its
 * timers on, and handleInput routes keys and taps to the command menu, sub-menu and target
 * handlers. In the choosing phases an action is picked for each unit from slot 4 upward: beginTurn
 * walks the slots, setActionAndNext records each choice, and launchActions sends the batch and
 * moves to waiting phase 8. When ruleSet.ready is raised, render switches to phase 9, where
 * advanceStage picks a step for each entry of ruleSet.entries, runStageStep starts that step and
 * render advances it frame by frame; phases 10 to 12 then show results, wait for loading and wait
 * for a last key or tap. Slots 0 to 3 and 4 to 7 of mainTeam.units are the two sides, and
 * phaseTimer with phaseEnd is one timer shared by phases, stage steps and setUnitState.
 */
package unnamed;

public final class BattleScreen
extends GameScreen
{
    /**
     * String resource ids of the seven command menu rows. menuIndex indexes this array, the same
     * index is the flag bit that isFlagSet tests, and activateMenuItem, confirmTarget and
     * onItemSelected switch on the id stored at that index.
     */
    private static final int[] menuItems = {166, 167, 168, 169, 170, 171, 172};
    /**
     * Battlefield area. Unit home positions, panels and hit areas are all offsets from it, and
     * resetBattle writes the same 0, 60, 240, 180 back into it.
     */
    private static Rect screenRect = new Rect(0, 60, 240, 180);
    /**
     * Current phase, 0 to 12. setPhase does the entry work, and render and handleInput switch on
     * it every frame.
     */
    private static int phase;
    /**
     * Slot whose action is being chosen. beginTurn sets it, and setActionAndNext continues from
     * the slot after it.
     */
    private static int activeUnit;
    /**
     * Slot under the target cursor in phases 4 and 7. The selectors keep it within 0 to 3 for
     * phase 4 and 4 to 7 for phase 7.
     */
    private static int targetUnit;
    private static int menuIndex;
    /**
     * Row in the skill list or preset list. confirmTarget passes getSkill(activeUnit, subIndex),
     * so in phase 5 the row number is also used as a skill position.
     */
    private static int subIndex;
    /**
     * Number of sub-menu rows. setPhase 5 counts the valid skills and setPhase 6 fixes it at 3;
     * the pointer hit box and the wrap-around both use it.
     */
    private static int subCount;
    /**
     * Slide distance of the left unit panel. Setting it to 40 on a target change makes
     * drawUnitPanel slide the panel in again at 20 px per frame, up to 128.
     */
    private static int leftPanelOffset;
    /**
     * Slide distance of the right unit panel, with the same rules as the left one.
     */
    private static int rightPanelOffset;
    /**
     * Index into ruleSet.entries of the stage being played. After the list ends, advanceStage
     * clamps it to the last entry so that draw code can still read entries[stageIndex].
     */
    private static int stageIndex;
    /**
     * Step of the current stage. runStageStep sets it and render's phase 9 block advances it.
     */
    private static int stageStep;
    /**
     * Frame counter shared by the intro, the menu opening, stage steps and timed unit poses.
     * setUnitState resets it for poses 5, 8 and 9, so the last reset before a frame wins.
     */
    private static int phaseTimer;
    /**
     * Limit for phaseTimer. Its meaning depends on whichever phase, step or pose set it last.
     */
    private static int phaseEnd;
    /**
     * Countdown budget in milliseconds. It can go below zero once time runs out.
     */
    private static int countdownMillis;
    /**
     * Last time sample, the low 32 bits of System.currentTimeMillis.
     */
    private static int countdownStart;
    /**
     * True when the phase 1 set-up found or loaded a map. drawBackdrop draws the map only when
     * this and showMap are both true.
     */
    private static boolean mapLoaded;
    /**
     * Cleared by skill step 4 and set again by step 8, so the field is plain during skill effects.
     */
    private static boolean showMap;
    /**
     * Text drawn under the intro panel. setMessage fills it and phase 1 empties it.
     */
    private static String message;
    /**
     * Eased y of the top panel during intro frames 7 to 12.
     */
    private static int introPanelY = 0;

    /**
     * Resets both teams, zeroes presetIds and empties the image and object caches. render calls it
     * when the results of phase 10 finish, and onDialogClosed calls it on close action 100.
     */
    private static void releaseResources() {
        GameScreen.resetSafely(GameScreen.mainTeam);
        GameScreen.resetSafely(GameScreen.otherTeam);
        GameScreen.clearInts(GameScreen.presetIds);
        GameScreen.flushImageCache();
        GameScreen.clearObjectCache();
    }

    /**
     * Tests one bit of a unit's flags; bits 8 and up always read false. The slot must hold a unit.
     * Example: after beginTurn stores 127, bits 0 to 6 are set, so all seven command rows are
     * enabled.
     */
    private static boolean isFlagSet(int unitSlot, int bit) {
        Fighter unit = BattleScreen.getUnit(unitSlot);
        int flags = unit.flags;
        if (bit < 8 && (flags >> bit & 1) != 0) {
            return true;
        }
        return false;
    }

    /**
     * Sets or clears one of the low eight flag bits and leaves the others as they were; bits 8 and
     * up are ignored.
     */
    private static void setFlag(Fighter unit, int bit, boolean on) {
        if (bit < 8) {
            int mask = 1 << bit;
            if (on) {
                unit.flags |= mask;
            } else {
                // Example: bit 2 gives mask 4, and ANDing with its complement drops only that bit.
                unit.flags &= (mask ^ 0xFFFFFFFF);
            }
        }
    }

    /**
     * Returns the unit in a party slot, or null when the slot is 8 or above or its spriteId is 0.
     * A spriteId of 0 marks an empty slot, which is how stage step 13 removes a unit; nearly every
     * caller treats null as no unit.
     */
    private static Fighter getUnit(int slot) {
        if (slot >= 8) {
            return null;
        }
        if (GameScreen.mainTeam.units[slot].spriteId == 0) {
            return null;
        }
        return GameScreen.mainTeam.units[slot];
    }

    /**
     * Returns a slot's home position, relative to screenRect, inside the shared
     * GameScreen.spareRect. Callers must read x and y before anything else writes spareRect;
     * applyStageResults also uses it as scratch. Only the units on the slot's own side are
     * counted: slots 0 to 3 or slots 4 to 7.
     */
    private static Rect getSlotRect(int slot) {
        Rect rect = GameScreen.spareRect;
        int column = slot % 8;
        int first = 0;
        int last = 4;
        if (column >= 4) {
            first = 4;
            last = 8;
        }
        int count = 0;
        for (int i = first; i < last; i++) {
            if (BattleScreen.getUnit(i) == null) continue;
            ++count;
        }
        int n = count;
        // Default layout for four units on each side, one entry per slot. A count of 0 or 4 keeps
        // these values.
        int[] xs = {25, 60, 25, 60, 180, 215, 180, 215};
        int[] ys = {72, 84, 126, 138, 96, 108, 150, 162};
        // the layout depends on how many units stand on the slot's side
        switch (n) {
            // A single unit stands centred at y 105. Both sides' first entries are rewritten, but
            // only xs[slot] and ys[slot] are read, so only the count of the slot's own side
            // matters.
            case 1: {
                xs[0] = 40;
                ys[0] = 105;
                xs[4] = 200;
                ys[4] = 105;
                break;
            }
            // Example: two units on the left put slot 0 at 25, 75 and slot 1 at 60, 105. Slots 2
            // and 3 keep their defaults.
            case 2: {
                xs[0] = 25;
                ys[0] = 75;
                xs[1] = 60;
                ys[1] = 105;
                xs[4] = 180;
                ys[4] = 105;
                xs[5] = 215;
                ys[5] = 135;
                break;
            }
            // Three units step down 25 px each; for example, slots 0 to 2 sit at y 75, 100 and
            // 125. This case ends the switch without a break.
            case 3: {
                xs[0] = 25;
                ys[0] = 75;
                xs[1] = 60;
                ys[1] = 100;
                xs[2] = 25;
                ys[2] = 125;
                xs[4] = 180;
                ys[4] = 105;
                xs[5] = 215;
                ys[5] = 130;
                xs[6] = 180;
                ys[6] = 155;
            }
        }
        // Callers add screenRect.x and screenRect.y to these values to get screen coordinates.
        rect.x = xs[slot];
        rect.y = ys[slot];
        return rect;
    }

    /**
     * Reads skill0 to skill3 by position; any other index gives 0. The slot must hold a unit.
     * confirmTarget sends the value as the skill id, and render adds 176 to it to get the skill's
     * name resource.
     */
    private static int getSkill(int slot, int index) {
        int value = 0;
        Fighter unit = BattleScreen.getUnit(slot);
        switch (index) {
            case 0: {
                value = unit.skill0;
                break;
            }
            case 1: {
                value = unit.skill1;
                break;
            }
            case 2: {
                value = unit.skill2;
                break;
            }
            case 3: {
                value = unit.skill3;
            }
        }
        return value;
    }

    /**
     * Returns one bit of value as 0 or 1. Bits 32 and up give 0, where Java would otherwise wrap
     * the shift count. Because >> keeps the sign, bit 31 of a negative value gives -1, and callers
     * compare the result with 1.
     */
    private static int getBit(int value, int bit) {
        if (bit < 32) {
            return (value >> bit) % 2;
        }
        return 0;
    }

    /**
     * Describes the first effect of a skill id. Kind 4 gives 1 only for skill 3, kind 6 gives 11
     * or 10, and kind 7 gives 12 or 13; runStageStep step 6 reads these to place the effect. Any
     * other kind gives 0.
     */
    private static int getFirstEffectInfo(int skill, int kind) {
        // Only skills 1 to 17, other than 2 and 4, have variants; every other skill gives 0.
        // Kinds 6 and 7 test bit `skill` of their constant mask.
        if (skill <= 0 || skill == 2 || skill == 4 || skill > 17) {
            return 0;
        }
        switch (kind) {
            case 4: {
                if (skill == 3) {
                    return 1;
                }
                return 0;
            }
            case 6: {
                int bit = BattleScreen.getBit(98530, skill);
                if (bit == 1) {
                    return 11;
                }
                return 10;
            }
            case 7: {
                int bit = BattleScreen.getBit(237322, skill);
                if (bit == 1) {
                    return 12;
                }
                return 13;
            }
        }
        return 0;
    }

    /**
     * Describes a skill id for targeting and playback. Kinds 6 and 7 use different masks from
     * getFirstEffectInfo and place the second effect in runStageStep step 6. Kinds outside 2 to 7
     * give 0.
     */
    private static int getSkillInfo(int skill, int kind) {
        // The guard is the same as in getFirstEffectInfo. Callers treat kind 2 and kind 3 as "has
        // first effect" and "has second effect". Kind 4 means the effect follows the actor's
        // facing. Kind 5 returns 9 for skills aimed at slots 4 to 7.
        if (skill <= 0 || skill == 2 || skill == 4 || skill > 17) {
            return 0;
        }
        switch (kind) {
            case 2: {
                if (skill == 13 || skill == 14) {
                    return 0;
                }
                return 1;
            }
            case 3: {
                if (skill == 15) {
                    return 0;
                }
                return 1;
            }
            case 4: {
                if (skill == 1 || skill == 3 || skill == 5 || skill == 14) {
                    return 1;
                }
                return 0;
            }
            case 5: {
                // Example: skill 6 gives 9, so confirmSubSelection goes to phase 7 to pick among
                // slots 4 to 7, and render's step 5 leaves the units where they stand. Skill 5
                // gives 8, so targets come from slots 0 to 3.
                if (skill == 6 || skill == 7 || skill == 15 || skill == 16) {
                    return 9;
                }
                return 8;
            }
            case 6: {
                int bit = BattleScreen.getBit(105698, skill);
                if (bit == 1) {
                    return 11;
                }
                return 10;
            }
            case 7: {
                int bit = BattleScreen.getBit(229130, skill);
                if (bit == 1) {
                    return 12;
                }
                return 13;
            }
        }
        return 0;
    }

    /**
     * Changes a unit's pose and clears acted, so the next draw animates again instead of holding
     * the last frame.
     */
    private static void setUnitState(Fighter unit, int state) {
        unit.acted = false;
        unit.state = state;
        // Poses 5, 8 and 9 are the timed ones: the shared phaseTimer restarts and phaseEnd becomes
        // the frame count of that pose's animation, replacing whatever the current stage step had
        // set. Pose 1 faces the unit by side, 0 for slots 0 to 3 and 1 for slots 4 to 7. Pose 7
        // drops all status bits.
        if (unit.state == 5 || unit.state == 8 || unit.state == 9) {
            phaseTimer = 0;
            phaseEnd = GameScreen.getFrameCount(unit.spriteId, unit.state);
        } else if (unit.state == 1) {
            unit.facing = unit.slot / 4 == 0 ? 0 : 1;
        } else if (unit.state == 7) {
            unit.statusBits = 0;
        }
    }

    /**
     * Moves menuIndex back, wrapping from 0 to the last row, until it reaches a row whose flag bit
     * is set. The active unit must have at least one of bits 0 to 6 set, or the loop does not end.
     */
    private static void selectPrevMenu() {
        do {
            if (--menuIndex < 0) {
                menuIndex = menuItems.length - 1;
            }
            if (BattleScreen.isFlagSet(activeUnit, menuIndex)) break;
        } while (true);
    }

    /**
     * Forward version of selectPrevMenu. Example: a unit without skill0 has bit 1 cleared, so from
     * row 0 it lands on row 2.
     */
    private static void selectNextMenu() {
        do {
            if (++menuIndex >= menuItems.length) {
                menuIndex = 0;
            }
            if (BattleScreen.isFlagSet(activeUnit, menuIndex)) break;
        } while (true);
    }

    /**
     * A slot counts as alive when it holds a unit with hp above 0.
     */
    private static boolean isAlive(int slot) {
        Fighter unit;
        // In phase 7, slot 4 always counts as selectable, whatever its unit or hp.
        if (phase == 7 && slot == 4) {
            return true;
        }
        if ((unit = BattleScreen.getUnit(slot)) == null) {
            return false;
        }
        if (unit.hp <= 0) {
            return false;
        }
        return true;
    }

    /**
     * Puts the cursor on the first living unit of one side and restarts that side's panel slide.
     * When no unit on the side is alive, the cursor stays on the side's first slot.
     */
    private static void selectFirstTarget(boolean leftSide) {
        if (leftSide) {
            leftPanelOffset = 40;
            targetUnit = 0;
        } else {
            rightPanelOffset = 40;
            targetUnit = 4;
            // A nonzero pendingChoice, stored by onItemSelected, keeps the cursor on the acting
            // unit and skips the search.
            if (GameScreen.pendingChoice != 0) {
                targetUnit = activeUnit;
                return;
            }
        }
        for (int candidate = targetUnit; candidate < targetUnit + 4; candidate++) {
            if (!BattleScreen.isAlive(candidate)) continue;
            targetUnit = candidate;
            return;
        }
    }

    /**
     * Moves the cursor down within the side's four slots, wrapping from the first to the last, and
     * stops on the first living unit. The loop counter only caps it at four moves, so with nobody
     * alive the cursor ends where it started. Example: cursor 4 with slot 7 dead lands on 6.
     */
    private static void selectPrevTarget(boolean leftSide) {
        int n;
        int hi;
        int lo;
        if (leftSide) {
            leftPanelOffset = 40;
            lo = 0;
            hi = 4;
        } else {
            rightPanelOffset = 40;
            lo = 4;
            hi = 8;
        }
        for (n = lo; n < hi; n++) {
            if (--targetUnit < lo) {
                targetUnit = hi - 1;
            }
            if (!BattleScreen.isAlive(targetUnit)) continue;
            return;
        }
    }

    /**
     * Mirror of selectPrevTarget: it moves up and wraps from the last slot to the first, at most
     * four moves. Example: cursor 7 with slot 4 dead lands on 5.
     */
    private static void selectNextTarget(boolean leftSide) {
        int n;
        int hi;
        int lo;
        if (leftSide) {
            leftPanelOffset = 40;
            lo = 0;
            hi = 4;
        } else {
            rightPanelOffset = 40;
            lo = 4;
            hi = 8;
        }
        for (n = lo; n < hi; n++) {
            if (++targetUnit > hi - 1) {
                targetUnit = lo;
            }
            if (!BattleScreen.isAlive(targetUnit)) continue;
            return;
        }
    }

    /**
     * Starts a countdown of the given seconds. The time sample is cut to an int, but the
     * difference of two samples still comes out right in int arithmetic after the low bits wrap,
     * as long as the interval is under about 24 days.
     */
    private static void startCountdown(int seconds) {
        countdownMillis = seconds * 1000;
        countdownStart = (int)System.currentTimeMillis();
    }

    /**
     * Takes the time since the last call off the budget and returns the whole seconds left.
     * Division truncates toward zero, so -500 ms still reads 0; callers see a negative value only
     * once the budget reaches -1000 ms or below.
     */
    private static int getRemainingSeconds() {
        int now = (int)System.currentTimeMillis();
        countdownMillis -= now - countdownStart;
        countdownStart = now;
        return countdownMillis / 1000;
    }

    /**
     * Only team mode 1 starts a round, by entering phase 2. Any other mode leaves the phase as it
     * is.
     */
    protected static final void startRound() {
        if (GameScreen.mainTeam.mode != 2 && GameScreen.mainTeam.mode == 1) {
            BattleScreen.setPhase(2);
        }
    }

    /**
     * Gets the command menu ready for the next unit that must choose by writing its flag bits,
     * then enters phase 3. When the slots run out it sends the batch instead.
     */
    private static void beginTurn(int slot) {
        boolean found = false;
        // This walks slots upward from `slot`. The first empty slot (or slot 8) ends the round and
        // submits the collected actions. Dead units other than slot 4 are skipped.
        while (!found) {
            Fighter entry;
            if ((entry = BattleScreen.getUnit(slot)) == null) {
                BattleScreen.launchActions();
                return;
            }
            activeUnit = slot;
            rightPanelOffset = 40;
            Fighter entry2 = entry;
            if (entry != null) {
                // An allowedMask of 0 enables all seven rows (127 is bits 0 to 6); otherwise the
                // mask is used as given.
                if (GameScreen.mainTeam.allowedMask == 0) {
                    entry2.flags = 127;
                } else {
                    entry2.flags = GameScreen.mainTeam.allowedMask;
                }
                // A unit without skill0 loses row 1, the row that activateMenuItem maps to the
                // skill list.
                if (entry2.skill0 == 0) {
                    BattleScreen.setFlag(entry2, 1, false);
                }
                // Slot 4 keeps row 2 only when exactly one unit in slots 0 to 3 is alive and
                // battleType is not 2; in every other case row 2 ends up cleared. Every other slot
                // loses rows 2, 4 and 5.
                if (entry2.slot == 4) {
                    if (BattleScreen.isFlagSet(entry2.slot, 2)) {
                        BattleScreen.setFlag(entry2, 2, false);
                        int count = 0;
                        for (int i1 = 0; i1 < 4; i1++) {
                            if (!BattleScreen.isAlive(i1)) continue;
                            ++count;
                        }
                        if (count == 1) {
                            if (GameScreen.mainTeam.battleType == 2) {
                                BattleScreen.setFlag(entry2, 2, false);
                            } else {
                                BattleScreen.setFlag(entry2, 2, true);
                            }
                        }
                    }
                } else {
                    BattleScreen.setFlag(entry2, 2, false);
                    BattleScreen.setFlag(entry2, 4, false);
                    BattleScreen.setFlag(entry2, 5, false);
                }
            }
            // Reaching slot 4 stops the walk even if that unit is dead. It first resets the
            // actions of slots 4 to 7 to command 1 on slot 0, so a unit that gets no turn or runs
            // out of time still has an action to send, and it starts the 45 second countdown.
            if (activeUnit == 4) {
                for (int i = 4; i < 8; i++) {
                    BattleScreen.setActionTarget(i, 0, 1, 0);
                }
                BattleScreen.startCountdown(45);
                found = true;
                continue;
            }
            if (entry.hp > 0) {
                found = true;
                continue;
            }
            // A dead unit other than slot 4 gets no turn; the walk moves on to the next slot.
            ++slot;
        }
        // Reached only when a unit was found, because the launch path returns from inside the
        // loop.
        BattleScreen.setPhase(3);
    }

    /**
     * Enters a phase and does its one-time work; most cases also reset the shared timer or the
     * selection. Some cases call setPhase again or call beginTurn, so a single call can pass
     * through several phases.
     */
    private static void setPhase(int newPhase) {
        int i;
        phase = newPhase;
        switch (phase) {
            // Intro. render plays it for 13 frames, and screenState 200 makes render draw the
            // settled top panel once.
            case 0: {
                phaseTimer = 0;
                phaseEnd = 13;
                GameScreen.screenState = 200;
                break;
            }
            // Map set-up. When the map grid is still empty, a failed loadMapData returns at once
            // and skips the camera and unit set-up; otherwise mapLoaded records whether loadMap
            // succeeded. A grid that is already present counts as loaded.
            case 1: {
                int column;
                showMap = true;
                message = "";
                if (GameScreen.tileCols == 0 && GameScreen.tileRows == 0) {
                    int code;
                    int choice = !GameScreen.loadMapData(code = GameScreen.scene.mapId, 10) ? 2 : (GameScreen.loadMap(code) ? 1 : 0);
                    if (choice == 2) {
                        return;
                    }
                    mapLoaded = choice == 1;
                } else {
                    mapLoaded = true;
                }
                // Units get their home positions and poses before the first field frame is drawn.
                BattleScreen.ensureUnitsReady();
                GameScreen.setMapViewSize(screenRect.width, screenRect.height);
                GameScreen.fillBackdrop(screenRect.x, screenRect.y, screenRect.width, screenRect.height);
                // Without a team view rectangle, the camera looks at the bottom 10 rows at a
                // random column, and camera coordinates are tile indices times 24. Example:
                // tileRows 30 gives bounds on rows 19 to 29 and a camera y of 20 * 24 = 480.
                if (GameScreen.mainTeam.viewWidth == 0 || GameScreen.mainTeam.viewHeight == 0) {
                    column = GameScreen.randomInt(GameScreen.tileCols);
                    GameScreen.setMapBounds(0, GameScreen.tileRows - 1 - 10, GameScreen.tileCols - 1, GameScreen.tileRows - 1);
                    GameScreen.placeCamera(column * 24, (GameScreen.tileRows - 10) * 24, 0);
                    break;
                }
                // With a view rectangle, the bounds come from it and the random column is added to
                // viewX. The camera y is 10 rows above viewHeight, times 24.
                column = GameScreen.randomInt(GameScreen.mainTeam.viewWidth - GameScreen.mainTeam.viewX);
                GameScreen.setMapBounds(GameScreen.mainTeam.viewX, GameScreen.mainTeam.viewY, GameScreen.mainTeam.viewWidth, GameScreen.mainTeam.viewHeight);
                GameScreen.placeCamera((GameScreen.mainTeam.viewX + column) * 24, (GameScreen.mainTeam.viewHeight - 10) * 24, 0);
                break;
            }
            // Starts the choosing round at slot 4. beginTurn then enters phase 3, or, with nobody
            // left to choose, sends the batch and enters phase 8.
            case 2: {
                GameScreen.startSpriteTimer();
                BattleScreen.beginTurn(4);
                break;
            }
            case 3: {
                // With menuState 1, set by toggleFastMode, the menu is skipped: command 503 goes
                // out and the screen waits in phase 8.
                if (GameScreen.mainTeam.menuState == 1) {
                    GameScreen.handleMenuCommand(503);
                    BattleScreen.setPhase(8);
                    break;
                }
                menuIndex = 0;
                phaseTimer = 0;
                break;
            }
            case 4: {
                BattleScreen.selectFirstTarget(true);
                break;
            }
            // Counts the skills with ids 1 to 17. render uses the same test to list them, so
            // subCount matches the number of rows drawn.
            case 5: {
                Fighter unit = BattleScreen.getUnit(activeUnit);
                subIndex = 0;
                subCount = 0;
                if (unit.skill0 > 0 && unit.skill0 < 18) {
                    subCount++;
                }
                if (unit.skill1 > 0 && unit.skill1 < 18) {
                    subCount++;
                }
                if (unit.skill2 > 0 && unit.skill2 < 18) {
                    subCount++;
                }
                if (unit.skill3 <= 0 || unit.skill3 >= 18) break;
                subCount++;
                break;
            }
            // Three fixed rows: row 0 is always usable, and rows 1 and 2 depend on presetIds.
            case 6: {
                subIndex = 0;
                subCount = 3;
                break;
            }
            case 7: {
                BattleScreen.selectFirstTarget(false);
                break;
            }
            // Only battleType 2 gets a new countdown: 15 seconds plus the whole seconds left.
            // Example: 20.7 s left gives a 35 second budget.
            case 8: {
                if (GameScreen.mainTeam.battleType != 2) break;
                BattleScreen.startCountdown(15 + countdownMillis / 1000);
                break;
            }
            case 9: {
                BattleScreen.advanceStage(0);
                break;
            }
            // Results set-up. It clears graphics, restarts the sprite timer and the shared timer
            // for render's results sequence, and loads the 50 by 50 icons that drawPartyRoster
            // shows for slots 4 to 7.
            case 10: {
                GameScreen.flushImageCache();
                if (GameScreen.mainTeam.hasEvent != 0) {
                    GameScreen.unloadLevel();
                }
                GameScreen.resetGraphics();
                GameScreen.startSpriteTimer();
                phaseTimer = 0;
                for (i = 4; i < 8; i++) {
                    Fighter unit;
                    if ((unit = BattleScreen.getUnit(i)) == null) continue;
                    GameScreen.loadIcon(unit.iconIndex, 50, 50);
                }
                break;
            }
            // Without an event, phase 12 follows at once. With one, command 100 goes out and
            // render waits for the scene in phase 11.
            case 11: {
                GameScreen.pageView.mode = 7;
                if (GameScreen.mainTeam.hasEvent == 0) {
                    BattleScreen.setPhase(12);
                    break;
                }
                GameScreen.handleMenuCommand(100);
                break;
            }
            case 12: 
        }
    }

    /**
     * Writes one unit's chosen action into its action record. An empty slot is left untouched.
     */
    private static void setActionTarget(int unitSlot, int targetSlot, int command, int extra) {
        Fighter unit = BattleScreen.getUnit(unitSlot);
        if (unit != null) {
            // The action record reuses the Action fields: y is the target, width the command,
            // height the target's kind, and rowCount the extra value. targetSlot must index
            // mainTeam.units even when that slot is empty.
            unit.action.y = targetSlot;
            unit.action.width = command;
            unit.action.height = GameScreen.mainTeam.units[targetSlot].type;
            unit.action.rowCount = extra;
            // For commands 1 to 3 aimed at a target whose type is not 0, y is replaced by the
            // target's id. The target field therefore holds a slot number only for targets of type
            // 0.
            switch (command) {
                case 1: 
                case 2: 
                case 3: {
                    if (unit.action.height == 0) break;
                    unit.action.y = GameScreen.mainTeam.units[targetSlot].id;
                    break;
                }
            }
        }
    }

    /**
     * Records a choice and moves to the next slot. Each confirmed choice chains into beginTurn
     * until the slots run out and launchActions sends the batch.
     */
    private static void setActionAndNext(int unitSlot, int targetSlot, int command, int extra) {
        BattleScreen.setActionTarget(unitSlot, targetSlot, command, extra);
        BattleScreen.beginTurn(activeUnit + 1);
    }

    /**
     * Sends up to four actions for slots 4 to 7 and enters waiting phase 8. It is called by
     * beginTurn when the slots run out, by drawStatusBar when the countdown expires, and by
     * onDialogClosed on close action 101.
     */
    private static void launchActions() {
        int n;
        int limit;
        int count = 0;
        Action[] actions = new Action[limit = 4];
        for (n = 0; n < limit; n++) {
            actions[n] = new Action();
        }
        Action[] actions2 = actions;
        int i = 4;
        while (i < 8) {
            Fighter unit = BattleScreen.getUnit(i);
            // Slot 4's action is always sent; other slots in state 7 are left out. Actions are
            // packed in order, so a skipped slot shifts later ones down. Unused array entries stay
            // as fresh Actions, and count says how many are valid.
            if (unit != null && (i == 4 || unit.state != 7)) {
                actions2[count] = unit.action;
                count++;
            }
            i++;
        }
        // Example: with slot 5 in state 7, entries 0 to 2 carry the actions of slots 4, 6 and 7,
        // and count is 3.
        GameScreen.sendBattleBatch(actions2[0], actions2[1], actions2[2], actions2[3], count);
        BattleScreen.setPhase(8);
    }

    /**
     * Moves playback to the given stage and starts the step its kind calls for.
     */
    private static void advanceStage(int stage) {
        stageIndex = stage;
        // Past the last stage, the saved hp, mp and status of the listed slots are written back
        // over whatever the animation applied. A finished rule set then shows closing step 18,
        // which leads to phase 10; otherwise a new choosing round starts at slot 4.
        if (stageIndex >= GameScreen.ruleSet.count) {
            for (int i = 0; i < GameScreen.ruleSet.slotCount; i++) {
                int slot = GameScreen.ruleSet.unitSlots[i];
                GameScreen.mainTeam.units[slot].statusBits = GameScreen.ruleSet.savedStatus[i];
                GameScreen.mainTeam.units[slot].hp = GameScreen.ruleSet.savedHp[i];
                GameScreen.mainTeam.units[slot].mp = GameScreen.ruleSet.savedMp[i];
            }
            stageIndex = GameScreen.ruleSet.count - 1;
            if (GameScreen.ruleSet.finished) {
                BattleScreen.runStageStep(18);
            } else {
                BattleScreen.beginTurn(4);
            }
            return;
        }
        Stage stageData = GameScreen.ruleSet.entries[stageIndex];
        // Every stage starts from home positions and fresh poses, which undoes any moves and
        // shifts from the previous stage.
        BattleScreen.ensureUnitsReady();
        switch (stageData.kind) {
            case 1: 
            case 11: 
            case 12: 
            case 13: 
            case 21: {
                BattleScreen.runStageStep(0);
                return;
            }
            case 2: 
            case 20: {
                BattleScreen.runStageStep(4);
                return;
            }
            case 3: {
                BattleScreen.runStageStep(9);
                return;
            }
            case 4: {
                BattleScreen.runStageStep(15);
                return;
            }
            case 6: 
            case 17: {
                BattleScreen.runStageStep(12);
                return;
            }
            case 7: {
                BattleScreen.runStageStep(10);
                return;
            }
            case 8: {
                BattleScreen.runStageStep(11);
                return;
            }
            case 14: {
                BattleScreen.runStageStep(14);
                return;
            }
            // Kinds 9 and 100 apply their results at once and fall through to the 20 frame pause
            // of step 17. Kinds not listed also reach step 17, but apply nothing.
            case 9: 
            case 100: {
                BattleScreen.applyStageResults(stageData);
            }
        }
        BattleScreen.runStageStep(17);
    }

    /**
     * Puts every unit at its home slot position and side facing. It sets the approach point 40 px
     * in front of the unit, to the right for slots 0 to 3 and to the left for slots 4 to 7, which
     * is where attackers stop. Living units get pose 1 and dead ones pose 7. Example: slot 0 alone
     * on its side has home 40, 165 and approach point 80, 165.
     */
    private static void ensureUnitsReady() {
        int i = 0;
        while (i < 8) {
            Fighter unit;
            if ((unit = BattleScreen.getUnit(i)) != null) {
                // The shared rectangle from getSlotRect is read at once, before the next pass
                // overwrites it.
                Rect slotRect = BattleScreen.getSlotRect(unit.slot);
                unit.facing = unit.slot / 4 == 0 ? 0 : 1;
                unit.screenX = screenRect.x + slotRect.x;
                unit.screenY = screenRect.y + slotRect.y;
                unit.targetX = unit.slot / 4 == 0 ? unit.screenX + 40 : unit.screenX - 40;
                unit.targetY = unit.screenY;
                if (unit.hp > 0) {
                    BattleScreen.setUnitState(unit, 1);
                } else {
                    BattleScreen.setUnitState(unit, 7);
                }
            }
            i++;
        }
    }

    /**
     * Fills format resource 194 with the given text. The result is drawn during the intro slide.
     */
    protected static final void setMessage(String text) {
        message = GameScreen.formatOne(GameScreen.getStringResource(194), text);
    }

    /**
     * Resets the screen for a new battle. In page mode 10 it only queues one redraw of the top
     * panel.
     */
    protected static final void resetBattle() {
        if (GameScreen.pageView.mode == 10) {
            GameScreen.screenState = 200;
            return;
        }
        GameScreen.flushImageCache();
        GameScreen.resetGraphics();
        GameScreen.clearObjectCache();
        GameScreen.layoutState.dirty = true;
        GameScreen.setRect(screenRect, 0, 60, 240, 180);
        // rowCount is 10000 only for the duration of command 208 and goes back to 0 afterwards.
        GameScreen.requestBounds.rowCount = 10000;
        GameScreen.handleMenuCommand(208);
        GameScreen.requestBounds.rowCount = 0;
        // Loads the six battle models that onDialogClosed unloads on close action 200.
        GameScreen.getItemData(1300006);
        GameScreen.getItemData(1300004);
        GameScreen.getItemData(1300003);
        GameScreen.getItemData(1300002);
        GameScreen.getItemData(1300001);
        GameScreen.getItemData(1300005);
        // State is reset only when the phase is not already 0. A call made in phase 0 leaves every
        // field and the intro timer as they are.
        if (phase != 0) {
            phase = 0;
            activeUnit = 4;
            targetUnit = 0;
            menuIndex = 0;
            subIndex = 0;
            subCount = 0;
            leftPanelOffset = 0;
            rightPanelOffset = 0;
            stageIndex = 0;
            stageStep = 0;
            phaseTimer = 0;
            phaseEnd = 0;
            mapLoaded = false;
            showMap = false;
            message = "";
            BattleScreen.setPhase(0);
        }
    }

    /**
     * Draws the one-line status text for the current phase. Phases without a case draw the frame
     * with null text.
     */
    private static void drawStatusBar() {
        int remaining;
        String text = null;
        Object placeholder = null;
        switch (phase) {
            case 3: 
            case 4: 
            case 5: 
            case 6: 
            case 7: {
                String line;
                // While choosing, an expired countdown sends the batch by itself. launchActions
                // moves to phase 8, so this happens only once per round.
                remaining = BattleScreen.getRemainingSeconds();
                if (remaining < 0) {
                    remaining = 0;
                    BattleScreen.launchActions();
                }
                // battleType 2 names the player, using resource 198; other types use resource 195
                // with the seconds only.
                line = GameScreen.mainTeam.battleType == 2 ? GameScreen.formatTwo(GameScreen.getStringResource(198), GameScreen.mainTeam.playerName, remaining) : GameScreen.formatInt(GameScreen.getStringResource(195), remaining);
                text = line;
                break;
            }
            case 8: {
                String line;
                if (GameScreen.mainTeam.battleType != 2) {
                    text = GameScreen.getStringResource(199);
                    break;
                }
                remaining = BattleScreen.getRemainingSeconds();
                if (remaining < 0) {
                    remaining = 0;
                }
                // Enemy names measuring more than 7 use resource 197 instead of 196.
                line = GameScreen.measureText(GameScreen.mainTeam.enemyName) > 7 ? GameScreen.formatTwo(GameScreen.getStringResource(197), GameScreen.mainTeam.enemyName, remaining) : GameScreen.formatTwo(GameScreen.getStringResource(196), GameScreen.mainTeam.enemyName, remaining);
                text = line;
                break;
            }
            case 9: {
                Stage stage;
                // Step 12 shows no text and step 18 shows resource 250. Other steps show the
                // stage's own text, and a null entry leaves the text null.
                if (stageStep == 12) break;
                if (stageStep == 18) {
                    text = GameScreen.getStringResource(250);
                    break;
                }
                if ((stage = GameScreen.ruleSet.entries[stageIndex]) == null) break;
                text = stage.text;
            }
        }
        GameScreen.drawIconFrame(36, 53, 36, 0, 0, 0);
        GameScreen.drawString(text, 120, 41, 16776960);
    }

    /**
     * Draws the strip above the field, down to y, in either the sliding intro look or the settled
     * look.
     */
    private static void drawTopPanel(boolean settled, int y) {
        // When not in settled mode, y is capped at screenRect.y so the sliding panel stops at the
        // field.
        if (y >= screenRect.y && !settled) {
            y = screenRect.y;
        }
        GameScreen.fillRect(0, 0, 240, y, 0);
        if (!settled) {
            // The scroll offset is (frameCount % 1024) * 2, because % binds tighter than <<.
            // Example: frame 1500 gives 952.
            GameScreen.drawSpriteTile(5, 0, 0, 240, 26, 86, 26, GameScreen.frameCount % 1024 << 1, 512);
        } else {
            GameScreen.drawStrip(0, y - screenRect.y, 512);
        }
        GameScreen.drawTopBorder(y + 27 - screenRect.y);
        GameScreen.drawOverlay(0, y - 3, 2);
        // Only the settled panel shows the names: enemyName at the left and playerName at the
        // right.
        if (settled) {
            GameScreen.drawWindow(37, 76, 0, 0, 0, 0);
            GameScreen.drawText(GameScreen.mainTeam.enemyName, 36, 12, 0xFFFFFF, 240);
            GameScreen.drawText(GameScreen.mainTeam.playerName, 204, 12, 0xFFFFFF, 240);
        }
    }

    /**
     * Draws label text in white when active and in colour 7829367 otherwise.
     */
    private static void drawLabel(String text, int x, int y, boolean active) {
        GameScreen.drawLabelText(text, x, y, active ? 0xFFFFFF : 7829367, 0);
    }

    /**
     * Draws a frame of model 1300003. Callers use frame 0 for the command menu, 1 for the target
     * panel and 2 for the sub-menu.
     */
    private static void drawMenuIcon(int frame, int step, int x, int y) {
        GameScreen.drawSprite(1300003, frame, step, 0, x, y, false);
    }

    /**
     * Draws a highlight box of fixed size 70 by 16 at x, y in the given colour. Edge pieces from
     * image 38 sit on its top and bottom rows, each edge drawn as two 35 px halves.
     */
    private static void drawButton(boolean player, int x, int y, int w, int h, int color) {
        GameScreen.fillBox(x, y, 70, 16, 0xFFFF00, color);
        GameScreen.drawSpriteRegion(38, x, y, 35, 2, 0, 0, 0);
        GameScreen.drawSpriteRegion(38, x + 35, y, 35, 2, 256, 0, 0);
        GameScreen.drawSpriteRegion(38, x, y + 16 - 1, 35, 2, 0, 0, 0);
        GameScreen.drawSpriteRegion(38, x + 35, y + 16 - 1, 35, 2, 256, 0, 0);
    }

    /**
     * Draws the command menu with rows 16 px apart from y 104, one row per menuItems entry. Rows
     * whose flag bit is clear are drawn inactive.
     */
    private static void drawMenu(boolean highlight) {
        int n;
        int length;
        // phaseTimer is the opening step of the menu frame, held at 3. setPhase(3) resets it, so
        // the rows appear from the second frame on.
        if (phaseTimer >= 3) {
            phaseTimer = 3;
        }
        BattleScreen.drawMenuIcon(0, phaseTimer, 120, 160);
        if (phaseTimer > 0) {
            length = menuItems.length;
            // With highlight, the box colour follows frameCount; without it, the colour stays 7.
            BattleScreen.drawButton(true, 85, 104 + 16 * menuIndex, 70, 16, highlight ? GameScreen.frameCount : 7);
            for (n = 0; n < length; n++) {
                BattleScreen.drawLabel(GameScreen.getStringResource(menuItems[n]), 120, 104 + n * 16 + 2, BattleScreen.isFlagSet(activeUnit, n));
            }
            // While a request is pending, the selected row is drawn again as inactive on even
            // frames, which makes it blink.
            if (GameScreen.pendingRequest && GameScreen.frameCount % 2 == 0) {
                BattleScreen.drawLabel(GameScreen.getStringResource(menuItems[menuIndex]), 120, 104 + 16 * menuIndex + 2, false);
            }
        }
        phaseTimer++;
    }

    /**
     * Slides the bar image in from the left at 10 px per frame until it reaches screenRect.x.
     * toggleFastMode puts it at -40, so it arrives in four frames. menuState 1 draws the image's
     * second row, 22 px lower.
     */
    private static void drawSlideBar() {
        int offset = 0;
        if (GameScreen.mainTeam.menuState == 1) {
            offset = 22;
        }
        GameScreen.mainTeam.panelOffsetX += 10;
        if (GameScreen.mainTeam.panelOffsetX > screenRect.x) {
            GameScreen.mainTeam.panelOffsetX = screenRect.x;
        }
        GameScreen.drawSpriteRegion(77, GameScreen.mainTeam.panelOffsetX, GameScreen.layoutState.height, 110, 22, 0, 0, offset);
    }

    /**
     * Draws a unit's panel, sliding in 20 px per frame up to 128. Slots 0 to 3 come from the left
     * at the bottom of the field, and slots 4 to 7 come from the right at its top. An empty slot
     * draws nothing.
     */
    private static void drawUnitPanel(int slot) {
        Fighter unit = BattleScreen.getUnit(slot);
        String extra = "";
        if (unit == null) {
            return;
        }
        int n = unit.exp;
        // An exp whose last digit is 1, 2 or 3 adds suffix resource 45, 47 or 46. Digits 0 and 4
        // to 9, and negative values, add no suffix.
        if (n % 10 > 0 && n % 10 <= 3) {
            int[] codes = {69, 45, 47, 46};
            extra = GameScreen.getStringResource(codes[n % 10]);
        }
        String title = GameScreen.formatStringInt(GameScreen.getStringResource(49), unit.level, extra);
        if (unit.slot < 4) {
            int y = screenRect.y + screenRect.height - 30;
            // Example: after a target change the offset is 40, then 60, 80 and on up to 128, so x
            // climbs from -68 to 0.
            if ((leftPanelOffset += 20) >= 128) {
                leftPanelOffset = 128;
            }
            int x = -128 + leftPanelOffset;
            GameScreen.drawWindow(38, x, y, 0, 0, 0);
            GameScreen.drawLabelText(title, x + 48 + 28, y + 2, 0xFFFFFF);
            GameScreen.drawLabelText(unit.label, x + 56 + 28, y + 16, 0xFFFFFF);
            GameScreen.drawSpriteAt(unit.spriteId, x + 74 + 28, y + 15, 0);
            GameScreen.drawItemIcon(unit.itemId, x + 87 + 28, y);
        } else {
            int right = screenRect.width;
            int top = screenRect.y;
            if ((rightPanelOffset += 20) >= 128) {
                rightPanelOffset = 128;
            }
            int x = right - rightPanelOffset;
            GameScreen.drawWindow(38, x, top, 256, 0, 0);
            GameScreen.drawHudDoubleText(title, x + 52, top + 2, 0xFFFFFF);
            GameScreen.drawHudDoubleText(unit.label, x + 44, top + 16, 0xFFFFFF);
            GameScreen.drawSpriteAt(unit.spriteId, x + 26, top + 15, 256);
            GameScreen.drawItemIcon(unit.itemId, x, top);
        }
    }

    /**
     * Draws the back button in the bottom-right corner of the field. The pointer handlers test a
     * 40 by 20 area at the same spot.
     */
    private static void drawBackButton() {
        GameScreen.drawWindow(54, screenRect.x + screenRect.width - 41, screenRect.y + screenRect.height - 19, 0, 0, 0);
    }

    /**
     * Moves every unit and its approach point 12 px left or right together, so the two stay 40 px
     * apart.
     */
    private static void shiftUnits(boolean left) {
        for (int i = 0; i < 8; i++) {
            Fighter unit;
            if ((unit = BattleScreen.getUnit(i)) == null) continue;
            if (left) {
                unit.screenX -= 12;
                unit.targetX -= 12;
                continue;
            }
            unit.screenX += 12;
            unit.targetX += 12;
        }
    }

    /**
     * Applies the hp, mp and status changes of the listed slots to their units and sets eventFlags
     * for drawUnitStatus: 2 for a status change, exactly 4 for no change at all, and bit 1 when hp
     * or mp moves. Empty slots are skipped.
     */
    private static void applyStageResults(Stage stage) {
        for (int i = 0; i < stage.unitCount; i++) {
            Fighter unit;
            if ((unit = BattleScreen.getUnit(stage.unitSlots[i])) == null) continue;
            unit.eventFlags = 0;
            unit.hpDelta = stage.hpDeltas[i];
            unit.mpDelta = stage.mpDeltas[i];
            unit.pendingEffect = stage.amounts[i];
            if (unit.pendingEffect != 0) {
                unit.eventFlags |= 2;
                unit.statusBits |= unit.pendingEffect;
            }
            if (unit.hpDelta == 0 && unit.mpDelta == 0 && unit.pendingEffect == 0) {
                unit.eventFlags = 4;
                continue;
            }
            // Any hp change clears status bit 1. The mask 0xFD keeps the other low bits and drops
            // everything above bit 7.
            if (unit.hpDelta != 0 && BattleScreen.getBit(unit.statusBits, 1) == 1) {
                unit.statusBits &= 0xFD;
            }
            // Example for kind 21 at level 3 with -70 left: this hit takes -70 * 4 / 7 = -40 and
            // leaves -30; at level 2 it takes -30 * 2 / 3 = -20, leaving -10; level 1 takes the
            // rest. hpDeltas is changed in place, and render's step 3 lowers level between hits. A
            // level above 30 keeps share and total at 1 and applies everything in one hit.
            if (stage.kind == 21) {
                // each hit takes 2^(n-1) / (2^n - 1) of the remaining damage
                int level = stage.level;
                // spareRect serves only as scratch here, overwriting any slot position still held
                // in it.
                Rect rect = GameScreen.spareRect;
                int i1 = 0;
                int share = 1;
                int total = 1;
                if (level <= 30) {
                    for (int i4 = 1; i4 < level; i4++) {
                        share <<= 1;
                        total += share;
                    }
                }
                rect.x = share;
                rect.y = total;
                Rect rect2 = rect;
                unit.hpDelta = stage.hpDeltas[i] * rect2.x / rect2.y;
                stage.hpDeltas[i] -= unit.hpDelta;
            }
            // A change to status alone leaves hp and mp untouched and eventFlags at 2. hp is not
            // clamped here; drawUnits caps it at maxHp.
            if (unit.hpDelta == 0 && unit.mpDelta == 0) continue;
            unit.eventFlags |= 1;
            unit.hp += unit.hpDelta;
            unit.mp += unit.mpDelta;
        }
    }

    /**
     * Draws the floating result over one unit, one frame per call, with animTick counting frames
     * up to 15. A unit with eventFlags 0 draws nothing. A unit with only the status flag 2 also
     * draws nothing and keeps its flags.
     */
    private static void drawUnitStatus(Fighter unit) {
        // Lift by frame age: 0, -4, -8, then -5 from age 3 on, a short hop that settles.
        int[] offsets = new int[4];
        offsets[1] = -4;
        offsets[2] = -8;
        offsets[3] = -5;
        int[] offsets2 = offsets;
        int digitStyle = 11;
        int i1 = 0;
        int i2 = 0;
        String text = "";
        int y = unit.screenY + GameScreen.getSpriteHeight(unit.spriteId, 0) - 4;
        if (unit.eventFlags == 0) {
            return;
        }
        // The number is kept at least 19 px below the top of the field.
        if (y <= screenRect.y + 8 + 11) {
            y = screenRect.y + 8 + 11;
        }
        // No change at all: window 52 hops along the same lift table for 15 frames.
        if (unit.eventFlags == 4) {
            ++unit.animTick;
            int offset = unit.animTick >= 4 ? offsets2[3] : offsets2[unit.animTick];
            GameScreen.drawWindow(52, unit.screenX - 11, y + offset - 11, 0, 0, 0);
            if (unit.animTick >= 15) {
                unit.eventFlags = 0;
                unit.animTick = 0;
            }
            return;
        }
        // hp wins when both hp and mp changed. mp is shown only when hp is unchanged, and it uses
        // digit style 0.
        if ((unit.eventFlags & 1) == 1) {
            if (unit.hpDelta != 0) {
                text = unit.hpDelta > 0 ? new StringBuffer("+").append(unit.hpDelta).toString() : new StringBuffer().append(unit.hpDelta).toString();
                digitStyle = 11;
            } else if (unit.mpDelta != 0) {
                text = unit.mpDelta > 0 ? new StringBuffer("+").append(unit.mpDelta).toString() : new StringBuffer().append(unit.mpDelta).toString();
                digitStyle = 0;
            }
            ++unit.animTick;
            // At frame 10 the pose follows hp. A unit at 0 hp or less plays the death effect and
            // takes pose 7, except during a kind 21 stage above level 1, so it stays up until the
            // last hit. A unit in pose 7 whose hp is back above 0 loses its status and returns to
            // pose 1.
            if (unit.animTick == 10) {
                if (unit.hp <= 0) {
                    Stage stage;
                    if (unit.state != 7 && ((stage = GameScreen.ruleSet.entries[stageIndex]).kind != 21 || stage.level <= 1)) {
                        Effect effect;
                        GameScreen.attachEffect(effect = GameScreen.createEffect(1300006 + unit.slot * 1000, 1300006, 0, 0, unit.screenX, unit.screenY), null, unit, 3);
                        GameScreen.playEffect(effect, 1, true);
                        BattleScreen.setUnitState(unit, 7);
                    }
                } else if (unit.state == 7) {
                    unit.statusBits = 0;
                    BattleScreen.setUnitState(unit, 1);
                }
            }
            if (unit.animTick >= 15) {
                unit.eventFlags = 0;
                unit.animTick = 0;
                return;
            }
            int width = GameScreen.safeLength(text);
            int i4 = 0;
            int i5 = 0;
            if (width > 0) {
                int shift = 0;
                // The text is centred on screenX at 11 px per character and pushed back inside 0
                // to 240 with a 6 px margin. Example: screenX 5 with '+25' gives left -6, so shift
                // is 12.
                int left = unit.screenX - width / 2 * 11;
                int right = unit.screenX - width / 2 * 11 + width * 11;
                if (left < 0) {
                    shift = -left + 6;
                }
                if (right > 240) {
                    shift = -6 + (240 - right);
                }
                for (int i6 = 0; i6 < width; i6++) {
                    int glyph;
                    // '-' uses glyph 11, '+' uses glyph 10, and a digit uses its own value, all
                    // from an 11 px strip.
                    if (text.charAt(i6) == '-') {
                        glyph = 11;
                    } else if (text.charAt(i6) == '+') {
                        glyph = 10;
                    } else {
                        glyph = text.charAt(i6) - 48;
                    }
                    int tick;
                    int age;
                    int lift;
                    // Each character starts its hop one frame after the one before it. Example at
                    // animTick 2 for '+25': '+' is at age 2 (lift -8), '2' at age 1 (lift -4) and
                    // '5' at age 0 (no lift). At animTick 1 the '5' has age -1, and the loop
                    // returns before drawing it.
                    if ((age = (tick = unit.animTick) - i6) >= 4) {
                        lift = offsets2[3];
                    } else {
                        if (age < 0) {
                            return;
                        }
                        lift = offsets2[age];
                    }
                    GameScreen.drawSpriteRegion(1, unit.screenX - width / 2 * 11 + i6 * 11 + shift, y + lift - 11, 11, 11, 0, glyph * 11, digitStyle);
                }
                return;
            }
        }
    }

    /**
     * Plays a hit on the target: two effects of model 1300002, then pose 4 plus one frame of
     * recoil offset through delay 1, which drawUnits draws. kind picks the pose pair: 11 gives 10
     * and 1, 12 gives 9 and 0, and any other kind gives 11 and 2.
     */
    private static void playAttackEffect(Fighter attacker, Fighter target, int kind) {
        Effect effect1;
        Effect effect2;
        int rnd;
        // jitter is a sixteenth of randomInt(256), and 8 is subtracted from it. This spreads the
        // first effect around the midpoint between the target's home and its approach point.
        int jitter = (rnd = GameScreen.randomInt(256)) / 16;
        int firstPose = 11;
        int secondPose = 2;
        int targetHeight = GameScreen.getSpriteHeight(target.spriteId, 0);
        switch (kind) {
            case 11: {
                firstPose = 10;
                secondPose = 1;
                break;
            }
            case 12: {
                firstPose = 9;
                secondPose = 0;
            }
        }
        effect1 = GameScreen.createEffect(firstPose, 1300002, firstPose, attacker.facing, (target.targetX + target.screenX) / 2 + jitter - 8, target.targetY + targetHeight / 2 - GameScreen.randomInt(-targetHeight / 2));
        GameScreen.playEffect(effect2 = GameScreen.createEffect(secondPose, 1300002, secondPose, attacker.facing, target.screenX, target.screenY + targetHeight / 2 - GameScreen.randomInt(-targetHeight / 2)), 1, true);
        GameScreen.playEffect(effect1, 1, true);
        BattleScreen.setUnitState(target, 4);
        target.delay = 1;
    }

    /**
     * Creates an effect at frame 0 with the given transform and position, and sets its layer
     * before playing it.
     */
    private static void spawnSkillEffect(int id, int imageId, int xform, int x, int y, int layer) {
        Effect effect = GameScreen.createEffect(id, imageId, 0, xform, x, y);
        effect.layer = layer;
        GameScreen.playEffect(effect, 1, true);
    }

    /**
     * Ends a hit. The target returns to pose 1 after 4 drawn frames as drawUnits counts cooldown
     * down, the actor is sent back to its home slot in pose 6, and step 16 walks it there.
     */
    private static void finishAction(Stage stage, Fighter actor, Fighter target) {
        // The slot rectangle is read before anything else writes spareRect.
        Rect rect = BattleScreen.getSlotRect(stage.actorSlot);
        target.cooldown = 4;
        actor.targetX = screenRect.x + rect.x;
        actor.targetY = screenRect.y + rect.y;
        BattleScreen.setUnitState(actor, 6);
        BattleScreen.runStageStep(16);
    }

    /**
     * Enters a stage step for the current stage: it starts the step's effects and poses and sets
     * the shared timer, and render's phase 9 block then moves the step on each frame. Steps that
     * use actor or target need both slots to hold units.
     */
    private static void runStageStep(int type) {
        Stage stage = GameScreen.ruleSet.entries[stageIndex];
        Fighter actor = BattleScreen.getUnit(stage.actorSlot);
        Fighter target = BattleScreen.getUnit(stage.targetSlot);
        stageStep = type;
        switch (stageStep) {
            case 0: 
            case 16: {
                Effect effect;
                (effect = GameScreen.createEffect(3, 1300002, 3, stageStep == 0 ? actor.facing : target.facing, actor.screenX, actor.screenY)).layer = 1;
                GameScreen.playEffect(effect, 1, true);
                // In step 0, an actor whose target is on its own side turns round; effect 3 was
                // already created with the old facing.
                if (stageStep == 0 && actor.slot / 4 == target.slot / 4) {
                    actor.facing = (actor.facing + 1) % 2;
                }
                // Steps 0 and 16 set a 16 frame window, but render's matching cases end on
                // arrival, not on the timer.
                phaseTimer = 0;
                phaseEnd = 16;
                break;
            }
            // Pose 5 restarts the shared timer with the attack's frame count. render plays hits on
            // the frames listed in the actor's model.
            case 1: {
                BattleScreen.setUnitState(actor, 5);
                break;
            }
            // A single target with no change: results go in at once, and the target is drawn
            // offset for as many frames as the actor's attack lasts.
            case 2: {
                BattleScreen.setUnitState(actor, 5);
                BattleScreen.applyStageResults(stage);
                target.delay = GameScreen.getFrameCount(actor.spriteId, actor.state);
                break;
            }
            // Multi-hit: the actor takes pose 8 and the target pose 4, then the case falls through
            // to step 18's timer reset.
            case 3: {
                BattleScreen.setUnitState(actor, 8);
                BattleScreen.setUnitState(target, 4);
            }
            case 18: {
                phaseTimer = 0;
                break;
            }
            // Skill wind-up: the map is hidden and render shifts the units sideways over the next
            // frames.
            case 4: {
                showMap = false;
                phaseTimer = 0;
                phaseEnd = 4;
                break;
            }
            // Plays effect 5 at the actor in pose 9. render waits until sprite 5 is gone.
            case 5: {
                Effect effect;
                GameScreen.playEffect(effect = GameScreen.createEffect(5, 1300002, 5, 0, actor.screenX, actor.screenY), 1, false);
                BattleScreen.setUnitState(actor, 9);
                break;
            }
            // Skill effects. Every listed unit gets eventFlags 2 so that render can put it in pose
            // 4 on the effect's listed frames.
            case 6: {
                int e;
                boolean first = BattleScreen.getSkillInfo(stage.level, 2) != 0;
                boolean second = BattleScreen.getSkillInfo(stage.level, 3) != 0;
                for (int i = 0; i < stage.unitCount; i++) {
                    Fighter unit;
                    if ((unit = BattleScreen.getUnit(stage.unitSlots[i])) == null) continue;
                    unit.eventFlags = 2;
                }
                if (first) {
                    // getFirstEffectInfo picks placement for the first effect, and getSkillInfo
                    // picks it for the second. Result 11 means one effect per listed unit. Result
                    // 12 from kind 7, or an empty unit list, means a single effect on the target.
                    // Anything else means a single effect at the screen centre.
                    int b;
                    // Effect ids are 1400000 plus the skill id for the first effect and 1400020
                    // plus it for the second. Per-unit copies also add the list index; for
                    // example, skill id 3 with three listed units gives 1400003, 1400004 and
                    // 1400005.
                    int i3 = 1400000 + stage.level;
                    int o = BattleScreen.getFirstEffectInfo(stage.level, 6);
                    boolean a = BattleScreen.getFirstEffectInfo(stage.level, 4) != 0;
                    stage.effectIdA = i3;
                    // Effects follow the actor's facing only when kind 4 says so; otherwise they
                    // use transform 0.
                    b = a ? actor.facing : 0;
                    if (o == 11) {
                        int o1;
                        if ((o1 = BattleScreen.getFirstEffectInfo(stage.level, 7)) == 12 || stage.unitCount == 0) {
                            BattleScreen.spawnSkillEffect(i3, i3, b, target.screenX, target.screenY, 1);
                        } else {
                            for (int i5 = 0; i5 < stage.unitCount; i5++) {
                                Fighter unit;
                                if ((unit = BattleScreen.getUnit(stage.unitSlots[i5])) == null) continue;
                                BattleScreen.spawnSkillEffect(i3 + i5, i3, b, unit.screenX, unit.screenY, 1);
                            }
                        }
                    } else {
                        BattleScreen.spawnSkillEffect(i3, i3, b, screenRect.x + screenRect.width / 2, screenRect.y + screenRect.height / 2, 1);
                    }
                }
                if (second) {
                    int b;
                    int i4 = 1400020 + stage.level;
                    int p2 = BattleScreen.getSkillInfo(stage.level, 6);
                    boolean a = BattleScreen.getSkillInfo(stage.level, 4) != 0;
                    stage.effectIdB = i4;
                    b = a ? actor.facing : 0;
                    if (p2 == 11) {
                        int p3;
                        if ((p3 = BattleScreen.getSkillInfo(stage.level, 7)) == 12 || stage.unitCount == 0) {
                            BattleScreen.spawnSkillEffect(i4, i4, b, target.screenX, target.screenY, 0);
                        } else {
                            for (int i6 = 0; i6 < stage.unitCount; i6++) {
                                Fighter unit;
                                if ((unit = BattleScreen.getUnit(stage.unitSlots[i6])) == null) continue;
                                BattleScreen.spawnSkillEffect(i4 + i6, i4, b, unit.screenX, unit.screenY, 0);
                            }
                        }
                    } else {
                        BattleScreen.spawnSkillEffect(i4, i4, b, screenRect.x + screenRect.width / 2, screenRect.y + screenRect.height / 2, 0);
                    }
                    e = i4;
                } else {
                    // phaseEnd comes from the second effect's animation when there is one, and
                    // from the first effect's otherwise.
                    e = 1400000 + stage.level;
                }
                phaseTimer = 0;
                phaseEnd = GameScreen.getFrameCount(e, 0);
                // Skill id 1 also moves the actor 50 px beside the target: 50 px to its left when
                // the target faces 0, and 50 px to its right otherwise.
                if (stage.level != 1) break;
                int n3 = 50;
                if (target.facing == 0) {
                    n3 = -50;
                }
                actor.screenX = target.screenX + n3;
                actor.screenY = target.screenY;
                break;
            }
            // Units whose status value is 1 play effect 9900008 once; pendingEffect is then
            // cleared so the effect does not play again.
            case 7: {
                for (int i7 = 0; i7 < 8; i7++) {
                    Fighter unit2;
                    if ((unit2 = BattleScreen.getUnit(i7)) == null || !((unit2.eventFlags & 2) == 2) || unit2.pendingEffect != 1) continue;
                    Effect effect2;
                    (effect2 = GameScreen.createEffect(9900008, 9900008, 0, unit2.facing, unit2.screenX, unit2.screenY)).layer = 0;
                    GameScreen.playEffect(effect2, 1, true);
                    unit2.pendingEffect = 0;
                }
                phaseTimer = 0;
                phaseEnd = 16;
                break;
            }
            // Skill end: the map comes back, both effect models are unloaded and units return
            // home. Skill id 1 then waits 13 frames; other skills wait 1.
            case 8: {
                showMap = true;
                GameScreen.unloadModelById(stage.effectIdA);
                GameScreen.unloadModelById(stage.effectIdB);
                BattleScreen.ensureUnitsReady();
                phaseTimer = 0;
                if (stage.level == 1) {
                    phaseEnd = 13;
                    break;
                }
                phaseEnd = 1;
                break;
            }
            // Plays effect frame 6 for level 2 and frame 7 otherwise at the target, then waits 16
            // frames.
            case 9: {
                Effect effect3;
                int i8 = 7;
                if (stage.level == 2) {
                    i8 = 6;
                }
                GameScreen.playEffect(effect3 = GameScreen.createEffect(1300002, 1300002, i8, 0, target.screenX, target.screenY), 1, true);
                phaseTimer = 0;
                phaseEnd = 16;
                break;
            }
            case 10: 
            case 11: {
                int i9 = 0;
                for (int i = 0; i < 8; i++) {
                    // The entry from otherTeam is assigned, not copied, so the party slot and
                    // the backup now share one object.
                    if (stage.targetSlot != GameScreen.otherTeam.units[i].slot) continue;
                    GameScreen.mainTeam.units[stage.targetSlot] = GameScreen.otherTeam.units[i];
                    break;
                }
                // Each unit then takes common from the otherTeam entry of the same slot. After
                // that all units are laid out again, and effect 9900005 plays at the target slot's
                // home; render waits for the effect to end.
                for (int i = 0; i < 8; i++) {
                    Fighter unit;
                    if ((unit = BattleScreen.getUnit(i)) == null) continue;
                    for (int i1 = 0; i1 < 8; i1++) {
                        if (unit.slot != GameScreen.otherTeam.units[i1].slot) continue;
                        unit.common = GameScreen.otherTeam.units[i1].common;
                        break;
                    }
                }
                BattleScreen.ensureUnitsReady();
                Rect rect = BattleScreen.getSlotRect(stage.targetSlot);
                Effect effect;
                GameScreen.playEffect(effect = GameScreen.createEffect(9900005, 9900005, 0, 0, screenRect.x + rect.x, screenRect.y + rect.y), 1, false);
                break;
            }
            // Effect 1300005 plays 32 px below the target's approach point. render then goes to
            // step 13 for kind 6 and to step 17 otherwise.
            case 12: {
                Effect effect;
                GameScreen.playEffect(effect = GameScreen.createEffect(1300005, 1300005, 0, 0, target.targetX, target.targetY + 32), 1, false);
                break;
            }
            // Plays effect 9900005 at the target. render empties the slot on the frame where
            // phaseTimer reaches 1.
            case 13: {
                Effect effect;
                GameScreen.playEffect(effect = GameScreen.createEffect(9900005, 9900005, 0, 0, target.screenX, target.screenY), 1, false);
                break;
            }
            case 14: {
                BattleScreen.applyStageResults(stage);
                phaseTimer = 0;
                phaseEnd = 16;
                break;
            }
            // Units in slots 4 to 7 walk 80 px to the right in pose 6. render ends the step when
            // slot 4 arrives.
            case 15: {
                for (int i10 = 4; i10 < 8; i10++) {
                    Fighter unit;
                    if ((unit = BattleScreen.getUnit(i10)) == null) continue;
                    unit.targetX = unit.screenX + 80;
                    BattleScreen.setUnitState(unit, 6);
                }
                break;
            }
            case 17: {
                phaseTimer = 0;
                phaseEnd = 20;
            }
        }
        // Steps 1, 3, 6 and 14 also show a banner: kinds 11, 12, 20, 21 and 14 use frames 0, 1, 2,
        // 3 and 4, plus 5 when the actor faces 0. Other kinds keep 127 and show nothing. Example:
        // kind 21 with the actor facing 0 gives frame 8, and 8 % 5 is 3, so the banner repeats
        // stage.level times with parameter 12.
        if (stageStep == 1 || stageStep == 3 || stageStep == 14 || stageStep == 6) {
            int i = 127;
            switch (stage.kind) {
                case 11: {
                    i = 0;
                    break;
                }
                case 12: {
                    i = 1;
                    break;
                }
                case 14: {
                    i = 4;
                    break;
                }
                case 20: {
                    i = 2;
                    break;
                }
                case 21: {
                    i = 3;
                }
            }
            if (i >= 0 && i <= 4) {
                if (actor.facing == 0) {
                    i += 5;
                }
                // The banner sits at x 120 and y 60 + 45 * 3 = 195, three quarters of the way down
                // the field.
                Effect effect = GameScreen.createEffect(1300004, 1300004, i, 0, screenRect.width / 2, screenRect.y + screenRect.height / 4 * 3);
                if (i % 5 == 3) {
                    GameScreen.playEffect(effect, stage.level, true);
                    GameScreen.setEffectParam(effect, 12);
                } else {
                    GameScreen.playEffect(effect, 1, true);
                }
            }
        }
    }

    /**
     * Ends the current stage through step 17, but shortens the pause to the frames the unit's
     * floating number still needs. Example: animTick 6 leaves 9 frames; with no number running it
     * waits 1 frame.
     */
    private static void finishUnitTurn(Fighter unit) {
        BattleScreen.runStageStep(17);
        if (unit.animTick > 0) {
            phaseEnd = 15 - unit.animTick;
        } else {
            phaseEnd = 1;
        }
    }

    /**
     * Draws all units, in slot order or sorted by screenY during playback. Their floating results
     * are drawn in a second pass so the numbers stay above every sprite.
     */
    private static void drawUnits(boolean showBars) {
        int fromSlot = 0;
        int toSlot = 8;
        int pinnedSlot = -1;
        int[] order = new int[8];
        order[1] = 1;
        order[2] = 2;
        order[3] = 3;
        order[4] = 4;
        order[5] = 5;
        order[6] = 6;
        order[7] = 7;
        int[] order2 = order;
        if (phase == 9) {
            // draw from top to bottom so lower units overlap higher ones
            for (int n = 0; n < 8; n++) {
                // Empty slots count as y 0 and sort to the front, where the draw loop skips them.
                for (int i5 = 0; i5 < 7 - n; i5++) {
                    Fighter unitA = BattleScreen.getUnit(order2[i5]);
                    Fighter unitB = BattleScreen.getUnit(order2[i5 + 1]);
                    int i6 = 0;
                    int i = 0;
                    if (unitA != null) {
                        i6 = unitA.screenY;
                    }
                    if (unitB != null) {
                        i = unitB.screenY;
                    }
                    if (i6 <= i) continue;
                    int i7 = order2[i5];
                    order2[i5] = order2[i5 + 1];
                    order2[i5 + 1] = i7;
                }
            }
        }
        // During skill steps 6 and 7 only the target's side is drawn. The actor is added when the
        // skill id is 1, since it stands next to the target, and that pinned actor is held in pose
        // 5 on its last frame.
        if (stageStep == 6 || stageStep == 7) {
            Stage stage;
            Fighter actor = BattleScreen.getUnit((stage = GameScreen.ruleSet.entries[stageIndex]).actorSlot);
            if (stage.targetSlot < 4) {
                fromSlot = 0;
                toSlot = 4;
            } else {
                fromSlot = 4;
                toSlot = 8;
            }
            if (stage.level == 1) {
                pinnedSlot = actor.slot;
            }
        }
        for (int n = 0; n < 8; n++) {
            int slot;
            Fighter unit;
            if ((unit = BattleScreen.getUnit(slot = order2[n])) == null || !(slot >= fromSlot && slot < toSlot || slot == pinnedSlot)) continue;
            // cooldown, set by finishAction, counts down once per draw and returns a living unit
            // to pose 1 when it reaches 0.
            if (unit.cooldown > 0) {
                unit.cooldown--;
                if (unit.cooldown == 0 && unit.hp > 0) {
                    BattleScreen.setUnitState(unit, 1);
                }
            }
            if (pinnedSlot == unit.slot) {
                unit.state = 5;
                unit.acted = true;
            }
            Fighter unit2 = unit;
            int i6 = 0;
            int x = unit2.screenX;
            int y = unit2.screenY;
            int sprite = unit2.spriteId;
            int spriteSet = unit2.spriteSet;
            // Adding the slot offsets the idle animations from each other. Timed poses 5, 8 and 9
            // follow phaseTimer so their frames line up with the stage step, and acted holds the
            // last frame.
            int frame = GameScreen.frameCount + unit2.slot;
            if (unit2.state == 5 || unit2.state == 9 || unit2.state == 8) {
                frame = phaseTimer;
            }
            // While delay lasts, the unit is drawn on frame 0 and shifted 16 px across and 8 px
            // down, negative for facing 0 and positive otherwise.
            if (unit2.delay > 0) {
                if (unit2.facing == 0) {
                    x -= 16;
                    y -= 8;
                } else {
                    x += 16;
                    y += 8;
                }
                unit2.delay--;
                frame = 0;
            } else {
                unit2.delay = 0;
            }
            if (unit2.acted) {
                frame = GameScreen.getFrameCount(sprite, unit2.state) - 1;
            }
            GameScreen.drawUnitSprite(sprite, spriteSet, unit2.state, frame, unit2.facing, x, y);
            // Each set bit 0 to 7 of statusBits draws icon bit + 1 of model 9900008. Icons 4 and 5
            // sit lower by the sprite's height.
            if (unit2.statusBits > 0) {
                for (int bit = 0; bit < 8; bit++) {
                    if (BattleScreen.getBit(unit2.statusBits, bit) != 1) continue;
                    int icon = bit + 1;
                    int statusIconY = y;
                    if (icon == 4 || icon == 5) {
                        statusIconY += GameScreen.getSpriteHeight(unit2.spriteId, 0);
                    }
                    GameScreen.drawSprite(9900008, icon, GameScreen.frameCount, unit2.facing, x, statusIconY, false);
                }
            }
            // Bars are drawn only for living units in pose 1, and only when showBars is set;
            // render passes false during playback.
            if (!showBars || unit.state != 1 || unit.hp <= 0) continue;
            int i13 = 0;
            int barX = unit.screenX;
            int barY = unit.screenY;
            int hidden = 0;
            // Units in slots 0 to 3 with status bit 6 have their bars hidden. The target panel in
            // phases 4 and 7 hides their numbers under the same rule.
            if (unit.slot < 4) {
                hidden = BattleScreen.getBit(unit.statusBits, 6) == 1 ? 1 : 0;
            }
            if (unit.hp > unit.maxHp) {
                unit.hp = unit.maxHp;
            }
            barX -= 2;
            // Bar width in px is hp * 40 / maxHp; for example, 30 of 120 gives 10. hp and mp are
            // capped at their maximum here, on the unit itself.
            int hpWidth = unit.hp * 40 / unit.maxHp;
            int left = barX - 20;
            int top = barY + 2;
            if (hidden == 0) {
                GameScreen.fillRect(left, top, 40, 4, 0);
                GameScreen.fillRect(left, top, hpWidth, 4, 16711680);
                GameScreen.drawBar(left, top, 41, 4, 0xFFFFFF);
            }
            // The 7 px icon from image 13, taken at column common, sits above the bar's left end
            // for slots 4 to 7 and above its right end for slots 0 to 3, where hidden also hides
            // it.
            if (unit.slot >= 4) {
                GameScreen.drawSpriteRegion(13, left, top - 10 + 2, 7, 7, 0, 7 * unit.common, 0);
            }
            // The mp bar is drawn only when mp is above 0, 4 px right of and 4 px below the hp
            // bar.
            if (unit.mp > 0) {
                if (unit.mp > unit.maxMp) {
                    unit.mp = unit.maxMp;
                }
                left += 4;
                int mpWidth = unit.mp * 40 / unit.maxMp;
                if (hidden == 0) {
                    GameScreen.fillRect(left, top + 4, 40, 4, 0);
                    GameScreen.fillRect(left, top + 4, mpWidth, 4, 240);
                    GameScreen.drawBar(left, top + 4, 41, 4, 0xFFFFFF);
                }
            }
            if (unit.slot >= 4 || hidden != 0) continue;
            GameScreen.drawSpriteRegion(13, left + 40 - 5, top - 10 + 2, 7, 7, 0, 7 * unit.common, 0);
        }
        for (int n = 0; n < 8; n++) {
            int slot;
            Fighter unit;
            if ((unit = BattleScreen.getUnit(slot = order2[n])) == null || !(slot >= fromSlot && slot < toSlot || slot == pinnedSlot)) continue;
            // In step 7 the pinned actor's number is not drawn.
            if (stageStep == 7 && slot == pinnedSlot) continue;
            BattleScreen.drawUnitStatus(unit);
        }
    }

    /**
     * Returns the text stored for a code in messageList by linear search, or null when no id
     * matches.
     */
    private static String lookupText(int code) {
        int i1 = 0;
        while (i1 < GameScreen.messageList.count) {
            if (GameScreen.messageList.ids[i1] == code) {
                return GameScreen.messageList.texts[i1];
            }
            i1++;
        }
        return null;
    }

    /**
     * Draws texts 4 to 7 on rows 40 px apart, switching colour every frame.
     */
    private static void drawResultLabels() {
        for (int i = 0; i < 4; i++) {
            GameScreen.drawString(BattleScreen.lookupText(i + 4), 180, 128 + i * 40, GameScreen.frameCount % 2 != 0 ? 16711680 : 16776960);
        }
    }

    /**
     * Draws the results roster for animation frames 1 to 12. The banner slides in 2 px per frame
     * from x -24, and row i, which shows slot 4 + i, appears from frame 3 * i.
     */
    private static void drawPartyRoster(int frame) {
        int i1 = 0;
        int[] slide = new int[10];
        slide[0] = -24;
        slide[1] = -12;
        slide[2] = -4;
        int[] slide2 = slide;
        GameScreen.drawBanner(GameScreen.getStringResource(250), -24 + (frame << 1));
        for (int i2 = 0; i2 < 4 && i2 <= frame / 3; i2++) {
            Fighter unit = BattleScreen.getUnit(i2 + 4);
            int y = 112 + i2 * 40;
            if (unit != null) {
                Object icon = GameScreen.loadIcon(unit.iconIndex, 50, 50);
                BattleScreen.drawRosterBar(24, y, true);
                if (icon != null) {
                    int step;
                    // step = frame - 3 * i, clamped to 0..9, picks the icon offset -24, -12, -4
                    // and then 0. Example: at frame 7, row 1 is at step 4 (offset 0) and row 2 at
                    // step 1 (offset -12).
                    if ((step = frame - i2 * 3) >= 9) {
                        step = 9;
                    } else if (step <= 0) {
                        step = 0;
                    }
                    GameScreen.drawScaledImage(icon, 46 + slide2[step], y + 2, 50, 50, 30, 0, 0, 10);
                }
                GameScreen.drawString(unit.label, 120, y + 12, 16776960);
                GameScreen.drawString(GameScreen.getStringResource(251), 180, y + 3, 16776960);
                GameScreen.drawString(BattleScreen.lookupText(i2 + 4), 180, y + 16, 16776960);
            } else {
                BattleScreen.drawRosterBar(24, y, false);
            }
        }
    }

    /**
     * Draws a bar of seven pieces of image 29 on row y, each piece drawn again 17 px lower with
     * transform 512. The pieces start at x 24, 42, 78, 114, 150, 186 and 198. on takes the pieces
     * from source row 0, and off takes them from row 17.
     */
    private static void drawRosterBar(int x, int y, boolean on) {
        int offsetX = 0;
        int sourceY = 0;
        int[] steps = new int[7];
        steps[1] = 18;
        steps[2] = 36;
        steps[3] = 36;
        steps[4] = 36;
        steps[5] = 36;
        steps[6] = 12;
        int[] steps2 = steps;
        int[] widths = {18, 36, 36, 36, 36, 12, 18};
        int[] sources = new int[7];
        sources[1] = 18;
        sources[2] = 18;
        sources[3] = 18;
        sources[4] = 18;
        sources[5] = 18;
        sources[6] = 54;
        int[] sources2 = sources;
        if (!on) {
            sourceY = 17;
        }
        for (int i = 0; i < 7; i++) {
            offsetX += steps2[i];
            GameScreen.drawImageRegion(29, offsetX + 24, y, widths[i], 17, 0, sources2[i], sourceY);
            GameScreen.drawImageRegion(29, offsetX + 24, y + 17, widths[i], 17, 512, sources2[i], sourceY);
        }
    }

    /**
     * Draws the fixed results background. messageList.type parity picks one of two 42 px frames of
     * image 50, the same choice step 18 makes.
     */
    private static void drawResultsBackdrop() {
        GameScreen.fillScreen(0, 0, 0);
        GameScreen.drawStrip(0, 0, 512);
        GameScreen.drawOverlay(0, 0, 2);
        GameScreen.drawBackdropAt(-12, 219, 0);
        BattleScreen.drawButton(true, 34, 54, 70, 16, 7);
        BattleScreen.drawButton(true, 50, 70, 70, 16, 7);
        GameScreen.drawSpriteRegion(50, 46, 40, 42, 45, 0, 42 * (GameScreen.messageList.type % 2), 0);
        GameScreen.drawCorner(132, 28);
        GameScreen.fillBackdrop(0, 0, 240, GameScreen.displayHeight);
        GameScreen.drawModelPart(GameScreen.playerMover.actor.bodyId, GameScreen.playerMover.actor.headId, 1, GameScreen.frameCount, 1, 186, 100);
    }

    /**
     * Handles a closed dialog. In phase 10 it advances through the result notice lines; in other
     * phases closeAction decides what follows.
     */
    protected static final void onDialogClosed() {
        if (phase == 10) {
            ++GameScreen.messageList.lineIndex;
            // After the last line, animationDone tells render's phase 10 to redraw the results and
            // finish.
            if (GameScreen.messageList.lineIndex < GameScreen.messageList.lineCount) {
                GameScreen.showNotice(GameScreen.messageList.lines[GameScreen.messageList.lineIndex]);
            } else {
                GameScreen.animationDone = true;
            }
            return;
        }
        // Close action 500: pendingDialog lets the intro go on to phase 1, and page mode 7 keeps
        // resetBattle from stopping at its mode 10 check.
        if (GameScreen.dialog.closeAction == 500) {
            GameScreen.pageView.mode = 7;
            GameScreen.mainTeam.pendingDialog = true;
            BattleScreen.resetBattle();
            return;
        }
        // Close action 100 leaves the battle for engine state 7 after freeing graphics and team
        // data.
        if (GameScreen.dialog.closeAction == 100) {
            if (GameScreen.mainTeam.hasEvent != 0) {
                GameScreen.unloadLevel();
            }
            GameScreen.resetGraphics();
            GameScreen.startSpriteTimer();
            BattleScreen.releaseResources();
            GameScreen.setEngineState(7);
            return;
        }
        // Close action 101 sends the chosen actions at once.
        if (GameScreen.dialog.closeAction == 101) {
            BattleScreen.launchActions();
            return;
        }
        // Close action 200 unloads the six models that resetBattle loaded, then switches to engine
        // state 7.
        if (GameScreen.dialog.closeAction == 200) {
            GameScreen.unloadModelById(1300005);
            GameScreen.unloadModelById(1300001);
            GameScreen.unloadModelById(1300002);
            GameScreen.unloadModelById(1300003);
            GameScreen.unloadModelById(1300004);
            GameScreen.unloadModelById(1300006);
            GameScreen.setEngineState(7);
        }
    }

    /**
     * The map shows only when it is loaded and not hidden by a skill step; otherwise the field is
     * filled with colour 0.
     */
    private static void drawBackdrop() {
        if (showMap && mapLoaded) {
            GameScreen.drawMap();
        } else {
            GameScreen.fillRect(screenRect.x, screenRect.y, screenRect.width, screenRect.height, 0);
        }
    }

    /**
     * Draws the loading spinner at the bottom of the screen, the same one that phase 11 draws.
     */
    protected static final void drawWaitingEffect() {
        GameScreen.fillRect(0, 270, 240, 20, 0);
        GameScreen.drawSprite(9900011, 0, GameScreen.frameCount, 0, 120, 280, true);
    }

    /**
     * Draws one frame of the current phase and moves its timers and steps on.
     */
    protected static final void render() {
        // Results arriving in any phase other than 0, 1 and 9 start playback at once. ready is
        // cleared, so this happens only once, and the frame draws nothing else.
        if (phase != 0 && phase != 1 && phase != 9 && GameScreen.ruleSet.ready) {
            GameScreen.ruleSet.ready = false;
            BattleScreen.setPhase(9);
            return;
        }
        if (phase != 11 && phase != 12 && phase != 10) {
            int i;
            // Fills the gap between the field and layoutState.height, when there is one.
            if ((i = GameScreen.layoutState.height - (screenRect.y + screenRect.height)) > 0) {
                GameScreen.fillRect(0, screenRect.y + screenRect.height, 240, i, 0);
                GameScreen.drawOverlay(0, GameScreen.layoutState.height - i, 2);
                GameScreen.drawStrip(0, GameScreen.layoutState.height - 26, 0);
            }
            GameScreen.renderIdle();
            // screenState 200, set by setPhase(0) or resetBattle, asks for one settled top panel;
            // 100 marks it as drawn.
            if (GameScreen.screenState == 200) {
                BattleScreen.drawTopPanel(true, screenRect.y);
                GameScreen.screenState = 100;
            }
        }
        switch (phase) {
            case 0: {
                int i = 0;
                // Frames 1 to 6 open two black panels outward from the centre. Each is i1 * 6 px
                // wide, where i1 is 1 + 2 + ... + phaseTimer, giving 6, 18, 36, 60, 90 and then
                // 126, past the half width of 120.
                if (++phaseTimer <= 6) {
                    int timer = phaseTimer;
                    int i1 = 0;
                    for (int i2 = 1; i2 <= timer; i2++) {
                        i1 += i2;
                    }
                    int i2 = i1 * 6;
                    GameScreen.fillRect(screenRect.width / 2 - i2, screenRect.y - 30, i2, screenRect.height + 30, 0);
                    GameScreen.fillRect(screenRect.width / 2, screenRect.y - 30, i2, screenRect.height + 30, 0);
                    introPanelY = 0;
                } else if (phaseTimer >= phaseEnd) {
                    if (GameScreen.mainTeam.pendingDialog) {
                        GameScreen.mainTeam.pendingDialog = false;
                        BattleScreen.setPhase(1);
                    } else {
                        GameScreen.fillRect(screenRect.x, screenRect.y, screenRect.width, screenRect.height, 0);
                        GameScreen.drawSprite(9900011, 0, GameScreen.frameCount, 0, 120, screenRect.y + screenRect.height / 2, true);
                        GameScreen.drawString(GameScreen.getStringResource(253), 120, screenRect.y + screenRect.height / 2 + 26, 13421772);
                    }
                } else {
                    if (phaseTimer >= phaseEnd) {
                        phaseTimer = phaseEnd;
                    }
                    // Frames 7 to 12 ease the top panel down by a third of the remaining gap plus
                    // 1: from 0 it goes 21, 35, 44, 50, 54, 57, capped at screenRect.y.
                    if ((introPanelY += (screenRect.y - introPanelY) / 3 + 1) >= screenRect.y) {
                        introPanelY = screenRect.y;
                    }
                    BattleScreen.drawTopPanel(false, introPanelY);
                    GameScreen.drawWindow(37, 76, introPanelY - screenRect.y, 0, 0, 0);
                    GameScreen.drawIconFrame(36, 53, 36 + introPanelY - screenRect.y, 0, 0, 0);
                    GameScreen.drawString(message, 120, 41 + introPanelY - screenRect.y, 0xFFFFFF);
                    GameScreen.fillRect(screenRect.x, screenRect.y, screenRect.width, screenRect.height, 0);
                    GameScreen.drawSprite(9900011, 0, GameScreen.frameCount, 0, 120, screenRect.y + screenRect.height / 2, true);
                    GameScreen.drawString(GameScreen.getStringResource(253), 120, screenRect.y + screenRect.height / 2 + 26, 13421772);
                }
                break;
            }
            // Draws the settled panel, then enters phase 2 in the same frame.
            case 1: {
                BattleScreen.drawTopPanel(true, screenRect.y);
                BattleScreen.setPhase(2);
                break;
            }
            // Command menu frame: field, units with bars, menu, slide bar, the active unit's panel
            // and the status line.
            case 3: {
                BattleScreen.drawBackdrop();
                BattleScreen.drawUnits(true);
                GameScreen.setLayer(0);
                BattleScreen.drawMenu(true);
                BattleScreen.drawSlideBar();
                BattleScreen.drawUnitPanel(activeUnit);
                BattleScreen.drawStatusBar();
                break;
            }
            case 4: 
            case 7: {
                BattleScreen.drawBackdrop();
                BattleScreen.drawUnits(true);
                GameScreen.setLayer(0);
                Fighter actor = BattleScreen.getUnit(activeUnit);
                Fighter target = BattleScreen.getUnit(targetUnit);
                // Draws the cursor sprite at the target's feet and a panel with the action name
                // and the target's name, hp and mp.
                if (actor != null && target != null) {
                    GameScreen.drawSprite(1300001, 0, GameScreen.frameCount, 0, target.screenX, target.screenY + GameScreen.getSpriteHeight(target.spriteId, 0), false);
                    BattleScreen.drawMenuIcon(1, 0, 120, 160);
                    String header;
                    // For the skill row, the header is the chosen skill's name, resource 176 plus
                    // its id.
                    if (menuItems[menuIndex] == 167) {
                        header = GameScreen.getStringResource(BattleScreen.getSkill(activeUnit, subIndex) + 176);
                    } else {
                        header = GameScreen.getStringResource(menuItems[menuIndex]);
                    }
                    BattleScreen.drawLabel(header, 120, 112, true);
                    String line1;
                    String line2;
                    // Slots 0 to 3 with status bit 6 show fixed texts 248 and 249 instead of
                    // numbers.
                    if (targetUnit >= 4 || BattleScreen.getBit(target.statusBits, 6) != 1) {
                        line1 = GameScreen.formatInt(GameScreen.getStringResource(246), target.hp);
                        line2 = GameScreen.formatInt(GameScreen.getStringResource(247), target.mp);
                    } else {
                        line1 = GameScreen.getStringResource(248);
                        line2 = GameScreen.getStringResource(249);
                    }
                    BattleScreen.drawLabel(target.label, 120, 128, true);
                    BattleScreen.drawLabel(line1, 120, 144, true);
                    BattleScreen.drawLabel(line2, 120, 160, true);
                    // Item ids 0 to 4 form a cycle. The loop finds whether the actor's item is the
                    // one after the target's (1), the target's item is the one after the actor's
                    // (0), or neither (2). Example: target 2 with actor 3 gives 1, and target 4
                    // with actor 0 also gives 1; equal items or id 5 give 2.
                    if (actor.itemId <= 5 && target.itemId <= 5) {
                        int b = target.itemId;
                        int b2 = actor.itemId;
                        int i = b;
                        // each item beats the next one in the cycle
                        int[] first = new int[5];
                        first[1] = 1;
                        first[2] = 2;
                        first[3] = 3;
                        first[4] = 4;
                        int[] first2 = first;
                        int[] second = new int[5];
                        second[0] = 1;
                        second[1] = 2;
                        second[2] = 3;
                        second[3] = 4;
                        int[] second2 = second;
                        int i1 = 0;
                        int i2;
                        while (true) {
                            if (i1 >= 5) {
                                i2 = 2;
                                break;
                            }
                            if (first2[i1] == i && second2[i1] == b2) {
                                i2 = 1;
                                break;
                            }
                            if (first2[i1] == b2 && second2[i1] == i) {
                                i2 = 0;
                                break;
                            }
                            i1++;
                        }
                        int advantage = i2;
                        GameScreen.drawItemIcon(target.itemId, 94, 176);
                        // Results 0 and 1 are frames of model 9900009, and result 2 shows text 69
                        // between the two item icons.
                        if (advantage == 0 || advantage == 1) {
                            GameScreen.drawSprite(9900009, advantage, GameScreen.frameCount, 0, 120, 176, false);
                        } else {
                            GameScreen.drawString(GameScreen.getStringResource(69), 120, 176, 13158600);
                        }
                        GameScreen.drawItemIcon(actor.itemId, 133, 176);
                    }
                }
                BattleScreen.drawBackButton();
                if (phase == 7) {
                    BattleScreen.drawSlideBar();
                }
                BattleScreen.drawUnitPanel(activeUnit);
                BattleScreen.drawUnitPanel(targetUnit);
                BattleScreen.drawStatusBar();
                break;
            }
            // Sub-menu frame: the command menu is drawn without highlight behind a list whose rows
            // are 16 px apart from y 134.
            case 5: 
            case 6: {
                BattleScreen.drawBackdrop();
                BattleScreen.drawUnits(true);
                GameScreen.setLayer(0);
                BattleScreen.drawMenu(false);
                int i = 0;
                Fighter unit = BattleScreen.getUnit(activeUnit);
                BattleScreen.drawMenuIcon(2, 0, 168, 188);
                BattleScreen.drawButton(true, 133, 134 + 16 * subIndex, 70, 16, GameScreen.frameCount);
                // Phase 6 lists text 173 and two rows showing presetIds[1] and presetIds[2], each
                // active only when its count is above 0.
                if (phase == 6) {
                    int i1;
                    String line = null;
                    BattleScreen.drawLabel(GameScreen.getStringResource(173), 168, 136, true);
                    for (i1 = 1; i1 < 3; i1++) {
                        line = GameScreen.formatInt(GameScreen.getStringResource(i1 + 173), GameScreen.presetIds[i1]);
                        BattleScreen.drawLabel(line, 168, 134 + i1 * 16 + 2, GameScreen.presetIds[i1] > 0);
                    }
                } else {
                    // Only skill ids 1 to 17 are listed, packed upward, so a skipped id moves the
                    // later skills up a row.
                    if (unit.skill0 > 0 && unit.skill0 < 18) {
                        BattleScreen.drawLabel(GameScreen.getStringResource(176 + unit.skill0), 168, 136, true);
                        i++;
                    }
                    if (unit.skill1 > 0 && unit.skill1 < 18) {
                        BattleScreen.drawLabel(GameScreen.getStringResource(176 + unit.skill1), 168, 134 + i * 16 + 2, true);
                        i++;
                    }
                    if (unit.skill2 > 0 && unit.skill2 < 18) {
                        BattleScreen.drawLabel(GameScreen.getStringResource(176 + unit.skill2), 168, 134 + i * 16 + 2, true);
                        i++;
                    }
                    if (unit.skill3 > 0 && unit.skill3 < 18) {
                        BattleScreen.drawLabel(GameScreen.getStringResource(176 + unit.skill3), 168, 134 + i * 16 + 2, true);
                    }
                }
                BattleScreen.drawBackButton();
                if (phase == 5) {
                    BattleScreen.drawSlideBar();
                }
                BattleScreen.drawUnitPanel(activeUnit);
                BattleScreen.drawStatusBar();
                break;
            }
            // Waiting frame. With battleType 2, team mode 2 and the rule set not finished, command
            // 505 is sent on a frame where frameCount % 50 is 1, and mode drops to 0, so the
            // command goes out once.
            case 8: {
                BattleScreen.drawBackdrop();
                BattleScreen.drawUnits(true);
                GameScreen.setLayer(0);
                BattleScreen.drawSlideBar();
                BattleScreen.drawStatusBar();
                if (GameScreen.ruleSet.finished || GameScreen.mainTeam.battleType != 2 || GameScreen.frameCount % 50 != 1 || GameScreen.mainTeam.mode != 2) break;
                GameScreen.dispatchCommand(505, true);
                GameScreen.mainTeam.mode = 0;
                break;
            }
            // Playback frame: draws the field without bars and the stage's speech mark, then runs
            // the current step. rendered2 records that the step changed this frame.
            case 9: {
                boolean rendered2 = false;
                BattleScreen.drawBackdrop();
                BattleScreen.drawStatusBar();
                GameScreen.setLayer(1);
                BattleScreen.drawUnits(false);
                Stage stage;
                if ((stage = GameScreen.ruleSet.entries[stageIndex]) != null) {
                    Fighter a1 = BattleScreen.getUnit(stage.actorSlot);
                    Fighter a2 = BattleScreen.getUnit(stage.targetSlot);
                    if (a1 != null && a2 != null && stage.side > 0 && stage.side <= 3) {
                        // The mark's frame, 0 to 2, comes from measureText of iconId. side 1 puts
                        // the mark over the actor, side 2 over the target, and side 3 at 120, 160.
                        int n = (GameScreen.measureText(stage.iconId) / 2 - 2) % 3;
                        int i2 = 120;
                        int y2 = 160;
                        if (stage.side == 1) {
                            y2 = a1.screenY + GameScreen.getSpriteHeight(a1.spriteId, 0) - 6;
                            i2 = a1.screenX;
                        } else if (stage.side == 2) {
                            y2 = a2.screenY + GameScreen.getSpriteHeight(a2.spriteId, 0) - 6;
                            i2 = a2.screenX;
                        }
                        GameScreen.drawSprite(9900010, n, GameScreen.frameCount, 0, i2, y2, false);
                        GameScreen.drawIconBox(stage.iconId, i2, y2, screenRect, 16727211, 7274496);
                    }
                }
                BattleScreen.drawSlideBar();
                Stage stage2 = GameScreen.ruleSet.entries[stageIndex];
                Fighter actor = BattleScreen.getUnit(stage2.actorSlot);
                Fighter target = BattleScreen.getUnit(stage2.targetSlot);
                switch (stageStep) {
                    // Walk: the actor moves toward the target's approach point with step size 40.
                    // On arrival, kind 21 goes to multi-hit step 3, a single target with no hp or
                    // mp change goes to step 2, and everything else goes to step 1.
                    case 0: {
                        boolean hit;
                        BattleScreen.setUnitState(actor, 3);
                        rendered2 = hit = GameScreen.stepTowards(actor, target.targetX, target.targetY, 40);
                        if (!rendered2) break;
                        if (stage2.kind == 21) {
                            BattleScreen.runStageStep(3);
                            break;
                        }
                        if (stage2.unitCount == 1 && stage2.hpDeltas[0] == 0 && stage2.mpDeltas[0] == 0) {
                            BattleScreen.runStageStep(2);
                            break;
                        }
                        BattleScreen.runStageStep(1);
                        break;
                    }
                    case 1: {
                        // Hits land on the frames listed in the actor's model. Each listed frame
                        // plays a hit, and the last one also applies the results; for example,
                        // layerIds 3 and 7 give hits at 3 and 7 with results at 7. A model with no
                        // listed frames applies the results when the animation ends.
                        int i = 0;
                        Model item = GameScreen.getItemData(actor.spriteId);
                        if (item != null) {
                            i = item.layerCount;
                        }
                        for (int i1 = 0; i1 < i; i1++) {
                            if (phaseTimer == item.layerIds[i1]) {
                                BattleScreen.playAttackEffect(actor, target, stage2.kind);
                                if (i1 != i - 1) continue;
                                BattleScreen.applyStageResults(stage2);
                            }
                        }
                        if (phaseTimer >= phaseEnd) {
                            if (i == 0) {
                                BattleScreen.applyStageResults(stage2);
                            }
                            BattleScreen.finishAction(stage2, actor, target);
                            rendered2 = true;
                            break;
                        }
                        ++phaseTimer;
                        break;
                    }
                    case 2: {
                        if (phaseTimer >= phaseEnd) {
                            BattleScreen.finishAction(stage2, actor, target);
                            rendered2 = true;
                            break;
                        }
                        ++phaseTimer;
                        break;
                    }
                    // Multi-hit. After the first animation a hit lands and acted is set. From then
                    // on, every 12 frames level drops by 1 and pose 8 restarts the timer, until
                    // level reaches 0 and the actor returns; together with the split in
                    // applyStageResults, level 3 gives three hits.
                    case 3: {
                        if (actor.acted) {
                            if (phaseTimer >= 12) {
                                --stage2.level;
                                if (stage2.level <= 0) {
                                    BattleScreen.finishAction(stage2, actor, target);
                                    rendered2 = true;
                                    break;
                                }
                                BattleScreen.setUnitState(actor, 8);
                            }
                            ++phaseTimer;
                            break;
                        }
                        if (phaseTimer >= phaseEnd) {
                            BattleScreen.playAttackEffect(actor, target, stage2.kind);
                            BattleScreen.applyStageResults(stage2);
                            actor.acted = true;
                            phaseTimer = 0;
                        }
                        ++phaseTimer;
                        break;
                    }
                    // Wind-up: all units slide 12 px per frame, to the left when the actor is in
                    // slots 4 to 7 and to the right otherwise. This runs for phaseTimer 0 to 4, a
                    // total of 60 px.
                    case 4: {
                        if (actor.slot >= 4) {
                            BattleScreen.shiftUnits(true);
                        } else {
                            BattleScreen.shiftUnits(false);
                        }
                        if (phaseTimer >= phaseEnd) {
                            BattleScreen.runStageStep(5);
                            rendered2 = true;
                            break;
                        }
                        ++phaseTimer;
                        break;
                    }
                    case 5: {
                        // The cast pose is held on its last frame until effect 5 ends. Then,
                        // unless the skill is aimed at slots 4 to 7 (kind 5 gives 9), units move
                        // 12 * 12 = 144 px, to the right when the target is in slots 0 to 3 and to
                        // the left otherwise; ensureUnitsReady in step 8 puts everyone back.
                        if (phaseTimer >= phaseEnd - 1) {
                            phaseTimer = phaseEnd - 1;
                        } else {
                            ++phaseTimer;
                        }
                        if (GameScreen.removeSpriteIfDone(5)) {
                            int p3 = BattleScreen.getSkillInfo(stage2.level, 5);
                            BattleScreen.setUnitState(actor, 1);
                            if (p3 != 9) {
                                for (int i1 = 0; i1 < 12; i1++) {
                                    if (target.slot < 4) {
                                        BattleScreen.shiftUnits(false);
                                    } else {
                                        BattleScreen.shiftUnits(true);
                                    }
                                }
                            }
                            BattleScreen.runStageStep(6);
                            rendered2 = true;
                            break;
                        }
                        break;
                    }
                    case 6: {
                        // Until the effect time is over, living units return to pose 1 each frame,
                        // and units marked 2 switch to pose 4 on the effect model's listed frames,
                        // so the hurt pose follows the effect. After that the results are applied.
                        if (phaseTimer > phaseEnd) {
                            BattleScreen.applyStageResults(stage2);
                            BattleScreen.runStageStep(7);
                            rendered2 = true;
                            break;
                        }
                        int i;
                        boolean hit = BattleScreen.getSkillInfo(stage2.level, 3) == 1;
                        if (hit) {
                            i = 1400020 + stage2.level;
                        } else {
                            i = 1400000 + stage2.level;
                        }
                        Model item = GameScreen.getItemData(i);
                        if (item != null) {
                            int e = item.layerCount;
                            for (int i3 = 0; i3 < 8; i3++) {
                                Fighter unit;
                                if ((unit = BattleScreen.getUnit(i3)) == null) continue;
                                if (unit.hp > 0) {
                                    BattleScreen.setUnitState(unit, 1);
                                }
                                for (int i4 = 0; i4 < e; i4++) {
                                    if (phaseTimer != item.layerIds[i4] || unit.eventFlags != 2) continue;
                                    BattleScreen.setUnitState(unit, 4);
                                }
                            }
                        }
                        ++phaseTimer;
                        break;
                    }
                    // Steps 7 and 8 are plain waits on the shared timer.
                    case 7: {
                        if (phaseTimer > phaseEnd) {
                            BattleScreen.runStageStep(8);
                            rendered2 = true;
                            break;
                        }
                        ++phaseTimer;
                        break;
                    }
                    case 8: {
                        if (phaseTimer > phaseEnd) {
                            BattleScreen.finishUnitTurn(target);
                            rendered2 = true;
                            break;
                        }
                        ++phaseTimer;
                        break;
                    }
                    // After its wait, step 9 applies the results and moves to the next stage.
                    case 9: {
                        if (phaseTimer > phaseEnd) {
                            BattleScreen.applyStageResults(stage2);
                            BattleScreen.advanceStage(stageIndex + 1);
                            rendered2 = true;
                            break;
                        }
                        ++phaseTimer;
                        break;
                    }
                    case 10: 
                    case 11: {
                        if (!GameScreen.removeSpriteIfDone(9900005)) break;
                        BattleScreen.advanceStage(stageIndex + 1);
                        rendered2 = true;
                        break;
                    }
                    case 12: {
                        if (GameScreen.removeSpriteIfDone(1300005)) {
                            if (stage2.kind == 6) {
                                BattleScreen.runStageStep(13);
                                phaseTimer = 0;
                                rendered2 = true;
                                break;
                            }
                            BattleScreen.runStageStep(17);
                            rendered2 = true;
                            break;
                        }
                        break;
                    }
                    case 13: {
                        // On the frame where phaseTimer is 1, the slot is emptied by zeroing
                        // spriteId, so getUnit skips it from then on.
                        if (phaseTimer == 1) {
                            GameScreen.mainTeam.units[stage2.targetSlot].spriteId = 0;
                        }
                        if (GameScreen.removeSpriteIfDone(9900005)) {
                            BattleScreen.advanceStage(stageIndex + 1);
                            rendered2 = true;
                            break;
                        }
                        ++phaseTimer;
                        break;
                    }
                    // Pauses: phaseTimer counts up to phaseEnd, then the next stage starts with
                    // the timer at 0.
                    case 14: 
                    case 17: {
                        if (++phaseTimer > phaseEnd) {
                            BattleScreen.advanceStage(stageIndex + 1);
                            phaseTimer = 0;
                            rendered2 = true;
                            break;
                        }
                        break;
                    }
                    case 15: {
                        boolean any = false;
                        for (int i5 = 4; i5 < 8; i5++) {
                            boolean hit;
                            Fighter unit;
                            if ((unit = BattleScreen.getUnit(i5)) == null) continue;
                            hit = GameScreen.stepTowards(unit, unit.targetX, unit.screenY, 40);
                            // Only slot 4's arrival is checked; the other units move in the same
                            // calls.
                            if (i5 != 4) continue;
                            any = hit;
                        }
                        if (any) {
                            BattleScreen.advanceStage(stageIndex + 1);
                            rendered2 = true;
                            break;
                        }
                        break;
                    }
                    // The actor walks back home, then finishUnitTurn runs on the target.
                    case 16: {
                        boolean hit;
                        rendered2 = hit = GameScreen.stepTowards(actor, actor.targetX, actor.targetY, 40);
                        if (!rendered2) break;
                        BattleScreen.setUnitState(actor, 1);
                        BattleScreen.finishUnitTurn(target);
                        rendered2 = true;
                        break;
                    }
                    // Closing step: image 50 bounces through seven positions and stays on the last
                    // from frame 6; phase 10 starts at frame 20.
                    case 18: {
                        int idx = phaseTimer > 6 ? 6 : phaseTimer;
                        int[] xs = {78, 110, 86, 104, 98, 98, 98};
                        int[] ys = {120, 140, 134, 134, 134, 134, 134};
                        GameScreen.drawSpriteRegion(50, xs[idx], ys[idx], 42, 45, 0, 42 * (GameScreen.messageList.type % 2), 0);
                        if (++phaseTimer >= 20) {
                            BattleScreen.setPhase(10);
                            rendered2 = true;
                            break;
                        }
                        break;
                    }
                }
                // When no step changed this frame, the drawing layer goes back to 0.
                if (rendered2) break;
                GameScreen.setLayer(0);
                break;
            }
            // Results. Frame 0 draws the backdrop, frames 1 to 12 animate the roster, and frame 13
            // shows the first notice line and jumps the timer to 100. onDialogClosed shows the
            // later lines and sets animationDone after the last one, which redraws the full
            // results once.
            case 10: {
                if (!GameScreen.animationDone) {
                    if (phaseTimer <= 0) {
                        BattleScreen.drawResultsBackdrop();
                        ++phaseTimer;
                    } else if (phaseTimer < 13) {
                        BattleScreen.drawPartyRoster(phaseTimer);
                        ++phaseTimer;
                    } else if (phaseTimer == 13) {
                        if (GameScreen.messageList.lineCount > 0) {
                            GameScreen.showNotice(GameScreen.messageList.lines[0]);
                        }
                        phaseTimer = 100;
                    }
                } else {
                    BattleScreen.drawResultsBackdrop();
                    BattleScreen.drawPartyRoster(12);
                    if (GameScreen.messageList.lineIndex < GameScreen.messageList.lineCount) {
                        GameScreen.showNotice(GameScreen.messageList.lines[GameScreen.messageList.lineIndex]);
                    }
                    GameScreen.animationDone = false;
                    phaseTimer = 100;
                }
                GameScreen.drawSpriteTile(5, 0, GameScreen.displayHeight - 26, 240, 26, 86, 26, GameScreen.frameCount % 1024 << 1, GameScreen.messageList.type == 0 ? 8 : 0);
                // From timer 99 on, the labels are shown. Once every line has been read, the
                // screen either dispatches messageList.id and switches to engine state 11 or goes
                // on to phase 11; resources are released in both cases.
                if (phaseTimer < 99) break;
                BattleScreen.drawResultLabels();
                if (GameScreen.messageList.lineIndex < GameScreen.messageList.lineCount) break;
                if (GameScreen.messageList.id != 0) {
                    GameScreen.dispatchCommand(GameScreen.messageList.id, true);
                    GameScreen.setEngineState(11);
                } else {
                    BattleScreen.setPhase(11);
                }
                BattleScreen.releaseResources();
                break;
            }
            // Waits for the scene: a spinner until sceneReceived, then a cursor while stepLoad
            // reports less than 100.
            case 11: {
                BattleScreen.drawResultLabels();
                GameScreen.fillRect(0, 270, 240, 20, 0);
                if (GameScreen.sceneReceived) {
                    if (GameScreen.stepLoad() >= 100) {
                        BattleScreen.setPhase(12);
                        GameScreen.sceneReceived = false;
                        break;
                    }
                    GameScreen.drawCursor(120, 280);
                    break;
                }
                GameScreen.drawSprite(9900011, 0, GameScreen.frameCount, 0, 120, 280, true);
                break;
            }
            // Final screen: a blinking prompt 252 and, when the player is above level 10, window
            // 78 in the bottom-right, the same area that handleInput tests.
            case 12: {
                BattleScreen.drawResultLabels();
                GameScreen.drawString(GameScreen.getStringResource(252), 120, 274, GameScreen.frameCount % 10 >= 5 ? 0 : 0xFFFFFF);
                GameScreen.drawSpriteTile(5, 0, GameScreen.displayHeight - 26, 240, 26, 86, 26, GameScreen.frameCount % 1024 << 1, GameScreen.messageList.type == 0 ? 8 : 0);
                if (GameScreen.playerMover.actor.level <= 10) break;
                GameScreen.drawWindow(78, 150, GameScreen.displayHeight - 36, 0, 0, 0);
            }
        }
    }

    /**
     * Receives the choice from the picker that activateMenuItem opened. Row 169 keeps the choice
     * in pendingChoice and goes to target phase 7, where selectFirstTarget points at the acting
     * unit. Row 170 records command 8 on the current target, or command 7 on itself for slot 4,
     * and moves on.
     */
    protected static final void onItemSelected(int choice) {
        if (menuItems[menuIndex] == 169) {
            GameScreen.pendingChoice = choice;
            BattleScreen.setPhase(7);
            return;
        }
        if (menuItems[menuIndex] == 170) {
            if (activeUnit == 4) {
                BattleScreen.setActionAndNext(activeUnit, activeUnit, 7, choice);
                return;
            }
            BattleScreen.setActionAndNext(activeUnit, targetUnit, 8, choice);
        }
    }

    /**
     * Runs the selected command row. Rows 166 to 168 open a target or sub-menu phase, 169 and 170
     * dispatch a picker whose answer arrives in onItemSelected, and 171 and 172 record commands 4
     * and 5 with target slot 0 and move on.
     */
    private static void activateMenuItem() {
        switch (menuItems[menuIndex]) {
            case 166: {
                BattleScreen.setPhase(4);
                break;
            }
            case 167: {
                BattleScreen.setPhase(5);
                break;
            }
            case 168: {
                BattleScreen.setPhase(6);
                break;
            }
            case 169: {
                // pendingChoice is cleared first, so a choice left over from before cannot keep
                // the target cursor on the actor.
                GameScreen.pendingChoice = 0;
                GameScreen.dispatchCommand(700, true);
                break;
            }
            case 170: {
                GameScreen.dispatchCommand(705, true);
                break;
            }
            case 171: {
                BattleScreen.setActionAndNext(activeUnit, 0, 4, 0);
                break;
            }
            case 172: {
                BattleScreen.setActionAndNext(activeUnit, 0, 5, 0);
            }
        }
    }

    /**
     * Records the action for the current row at targetUnit: command 1, command 2 with the chosen
     * skill id, or command 3 with pendingChoice. Other rows do nothing.
     */
    private static void confirmTarget() {
        switch (menuItems[menuIndex]) {
            case 166: {
                BattleScreen.setActionAndNext(activeUnit, targetUnit, 1, 0);
                break;
            }
            case 167: {
                BattleScreen.setActionAndNext(activeUnit, targetUnit, 2, BattleScreen.getSkill(activeUnit, subIndex));
                break;
            }
            case 169: {
                BattleScreen.setActionAndNext(activeUnit, targetUnit, 3, GameScreen.pendingChoice);
            }
        }
    }

    /**
     * In phase 5 it moves on to the target side the skill calls for. In phase 6 it records command
     * 6 with the row as extra, but only for row 0 or a row whose presetIds count is above 0.
     */
    private static void confirmSubSelection() {
        if (phase == 5) {
            int m;
            int p1;
            if ((p1 = BattleScreen.getSkillInfo(m = BattleScreen.getSkill(activeUnit, subIndex), 5)) == 9) {
                BattleScreen.setPhase(7);
                return;
            }
            BattleScreen.setPhase(4);
            return;
        }
        if (phase == 6 && (subIndex == 0 || GameScreen.presetIds[subIndex] > 0)) {
            BattleScreen.setActionAndNext(activeUnit, 0, 6, subIndex);
        }
    }

    /**
     * Switches menuState between 0 and 1 and restarts the slide bar at -40. Turning it on in phase
     * 3, 5 or 7 also sends command 503 and jumps to waiting phase 8.
     */
    private static void toggleFastMode() {
        switch (GameScreen.mainTeam.menuState) {
            case 0: {
                GameScreen.mainTeam.menuState = 1;
                switch (phase) {
                    case 3: 
                    case 5: 
                    case 7: {
                        GameScreen.handleMenuCommand(503);
                        BattleScreen.setPhase(8);
                        GameScreen.mainTeam.panelOffsetX = -40;
                        break;
                    }
                    default: {
                        GameScreen.mainTeam.panelOffsetX = -40;
                    }
                }
                break;
            }
            default: {
                GameScreen.mainTeam.menuState = 0;
            }
        }
        GameScreen.mainTeam.panelOffsetX = -40;
    }

    private static void handleTargetInput(int eventType, int x, int y) {
        // Type 2 carries coordinates in x and y, and type 0 carries a code in x. Phase 7 picks
        // from slots 4 to 7; other phases pick from slots 0 to 3.
        if (eventType == 2) {
            int fromSlot;
            int toSlot;
            int leftSide;
            if (phase == 7) {
                fromSlot = 4;
                toSlot = 8;
                leftSide = 0;
            } else {
                fromSlot = 0;
                toSlot = 4;
                leftSide = 1;
            }
            for (int slot = fromSlot; slot < toSlot; slot++) {
                Fighter unit;
                if ((unit = BattleScreen.getUnit(slot)) == null) continue;
                Model item = GameScreen.getItemData(unit.spriteId);
                // A tap in the central box confirms the current target. The test sits inside the
                // loop, so it applies only when the side holds at least one unit.
                if (GameScreen.hitTest(GameScreen.getRect(90, 106, 60, 95), x, y)) {
                    BattleScreen.confirmTarget();
                    return;
                }
                Rect rect = null;
                // A tap inside a living unit's model bounds, placed around its screenX and
                // screenY, selects that unit, or confirms it when it is already the target. The
                // panel offset is reset so the panel slides in again.
                if (!(item == null || !GameScreen.hitTest(rect = GameScreen.getRect(unit.screenX + item.left, unit.screenY + item.top, item.right - item.left, item.bottom - item.top), x, y) || !BattleScreen.isAlive(slot))) {
                    if (targetUnit == slot) {
                        BattleScreen.confirmTarget();
                        return;
                    }
                    if (leftSide != 0) {
                        leftPanelOffset = 40;
                        targetUnit = 0;
                    } else {
                        rightPanelOffset = 40;
                        targetUnit = 4;
                    }
                    targetUnit = slot;
                    return;
                }
            }
            // A tap on the back area is passed on as code 18, which returns to the command menu.
            if (GameScreen.hitTest(GameScreen.getRect(screenRect.x + screenRect.width - 40, screenRect.y + screenRect.height - 20, 40, 20), x, y)) {
                BattleScreen.handleTargetInput(0, 18, 0);
            }
            return;
        }
        if (eventType == 0) {
            switch (x) {
                // Codes 5, 17 and 20 confirm, 12 and 13 move the cursor on the phase's side, and
                // 18 goes back to phase 3.
                case 5: 
                case 17: 
                case 20: {
                    BattleScreen.confirmTarget();
                    break;
                }
                case 12: {
                    if (phase == 4) {
                        BattleScreen.selectPrevTarget(true);
                    } else {
                        BattleScreen.selectPrevTarget(false);
                    }
                    return;
                }
                case 13: {
                    if (phase == 4) {
                        BattleScreen.selectNextTarget(true);
                    } else {
                        BattleScreen.selectNextTarget(false);
                    }
                    return;
                }
                case 18: {
                    BattleScreen.setPhase(3);
                }
            }
        }
    }

    /**
     * Handles the sub-menu list of phases 5 and 6, using the same event types as the target
     * handler.
     */
    private static void handleSubMenuInput(int eventType, int x, int y) {
        int subIdx;
        if (eventType == 2) {
            // Pointer rows are 16 px tall, as the rows are drawn. Example: y 170 picks
            // row 2.
            if (GameScreen.hitTest(GameScreen.getRect(133, 134, 70, 16 * subCount), x, y)) {
                if (phase != 6) {
                    BattleScreen.subIndex = (y - 134) / 16;
                    BattleScreen.confirmSubSelection();
                    return;
                }
                int row;
                // In phase 6, a tap on a row with no presetIds count is ignored.
                if ((row = (y - 134) / 16) == 0 || GameScreen.presetIds[row] > 0) {
                    BattleScreen.subIndex = row;
                    BattleScreen.confirmSubSelection();
                    return;
                }
            } else if (GameScreen.hitTest(GameScreen.getRect(screenRect.x + screenRect.width - 40, screenRect.y + screenRect.height - 20, 40, 20), x, y)) {
                BattleScreen.handleSubMenuInput(0, 18, 0);
                return;
            }
        } else if (eventType == 0) {
            switch (x) {
                case 5: 
                case 17: 
                case 20: {
                    BattleScreen.confirmSubSelection();
                    break;
                }
                // Moving up wraps from row 0 to the last row. In phase 6 a disabled row is passed
                // over by calling again with the same code, which ends because row 0 is always
                // enabled. Example: with subCount 3 and presetIds[2] at 0, moving up from row 0
                // skips row 2 and lands on row 1 if it is enabled, or back on row 0.
                case 12: {
                    subIdx = subIndex;
                    if (--subIdx < 0) {
                        subIdx = subCount - 1;
                    }
                    if (phase == 6) {
                        if (subIdx == 0 || GameScreen.presetIds[subIdx] > 0) {
                            BattleScreen.subIndex = subIdx;
                        } else {
                            BattleScreen.subIndex = subIdx;
                            BattleScreen.handleSubMenuInput(0, 12, 0);
                        }
                    } else {
                        BattleScreen.subIndex = subIdx;
                    }
                    return;
                }
                // Moving down wraps to 0 using subCount. Example: with subCount 3, presetIds[1] at
                // 0 and presetIds[2] at 5, moving down from row 0 skips row 1 and lands on row 2.
                case 13: {
                    subIdx = subIndex;
                    subIdx++;
                    subIdx = subIdx % subCount;
                    if (phase == 6) {
                        if (subIdx == 0 || GameScreen.presetIds[subIdx] > 0) {
                            BattleScreen.subIndex = subIdx;
                        } else {
                            BattleScreen.subIndex = subIdx;
                            BattleScreen.handleSubMenuInput(0, 13, 0);
                        }
                    } else {
                        BattleScreen.subIndex = subIdx;
                    }
                    return;
                }
                case 18: {
                    BattleScreen.setPhase(3);
                }
            }
        }
    }

    /**
     * Routes one input event. eventType 2 and 3 carry a pointer position in x and y; 0 and 1 carry
     * a code in x.
     */
    protected static final void handleInput(int keyCode, int eventType, int x, int y) {
        // GameScreen handles the pointer first, except in results phases 10 to 12.
        if (phase != 11 && phase != 12 && phase != 10) {
            GameScreen.handlePointer(keyCode, eventType, x, y);
        }
        // In phases 3, 5, 7, 8 and 9, fast mode toggles on a type 3 tap on the slide bar (the left
        // half of the field width, 22 px tall at layoutState.height) or on code 1 of type 1.
        switch (phase) {
            case 3: 
            case 5: 
            case 7: 
            case 8: 
            case 9: {
                if (eventType == 3) {
                    if (GameScreen.hitTest(GameScreen.getRect(screenRect.x, GameScreen.layoutState.height, screenRect.width / 2, 22), x, y)) {
                        BattleScreen.toggleFastMode();
                        return;
                    }
                } else if (eventType == 1) {
                    switch (x) {
                        case 1: {
                            BattleScreen.toggleFastMode();
                            return;
                        }
                    }
                }
            }
        }
        // While a request is pending, the rest of the input is ignored.
        if (GameScreen.pendingRequest) {
            return;
        }
        switch (phase) {
            case 3: {
                // A tap on the menu picks the row under it, (y - 105) / 16, and activates it at
                // once if the row is enabled. Example: y 137 gives row 2.
                if (eventType == 2) {
                    if (!GameScreen.hitTest(GameScreen.getRect(85, 104, 70, 112), x, y)) {
                        return;
                    }
                    int row = (y - 1 - 104) / 16;
                    if (!BattleScreen.isFlagSet(activeUnit, row)) {
                        return;
                    }
                    menuIndex = row;
                } else {
                    if (eventType != 0) {
                        return;
                    }
                    // Codes 5, 17 and 20 activate the current row; 12 and 13 move to the previous
                    // or next enabled row.
                    switch (x) {
                        case 5: 
                        case 17: 
                        case 20: {
                            break;
                        }
                        case 12: {
                            BattleScreen.selectPrevMenu();
                            return;
                        }
                        case 13: {
                            BattleScreen.selectNextMenu();
                            return;
                        }
                        default: {
                            return;
                        }
                    }
                }
                BattleScreen.activateMenuItem();
                return;
            }
            case 4: 
            case 7: {
                BattleScreen.handleTargetInput(eventType, x, y);
                return;
            }
            case 5: 
            case 6: {
                BattleScreen.handleSubMenuInput(eventType, x, y);
                return;
            }
            // Any type 1 code leaves the battle with command 310 and engine state 7; codes 15 and
            // 18 first send 5600 when the player is above level 10. A type 3 tap also leaves,
            // first sending 5600 if it hits the bottom-right window and the level is above 10.
            case 12: {
                if (eventType == 1) {
                    switch (x) {
                        case 15: 
                        case 18: {
                            if (GameScreen.playerMover.actor.level > 10) {
                                GameScreen.dispatchCommand(5600, false);
                            }
                        }
                    }
                    GameScreen.dispatchCommand(310, false);
                    GameScreen.setEngineState(7);
                    return;
                }
                if (eventType == 3) {
                    if (GameScreen.hitTest(GameScreen.getRect(150, GameScreen.displayHeight - 36, 90, 36), x, y) && GameScreen.playerMover.actor.level > 10) {
                        GameScreen.dispatchCommand(5600, false);
                    }
                    GameScreen.dispatchCommand(310, false);
                    GameScreen.setEngineState(7);
                }
            }
        }
    }
}
