/*
 * Runs the program's screen state machine. A static integer state picks which GameScreen update
 * and input handlers run on each tick, and an open dialog or popup menu takes priority over them.
 * setState runs the entry code for the new state, then cleanup chosen by the state just left, then
 * frees the pages of screens not shown. While update is running, that freeing is postponed through
 * the updating and deferredCleanup flags and done at the end of the tick. setPhase switches
 * sub-screens inside state 7, and onInputEvent routes text results, dialog keys and taps, popup
 * events and finally per-state handlers. initScreen sets layout offsets and must run before the
 * first state is entered.
 */
package unnamed;

/**
 * Every member declared here is static, so the whole program shares one state machine. Unqualified
 * names such as zoneList, equipMenu, characterInfo, armingPage and phaseImage are inherited
 * statics of GameScreen, and both classes read and write them.
 */
public final class Engine extends GameScreen
{
    /**
     * Set when releaseStaleResources is called while a tick is in progress. Cleared once the
     * freeing has actually run, either directly or from the end of update.
     */
    private static boolean deferredCleanup;
    /**
     * True from the start of update's dispatch until just before its end. setState calls made by
     * the per-state update methods therefore have their resource freeing postponed, and pages are
     * not freed under a handler that is still running.
     */
    private static boolean updating;
    /**
     * Tracks event type 2 for onInputEvent. An event type 3 reaches the state handlers only after
     * a type 2, and it clears this flag. Two type 3 events in a row therefore let only the first
     * one through.
     */
    private static boolean dragging;

    /**
     * Chooses confirmAction when confirm is true and cancelAction otherwise, and passes it to
     * dispatchMenuItem with true. Every caller in this file then sets dialog.actionPending to 1
     * itself.
     */
    private static void dispatchDialogAction(boolean confirm)
    {
        Action bounds = GameScreen.dialog.confirmAction;
        if (!confirm) { bounds = GameScreen.dialog.cancelAction; }
        GameScreen.dispatchMenuItem(bounds, true);
    }

    /**
     * Can be called repeatedly: after the first call the field is null and release is skipped.
     * showNotice and closeDialog both call it.
     */
    protected static final void releaseActionDialogInfo()
    {
        if (actionDialogInfo != null)
        {
            GameScreen.release(actionDialogInfo);
            actionDialogInfo = null;
        }
    }

    /**
     * Called when state 2 is left, from releaseStaleResources whenever state is not 2, and from
     * releaseAll. The null check makes repeated calls only flush images.
     */
    private static void releaseZoneList()
    {
        if (zoneList != null) { GameScreen.release(zoneList); zoneList = null; }
        // Images are flushed even when no zones were loaded.
        GameScreen.flushImageCache();
    }

    /**
     * Has no null check of its own. releaseStaleResources and update test equipMenu first, but
     * releaseAll calls this directly.
     */
    protected static final void releaseEquipMenu()
    {
        GameScreen.release(equipMenu);
        equipMenu = null;
        GameScreen.flushImageCache();
    }

    /**
     * Clears the first itemCount items and the first skillCount skills, so those counts must not
     * exceed the array lengths. The items array goes through release before being nulled, while
     * the skills array is only nulled.
     */
    protected static final void releaseCharacterInfo()
    {
        if (characterInfo != null)
        {
            // Only a positive animationId is handed back. Frame and part images and masks are
            // nulled before their arrays are dropped.
            if (characterInfo.animationId > 0) { GameScreen.unloadModelById(characterInfo.animationId); }
            // Title and subtitle references are dropped before the array is released, so no entry
            // keeps its strings.
            for (int i = 0; i < characterInfo.itemCount; i++)
            {
                characterInfo.items[i].title = null;
                characterInfo.items[i].subtitle = null;
            }
            GameScreen.release(characterInfo.items);
            characterInfo.items = null;
            for (int i = 0; i < characterInfo.skillCount; i++)
            {
                characterInfo.skills[i].text = null;
                characterInfo.skills[i].action = null;
            }
            characterInfo.skills = null;
            GameScreen.release(characterInfo);
            characterInfo = null;
        }
        // Images are flushed even when there was no page to release.
        GameScreen.flushImageCache();
    }

    /**
     * Reuses the shared dialog object: release is called on it, then its fields are filled in
     * again. The command and its five arguments are stored in confirmAction, and the result is a
     * type 2 (confirm and cancel) dialog.
     */
    protected static void openMessageBox(String title, String message, int command, int arg1, int arg2, int arg3, int arg4, int arg5)
    {
        GameScreen.release(GameScreen.dialog);
        GameScreen.dialog.text = title;
        GameScreen.dialog.subText = message;
        GameScreen.setAction(GameScreen.dialog.confirmAction, command, arg1, arg2, arg3, arg4, arg5);
        // At -1 neither button is selected. For type 2, key 20 acts only on selection 0 or 1, so
        // nothing happens until key 14 or 15 sets one.
        GameScreen.dialog.selection = -1;
        GameScreen.dialog.type = 2;
        // The result of wrappedLineCount is multiplied by the line pitch (font height + 2) and 70 is
        // added. Example: 3 with a font height of 12 gives 3 × 14 + 70 = 112. The command argument
        // goes to the action and does not change the height.
        GameScreen.dialog.height = GameScreen.wrappedLineCount(title, 0, 170) * (GameScreen.getFontHeight() + 2) + 70;
        GameScreen.dialog.animTick = 0;
        // onInputEvent ignores every dialog key and tap while openHeight is below height, so the
        // dialog takes no input until it is fully open.
        GameScreen.dialog.openHeight = 0;
        GameScreen.dialog.actionPending = 0;
        GameScreen.dialog.scroll = 0;
    }

    /**
     * Type 1 notices close on any key, on a tap outside the button row or on the centre button,
     * and by themselves in update once enough time has passed since openedAt.
     */
    protected static final void showNotice(String message)
    {
        // Any notice info left from an earlier notice is released before the text is replaced.
        releaseActionDialogInfo();
        GameScreen.dialog.text = message;
        GameScreen.dialog.type = 1;
        GameScreen.dialog.selection = -1;
        // Same height rule as openMessageBox, applied to the notice text, with 170 as the wrap
        // width.
        GameScreen.dialog.height = GameScreen.wrappedLineCount(message, 0, 170) * (GameScreen.getFontHeight() + 2) + 70;
        GameScreen.dialog.animTick = 0;
        GameScreen.dialog.openHeight = 0;
        GameScreen.dialog.actionPending = 0;
        // The cast keeps only the low 32 bits of the millisecond clock. update subtracts two
        // values cast the same way, so the difference stays correct even when the truncated value
        // wraps.
        GameScreen.dialog.openedAt = (int)System.currentTimeMillis();
        GameScreen.dialog.scroll = 0;
    }

    /**
     * Ends any dialog and returns the screen to a neutral play state. If the dialog's closeAction
     * asks for it, this also finishes a server exchange or goes back to the title state.
     */
    protected static final void closeDialog()
    {
        GameScreen.dialog.openHeight = 0;
        GameScreen.dialog.type = 0;
        GameScreen.dialog.text = "";
        // resetPlayState runs before the closeAction checks. In state 7 it also moves the game
        // back to phase 0.
        resetPlayState();
        GameScreen.dialog.scroll = 0;
        GameScreen.transition.counter = 0;
        // An open popup stays open but is put back in mode 1, so it no longer takes input until
        // its mode becomes 2 again.
        if (GameScreen.popupMenu.mode != 0) { GameScreen.popupMenu.mode = 1; }
        if (state == 10) { GameScreen.onBattleDialogClosed(); }
        // Both branches clear the server link. A known act id also has applyCode run after the
        // clear.
        if (GameScreen.dialog.closeAction == 101)
        {
            boolean handled = false;
            int type = ServiceLocator.getServerLink().getCurrentActId();
            if (GameScreen.isKnownCode(type))
            {
                handled = true;
                ServiceLocator.getServerLink().clear();
                GameScreen.applyCode();
            }
            if (!handled) { ServiceLocator.getServerLink().clear(); }
        }
        else if (GameScreen.dialog.closeAction == 99) { setState(0); }
        // This reads state after any setState(0) above, so a move to state 0 skips the step value.
        if (state == 4) { GameScreen.transition.step = 90; }
        releaseActionDialogInfo();
        // Overrides the 200 that resetPlayState set, so closing a dialog does not itself request a
        // full redraw through screenState.
        GameScreen.screenState = 100;
    }

    /**
     * screenState 0 is left alone. Any other value becomes 200, which update reads as a redraw
     * request, or in state 7 with a sub-phase open as a return to phase 0.
     */
    protected static final void closePopupMenu()
    {
        GameScreen.popupMenu.mode = 0;
        GameScreen.popupMenu.height = 0;
        if (GameScreen.screenState != 0) { GameScreen.screenState = 200; }
    }

    /**
     * Switches the sub-screen shown inside state 7. The old phase's exit work is split around the
     * entry work: leaving phase 0 runs before it, while leaving phase 4 or phase 2 runs after the
     * new phase is opened.
     */
    protected static final void setPhase(int nextPhase)
    {
        // Captured before phase is overwritten, because the exit checks below need the phase that
        // was left.
        int oldPhase = GameScreen.phase;
        GameScreen.phase = nextPhase;
        GameScreen.frameCounter = 0;
        if (oldPhase == 0)
        {
            // rowCount is raised to 10000 only for the duration of command 208 and then set to 0.
            // Calling setPhase(0) while already in phase 0 also runs this block.
            GameScreen.requestBounds.rowCount = 10000;
            GameScreen.handleMenuCommand(208);
            GameScreen.requestBounds.rowCount = 0;
        }
        switch (nextPhase)
        {
            case 0:
                GameScreen.overlay.active = false;
                GameScreen.layoutState.dirty = true;
                GameScreen.resetGameView();
                GameScreen.refreshGameView();
                break;
            case 1:
                GameScreen.openMenuPhase();
                // phase is assigned again after the open call, so it equals the requested value on
                // return whatever the call did. Phase 5 instead sets it before its open call.
                GameScreen.phase = 1;
                GameScreen.screenDrawn = false;
                break;
            case 2:
                GameScreen.openStatusPhase();
                GameScreen.phase = 2;
                GameScreen.screenDrawn = false;
                break;
            case 3:
                GameScreen.scrollState.width = 0;
                GameScreen.openNearbyPhase();
                GameScreen.phase = 3;
                break;
            case 4:
                GameScreen.transition.pageIndex = 0;
                GameScreen.transition.barWidth = 0;
                GameScreen.phase = 4;
                break;
            case 5:
                GameScreen.phase = 5;
                GameScreen.openChatPhase();
                break;
            default:
                break;
        }
        // Leaving phase 4 for any other phase resets the NPC talk data and flushes images.
        // Re-entering phase 4 keeps them.
        if (oldPhase == 4 && GameScreen.phase != 4)
        {
            resetNpcTalk();
            GameScreen.flushImageCache();
        }
        // phaseImage is released but the reference is kept.
        if (oldPhase == 2) { GameScreen.release(phaseImage); }
    }

    // Frees the resources of the screens that are not shown; postponed while an update is running.
    private static void releaseStaleResources()
    {
        // While update runs, this only records the request. update calls this method again once
        // updating is false. Example: an update handler calls setState(13), the pages are not
        // touched during the handler, and they are freed at the end of the same tick.
        if (Engine.updating) { Engine.deferredCleanup = true; return; }
        // Each following check frees one screen's data unless that screen's state is current. For
        // example, moving to state 13 frees the character info, arming page, role list, zone list
        // and phaseImage, but keeps equipMenu.
        if (state != 14 && !Engine.updating && characterInfo != null) { releaseCharacterInfo(); }
        if (state != 12 && !Engine.updating) { GameScreen.release(armingPage); armingPage = null; }
        if (state != 13 && !Engine.updating && equipMenu != null) { releaseEquipMenu(); }
        if (state != 4 && !Engine.updating) { GameScreen.release(roleList); roleList = null; }
        if (state != 2 && !Engine.updating) { releaseZoneList(); }
        if (state != 7 && !Engine.updating) { GameScreen.release(phaseImage); }
        // Cleared here so a later tick does not repeat the freeing.
        Engine.deferredCleanup = false;
    }

    /**
     * Frees the three large pages whatever the current state is and clears resourceName. The
     * arming page, role list and phaseImage are not touched.
     */
    protected static final void releaseAll()
    {
        releaseCharacterInfo();
        releaseEquipMenu();
        releaseZoneList();
        GameScreen.resourceName = "";
    }

    protected static final int getState() { return state; }

    /**
     * Every call records previousState first, even when the move is refused. States 12, 13 and 14
     * refuse to open without their page: state is put back, the method returns early, and exit
     * cleanup, stale-resource freeing and garbage collection are skipped. Example: in state 7 with
     * equipMenu null, setState(13) leaves state 7 and previousState 7.
     */
    protected static final void setState(int nextState)
    {
        previousState = Engine.state;
        Engine.state = nextState;
        switch (nextState)
        {
            case 0:
                break;
            case 1:
            {
                // The link is reset before the submit, and requestData is cleared first so no old
                // request is sent with it.
                ServiceLocator.getServerLink().reset();
                GameScreen.requestData = null;
                ServiceLocator.getServerLink().submit(GameScreen.requestData);
                GameScreen.screenDrawn = false;
                GameScreen.retryCounter = 0;
                // Puts the popup above the top edge with no height, so it starts hidden.
                GameScreen.popupMenu.y = -80;
                GameScreen.popupMenu.height = 0;
                break;
            }
            case 2:
                break;
            case 3:
                break;
            case 4:
                break;
            case 5:
                // Without a session flag, command 201 is sent with requestBounds.y. Otherwise menu
                // command 100 is run locally.
                if (GameScreen.sessionFlag == 0) { GameScreen.sendCommandArgs(201, GameScreen.requestBounds.y, 0, 0, 0, 0, true); }
                else { GameScreen.handleMenuCommand(100); }
                break;
            case 6:
                GameScreen.enterCloudTravel();
                break;
            case 7:
                // Coming back from the map releases the world data. Coming back from the creation or role
                // selection clears pictures.
                if (previousState == 20)
                {
                    if (GameScreen.worldMap != null)
                    {
                        GameScreen.release(GameScreen.worldMap);
                        GameScreen.worldMap = null;
                    }
                }
                else if (previousState == 3) { GameScreen.clearObjectCache(); }
                else if (previousState == 4) { GameScreen.clearObjectCache(); }
                // layoutState is marked dirty and the overlay turned off before enterGame, so the
                // game view is laid out again from scratch.
                GameScreen.layoutState.dirty = true;
                GameScreen.overlay.active = false;
                GameScreen.enterGame();
                // Enters play in phase 0. If phase was already 0, setPhase also runs command 208.
                setPhase(0);
                break;
            case 8:
                // State 8's update sees 200, clears the 240-wide area, repaints once and sets
                // screenState to 100.
                GameScreen.screenState = 200;
                break;
            case 9:
                break;
            case 10:
                GameScreen.enterBattleScreen();
                break;
            case 11:
                break;
            case 12:
                // Refused without an arming page, as described above.
                if (GameScreen.armingPage == null) { Engine.state = previousState; return; }
                if (previousState == 12)
                {
                    // Entering this state again puts the panel back at its default spot. Coming
                    // from page or profile only moves it to x 110.
                    GameScreen.armingPage.openWidth = 120;
                    GameScreen.armingPage.barHeight = 26;
                }
                else if (previousState == 15 || previousState == 14)
                {
                    GameScreen.armingPage.openWidth = 110;
                }
                break;
            case 13:
                // Re-entering from 13 resets all four layout fields. Coming from 15 or 14 only
                // sets openWidth to 110.
                if (GameScreen.equipMenu == null) { Engine.state = previousState; return; }
                if (previousState == 13)
                {
                    GameScreen.equipMenu.openWidth = 120;
                    GameScreen.equipMenu.barHeight = 25;
                    GameScreen.equipMenu.frameHeight = 200;
                    GameScreen.equipMenu.slotReveal = 80;
                }
                else if (previousState == 15 || previousState == 14)
                {
                    GameScreen.equipMenu.openWidth = 110;
                }
                break;
            case 14:
                // Refused without character info. Unlike states 12 and 13, only previous state 15
                // moves the panel to 110, not 14.
                if (GameScreen.characterInfo == null) { Engine.state = previousState; return; }
                if (previousState == 14)
                {
                    GameScreen.characterInfo.openWidth = 120;
                    GameScreen.characterInfo.barHeight = 25;
                    GameScreen.characterInfo.panelWidth = 112;
                }
                else if (previousState == 15)
                {
                    GameScreen.characterInfo.openWidth = 110;
                }
                break;
            case 15:
                GameScreen.enterServerPage();
                break;
            case 16:
                GameScreen.enterMapInstaller();
                break;
            case 17:
                GameScreen.enterDownloading();
                break;
            case 18:
                GameScreen.startDownloadWait(2);
                break;
            case 20:
                if (previousState == 7)
                {
                    // Entering the map from the game pauses it first.
                    GameScreen.pauseGame();
                }
                // Runs on every entry to the map, whether or not the game was paused first.
                GameScreen.layoutWorldMap();
                break;
            case 30:
                LoginMenu.enter(30);
                break;
            case 31:
                LoginMenu.enter(31);
                break;
            default:
                break;
        }
        // Exit cleanup is chosen by the state just left, and it runs after the new state's entry
        // code. Leaving 0 or 1 flushes images only when the new state is neither 0 nor 1.
        if (previousState == 3)
        {
            GameScreen.clearObjectCache();
            GameScreen.flushImageCache();
        }
        else if (previousState == 4)
        {
            GameScreen.clearObjectCache();
            GameScreen.flushImageCache();
        }
        else if (previousState == 2)
        {
            // Leaving the zone list marks the screen as not drawn and frees the list.
            GameScreen.screenDrawn = false;
            releaseZoneList();
        }
        else if ((previousState == 0 || previousState == 1) && Engine.state != 0 && Engine.state != 1) { GameScreen.flushImageCache(); }
        // Runs after the specific cleanup. During update it is only recorded and runs at the end
        // of the tick.
        releaseStaleResources();
        // Set last so the new state always starts with a full redraw, whatever the entry code set.
        GameScreen.screenDrawn = false;
        ServiceLocator.getDevice().collectGarbage();
    }

    /**
     * Clears scroll, input and transition values and requests a redraw. In state 7 it also returns
     * to phase 0 through setPhase, which sends command 208 when phase was already 0.
     */
    protected static final void resetPlayState()
    {
        GameScreen.overlay.offset = 0;
        GameScreen.screenDrawn = false;
        GameScreen.inputCursor = 0;
        GameScreen.layoutState.dirty = true;
        GameScreen.transition.barWidth = 0;
        GameScreen.transition.slide = 0;
        GameScreen.transition.step = 0;
        GameScreen.screenState = 200;
        if (state == 7) { setPhase(0); }
    }

    /**
     * One tick. The timeout check comes first. Then either the current state or the popup is
     * updated, but only when no dialog is open. Then any dialog is updated, and postponed cleanup
     * runs last.
     */
    protected static final void update()
    {
        if (GameScreen.isTimedOut()) { GameScreen.checkRequestTimeout(); }
        GameScreen.frameCount++;
        Engine.updating = true;
        // A dialog is modal: while its type is nonzero, neither the state's update nor the popup
        // runs.
        if (GameScreen.dialog.type == 0)
        {
            // With the popup in any nonzero mode, the popup is updated instead of the state.
            if (GameScreen.popupMenu.mode == 0)
            {
                switch (state)
                {
                    case 0:
                        GameScreen.updateTitle();
                        break;
                    case 1:
                        GameScreen.updateMainMenu();
                        break;
                    case 2:
                    {
                        GameScreen.updateZoneList();
                        break;
                    }
                    case 3:
                        GameScreen.updateCreateRole();
                        break;
                    case 4:
                        GameScreen.updateSelectRole();
                        break;
                    case 5:
                        GameScreen.updateMapFade();
                        break;
                    case 6:
                        // screenState 200 asks for one full repaint, and setting it to 100 marks
                        // the request as handled.
                        if (GameScreen.screenState == 200)
                        {
                            GameScreen.repaintAll();
                            GameScreen.screenState = 100;
                        }
                        GameScreen.updateCloudTravel();
                        break;
                    case 7:
                        if (GameScreen.phase == 0)
                        {
                            // In phase 0 an active overlay replaces the game update. The normal
                            // game is updated and repainted every tick.
                            if (GameScreen.overlay.active) { GameScreen.updateOverlay(); }
                            else
                            {
                                GameScreen.updateGame();
                                GameScreen.repaintAll();
                            }
                        }
                        else if (GameScreen.screenState == 200)
                        {
                            setPhase(0);
                            GameScreen.screenState = 100;
                        }
                        else { GameScreen.updatePhase(); }
                        break;
                    case 8:
                        if (GameScreen.screenState == 200)
                        {
                            // Clears the full 240-pixel width to colour 0 for the whole display
                            // height before repainting.
                            GameScreen.clearArea(0, 0, 240, GameScreen.displayHeight, 0);
                            GameScreen.repaintAll();
                            GameScreen.screenState = 100;
                        }
                        GameScreen.updateMapLoading();
                        break;
                    case 9:
                        break;
                    case 10:
                        GameScreen.updateBattleScreen();
                        break;
                    case 11:
                        GameScreen.updateAfterBattle();
                        break;
                    case 12:
                        GameScreen.updateAttributePoints();
                        // The update call may have changed state. The arming page is then freed
                        // now instead of waiting for the postponed cleanup.
                        if (state != 12)
                        {
                            GameScreen.release(armingPage);
                            armingPage = null;
                        }
                        break;
                    case 13:
                        GameScreen.updateEquipment();
                        // Same immediate freeing for the equipment and character screens, guarded
                        // by a null check.
                        if (state != 13 && equipMenu != null) { releaseEquipMenu(); }
                        break;
                    case 14:
                        GameScreen.updateCharacterInfo();
                        if (state != 14 && characterInfo != null) { releaseCharacterInfo(); }
                        break;
                    case 15:
                        GameScreen.updateServerPage();
                        break;
                    case 16:
                        // screenState is not reset here, so the repaint repeats on each tick until
                        // other code changes it. State 17 treats its clear the same way.
                        if (GameScreen.screenState == 200) { GameScreen.repaintAll(); }
                        GameScreen.updateMapInstaller();
                        break;
                    case 17:
                        if (GameScreen.screenState == 200) { GameScreen.clearArea(0, 0, 240, GameScreen.displayHeight, 0); }
                        GameScreen.updateDownloading();
                        break;
                    case 18:
                        // The download wait ends by returning to the state stored in
                        // downloadList.returnState, through the full setState path.
                        if (GameScreen.isDownloadWaitOver()) { setState(GameScreen.downloadList.returnState); }
                        break;
                    case 19:
                        break;
                    case 20:
                        if (GameScreen.screenState == 200)
                        {
                            GameScreen.repaintAll();
                            GameScreen.screenState = 100;
                        }
                        GameScreen.updateWorldMap();
                        break;
                    case 21:
                        GameScreen.updateChatCompose();
                        break;
                    case 30:
                    case 31:
                        // The login states draw their screen from update, and both values share
                        // one handler.
                        LoginMenu.drawScreen();
                        break;
                }
            }
            else if (GameScreen.popupMenu.mode != 0)
            {
                // A pending redraw closes the popup, but updatePopupMenu still runs on this tick.
                if (GameScreen.screenState == 200) { closePopupMenu(); }
                GameScreen.updatePopupMenu();
            }
        }
        // This is a separate test, not an else, so a dialog opened by this tick's state update is
        // updated in the same tick.
        if (GameScreen.dialog.type != 0)
        {
            GameScreen.frameCounter++;
            // frameCounter wraps back to 0 after it passes 50000, so it never grows without bound
            // while dialogs are shown.
            if (GameScreen.frameCounter > 50000) { GameScreen.frameCounter = 0; }
            if (GameScreen.dialog.type == 17) { GameScreen.updateActionDialog(); }
            else { GameScreen.updateDialog(); }
            if (GameScreen.dialog.type == 1)
            {
                // Example: openedAt 1000 and now 11001 give 10001, which is over 10000, so the
                // notice closes. At exactly 10000 it stays open for one more tick.
                int now = (int)System.currentTimeMillis();
                // a notice closes itself after ten seconds
                if (now - GameScreen.dialog.openedAt > 10000) { closeDialog(); }
            }
        }
        // This runs the cleanup that setState postponed during this tick. It must stay before the
        // end of update and after the flag is cleared, else it only postpones itself again.
        Engine.updating = false;
        if (deferredCleanup) { releaseStaleResources(); }
    }

    /**
     * Treats the popup as a box 80 pixels wide from popupMenu.x and popupMenu.height tall from
     * popupMenu.y. A point outside it closes the popup. Rows are 17 pixels high and start 3 pixels
     * below the top. The first tap on a row selects it, and a second tap on the selected row runs
     * its action.
     */
    private static void handlePopupPointer(int x, int y)
    {
        if (y < GameScreen.popupMenu.y || x < GameScreen.popupMenu.x || x > GameScreen.popupMenu.x + 80 || y > GameScreen.popupMenu.y + GameScreen.popupMenu.height) { closePopupMenu(); }
        else
        {
            short slot = 0;
            while (slot < GameScreen.popupMenu.count)
            {
                // Example: popupMenu.y 100 gives row 0 from 103 to 120 and row 1 from 120 to 137.
                // Both tests are strict, so y 110 hits row 0, while y exactly 120 or 103 hits no
                // row and nothing happens.
                int rowTop = GameScreen.popupMenu.y + 3 + slot * 17;
                int rowBottom = GameScreen.popupMenu.y + 3 + (slot + 1) * 17;
                if (rowTop < y)
                {
                    if (rowBottom > y)
                    {
                        if (GameScreen.popupMenu.selected != slot)
                        {
                            GameScreen.popupMenu.selected = slot;
                            GameScreen.popupMenu.mode = 1;
                            return;
                        }
                        else
                        {
                            // An action id of 0 or less leaves the loop with no effect, and the
                            // popup stays open.
                            if (GameScreen.popupMenu.items[GameScreen.popupMenu.selected].action.id > 0)
                            {
                                GameScreen.dispatchMenuItem(GameScreen.popupMenu.items[GameScreen.popupMenu.selected].action, true);
                                GameScreen.popupMenu.actionPending = 1;
                                return;
                            }
                            break;
                        }
                    }
                }
                slot++;
            }
        }
    }

    /**
     * Routes one event. Text results (type 6) are handled first and return. An open dialog then
     * takes every event. A popup in mode 2 takes every event next. Only after that does the
     * current state's handler get the event, and type 3 events get there only after a type 2.
     */
    protected static final void onInputEvent(int keyCode, int eventType, int x, int y)
    {
        // Pointer state is reset for every event, including events that are dropped below.
        GameScreen.resetPointerState();
        if (eventType == 6)
        {
            if (!GameScreen.inputReceived) { GameScreen.inputReceived = true; }
            // For event type 6, x 0 carries submitted text and x 1 only requests a full redraw.
            // Other x values just clear inputPending.
            if (x == 0)
            {
                int isPrompt = 0;
                String text = ServiceLocator.getSubmittedText();
                // With no submitted text, only the redraw flags below are set.
                if (text != null)
                {
                    String suffix = " pText=";
                    suffix += text;
                    if (state == 15) { GameScreen.submitServerPageText(text); }
                    else if (state == 7)
                    {
                        String str = text;
                        int value = 1;
                        GameScreen.layoutState.dirty = true;
                        // The request is sent with the layout's channel. The value argument is 0
                        // in phase 5 and 1 in any other phase.
                        if (GameScreen.phase == 5) { value = 0; }
                        GameScreen.sendRequest(260, GameScreen.layoutState.channel, value, 0, 0, 0, str, "", "", false);
                    }
                    else if (state == 21) { GameScreen.submitChatComposeText(text); }
                    else if (state == 30) { LoginMenu.setInputText(text); }
                    else if (state == 31) { LoginMenu.setInputText(text); }
                }
                GameScreen.layoutState.dirty = true;
                GameScreen.screenDrawn = false;
            }
            else if (1 == x)
            {
                GameScreen.layoutState.dirty = true;
                GameScreen.screenDrawn = false;
                GameScreen.screenState = 200;
            }
            // Cleared on every type 6 event, whatever x was.
            GameScreen.inputPending = false;
            return;
        }
        // The dialog branch always ends in the return at its end, so no key or tap reaches the
        // popup or the state while a dialog is shown.
        if (GameScreen.dialog.type != 0)
        {
            // Input is dropped while a request is pending or the dialog is still opening.
            if (GameScreen.pendingRequest) { return; }
            if (GameScreen.dialog.openHeight >= GameScreen.dialog.height)
            {
                if (eventType == 1)
                {
                    // Notices (type 1) and type 9 dialogs close on any key.
                    if (GameScreen.dialog.type == 1 || GameScreen.dialog.type == 9) { closeDialog(); }
                    else
                    {
                        // Key 15 moves right and key 14 moves left. Type 4 has three buttons, so
                        // its selection is clamped to 0–2. Type 101 always stays at 0. Other types
                        // use 1 for the right button and 0 for the left.
                        switch (x)
                        {
                            case 13:
                                break;
                            case 15:
                            {
                                if (GameScreen.dialog.type == 4)
                                {
                                    GameScreen.dialog.selection++;
                                    if (GameScreen.dialog.selection > 2) { GameScreen.dialog.selection = 2; }
                                    GameScreen.dialog.animTick = 0;
                                }
                                else if (GameScreen.dialog.type == 101)
                                {
                                    GameScreen.dialog.selection = 0;
                                    GameScreen.dialog.animTick = 0;
                                }
                                else
                                {
                                    GameScreen.dialog.selection = 1;
                                    GameScreen.dialog.animTick = 0;
                                }
                                break;
                            }
                            case 14:
                            {
                                if (GameScreen.dialog.type == 4)
                                {
                                    GameScreen.dialog.selection--;
                                    if (GameScreen.dialog.selection < 0) { GameScreen.dialog.selection = 0; }
                                    GameScreen.dialog.animTick = 0;
                                }
                                else if (GameScreen.dialog.type == 101)
                                {
                                    GameScreen.dialog.selection = 0;
                                    GameScreen.dialog.animTick = 0;
                                }
                                else
                                {
                                    GameScreen.dialog.selection = 0;
                                    GameScreen.dialog.animTick = 0;
                                }
                                break;
                            }
                            case 20:
                            {
                                // Key 20 acts on the selection. Type 5, and type 17 with confirm
                                // id 0, run the confirm action if its id is positive and close
                                // otherwise. Type 2, and type 17 with a positive id, close on
                                // selection 1 and confirm on 0. Types 100 and 101 pass the
                                // selection to answerPrompt. Type 3 confirms on 0 and cancels on
                                // 1, and type 4 also closes on 2. Other types ignore the key.
                                if (GameScreen.dialog.type != 5 && (GameScreen.dialog.type != 17 || GameScreen.dialog.confirmAction.id != 0))
                                {
                                    if (GameScreen.dialog.type != 2 && (GameScreen.dialog.type != 17 || GameScreen.dialog.confirmAction.id <= 0))
                                    {
                                        if (GameScreen.dialog.type != 100 && GameScreen.dialog.type != 101)
                                        {
                                            if (GameScreen.dialog.type == 3)
                                            {
                                                if (GameScreen.dialog.selection == 1)
                                                {
                                                    dispatchDialogAction(false);
                                                    GameScreen.dialog.actionPending = 1;
                                                }
                                                else if (GameScreen.dialog.selection == 0)
                                                {
                                                    dispatchDialogAction(true);
                                                    GameScreen.dialog.actionPending = 1;
                                                }
                                            }
                                            else if (GameScreen.dialog.type == 4)
                                            {
                                                if (GameScreen.dialog.selection == 1)
                                                {
                                                    dispatchDialogAction(false);
                                                    GameScreen.dialog.actionPending = 1;
                                                }
                                                else if (GameScreen.dialog.selection == 0)
                                                {
                                                    dispatchDialogAction(true);
                                                    GameScreen.dialog.actionPending = 1;
                                                }
                                                else if (GameScreen.dialog.selection == 2) { closeDialog(); }
                                            }
                                        }
                                        else { GameScreen.answerPrompt(GameScreen.dialog.selection); }
                                    }
                                    else if (GameScreen.dialog.selection == 1) { closeDialog(); }
                                    else if (GameScreen.dialog.selection == 0)
                                    {
                                        dispatchDialogAction(true);
                                        GameScreen.dialog.actionPending = 1;
                                    }
                                }
                                else if (GameScreen.dialog.confirmAction.id > 0)
                                {
                                    dispatchDialogAction(true);
                                    GameScreen.dialog.actionPending = 1;
                                }
                                else { closeDialog(); }
                                break;
                            }
                            case 17:
                            {
                                // Key 17 acts without looking at the selection, except for type 4.
                                // Single-button dialogs confirm or close. Type 3, type 2 and type
                                // 17 with a positive id confirm. Types 100 and 101 answer 0.
                                GameScreen.dialog.animTick = 0;
                                if (GameScreen.dialog.type == 5 || GameScreen.dialog.type == 17 && GameScreen.dialog.confirmAction.id == 0)
                                {
                                    GameScreen.dialog.selection = 1;
                                    if (GameScreen.dialog.confirmAction.id > 0)
                                    {
                                        dispatchDialogAction(true);
                                        GameScreen.dialog.actionPending = 1;
                                    }
                                    else { closeDialog(); }
                                }
                                else if (GameScreen.dialog.type != 2 && (GameScreen.dialog.type != 17 || GameScreen.dialog.confirmAction.id <= 0))
                                {
                                    if (GameScreen.dialog.type != 100 && GameScreen.dialog.type != 101)
                                    {
                                        if (GameScreen.dialog.type == 3)
                                        {
                                            GameScreen.dialog.selection = 1;
                                            GameScreen.dialog.selection = 0;
                                            dispatchDialogAction(true);
                                            GameScreen.dialog.actionPending = 1;
                                        }
                                        else if (GameScreen.dialog.type == 4)
                                        {
                                            if (GameScreen.dialog.selection == 0)
                                            {
                                                dispatchDialogAction(true);
                                                GameScreen.dialog.actionPending = 1;
                                            }
                                            else if (GameScreen.dialog.selection == 1)
                                            {
                                                dispatchDialogAction(false);
                                                GameScreen.dialog.actionPending = 1;
                                            }
                                            else if (GameScreen.dialog.selection == 2) { closeDialog(); }
                                        }
                                    }
                                    else { GameScreen.answerPrompt(0); }
                                }
                                else
                                {
                                    GameScreen.dialog.selection = 1;
                                    GameScreen.dialog.selection = 0;
                                    dispatchDialogAction(true);
                                    GameScreen.dialog.actionPending = 1;
                                }
                                break;
                            }
                            case 18:
                            {
                                // Key 18 backs out. Type 3 runs its cancel action, type 4 closes,
                                // types 100 and 101 answer 1, and types 2 and 17 close with
                                // selection 1. Type 5 behaves as for key 17: it confirms if the id
                                // is positive and closes otherwise.
                                GameScreen.dialog.selection = 0;
                                GameScreen.dialog.animTick = 0;
                                if (GameScreen.dialog.type == 5)
                                {
                                    if (GameScreen.dialog.confirmAction.id > 0)
                                    {
                                        dispatchDialogAction(true);
                                        GameScreen.dialog.actionPending = 1;
                                    }
                                    else { closeDialog(); }
                                }
                                else if (GameScreen.dialog.type != 2 && GameScreen.dialog.type != 17)
                                {
                                    if (GameScreen.dialog.type != 100 && GameScreen.dialog.type != 101)
                                    {
                                        if (GameScreen.dialog.type == 3)
                                        {
                                            GameScreen.dialog.selection = 1;
                                            dispatchDialogAction(false);
                                            GameScreen.dialog.actionPending = 1;
                                        }
                                        else if (GameScreen.dialog.type == 4) { closeDialog(); }
                                    }
                                    else { GameScreen.answerPrompt(1); }
                                }
                                else
                                {
                                    GameScreen.dialog.selection = 1;
                                    closeDialog();
                                }
                                break;
                            }
                        }
                    }
                }
                else if (eventType == 3 && GameScreen.dialog.openHeight >= GameScreen.dialog.height)
                {
                    int clickX = x;
                    int clickY = y;
                    // This is the top of the dialog, centred on mapAreaHeight. The button row starts 35
                    // px above its bottom and is 26 px tall. Example: mapAreaHeight 200 and openHeight =
                    // height = 120 give a top of 72 and a row from 157 to 182.
                    int dialogTop = 32 + GameScreen.mapAreaHeight / 2 - GameScreen.dialog.openHeight / 2;
                    // the button row sits 35 pixels above the bottom of the dialog
                    int btnStartY = dialogTop + GameScreen.dialog.height - 35;
                    // A tap outside the button row closes dialog types 1 and 2 and is ignored by
                    // all other types.
                    if (clickY < btnStartY || clickY >= btnStartY + 26) { if (GameScreen.dialog.type < 3) { closeDialog(); } }
                    else if (GameScreen.dialog.type == 1 || GameScreen.dialog.type == 9)
                    {
                        // The single centred button spans x 89 to 154 inclusive.
                        if (clickX >= 89 && clickX <= 154) { closeDialog(); }
                    }
                    else if (GameScreen.dialog.type != 5 && (GameScreen.dialog.type != 17 || GameScreen.dialog.confirmAction.id != 0))
                    {
                        // Two-button layout: the left button covers 40–105 inclusive, and the
                        // right covers 137–200 because of the strict bounds. Taps between or
                        // beside them do nothing.
                        if (GameScreen.dialog.type == 2 || GameScreen.dialog.type == 17 && GameScreen.dialog.confirmAction.id > 0)
                        {
                            if (clickX >= 40 && clickX <= 105)
                            {
                                dispatchDialogAction(true);
                                GameScreen.dialog.actionPending = 1;
                                GameScreen.dialog.selection = 0;
                            }
                            else if (clickX > 136 && clickX < 201)
                            {
                                closeDialog();
                                GameScreen.dialog.selection = 1;
                            }
                        }
                        else if (GameScreen.dialog.type == 100)
                        {
                            if (clickX >= 40 && clickX <= 105) { GameScreen.answerPrompt(0); }
                            else if (clickX > 136 && clickX < 201) { GameScreen.answerPrompt(1); }
                        }
                        else if (GameScreen.dialog.type == 101)
                        {
                            if (clickX >= 89 && clickX <= 154) { GameScreen.answerPrompt(0); }
                        }
                        else if (GameScreen.dialog.type == 3)
                        {
                            if (clickX >= 40 && clickX <= 105)
                            {
                                dispatchDialogAction(true);
                                GameScreen.dialog.actionPending = 1;
                                GameScreen.dialog.selection = 0;
                            }
                            else if (clickX > 136 && clickX < 201)
                            {
                                dispatchDialogAction(false);
                                GameScreen.dialog.actionPending = 1;
                                GameScreen.dialog.selection = 1;
                            }
                        }
                        else if (GameScreen.dialog.type == 4)
                        {
                            // Type 4 has three zones. 5–85 confirms and 86–161 cancels. Any other
                            // x in the button row closes the dialog, so x below 5 closes it too.
                            if (clickX >= 5 && clickX <= 85)
                            {
                                dispatchDialogAction(true);
                                GameScreen.dialog.actionPending = 1;
                                GameScreen.dialog.selection = 0;
                            }
                            else if (clickX > 85 && clickX < 162)
                            {
                                dispatchDialogAction(false);
                                GameScreen.dialog.actionPending = 1;
                                GameScreen.dialog.selection = 1;
                            }
                            else { closeDialog(); }
                        }
                    }
                    else if (clickX >= 89 && clickX <= 154)
                    {
                        if (GameScreen.dialog.confirmAction.id > 0)
                        {
                            dispatchDialogAction(true);
                            GameScreen.dialog.actionPending = 1;
                            GameScreen.dialog.selection = 1;
                        }
                        else { closeDialog(); }
                    }
                }
            }
            return;
        }
        // Only mode 2 captures input. A popup in mode 1 lets events fall through to the state
        // handler.
        if (GameScreen.popupMenu.mode == 2)
        {
            if (GameScreen.pendingRequest) { return; }
            if (eventType == 0)
            {
                switch (x)
                {
                    case 12:
                    {
                        GameScreen.popupMenu.selected--;
                        // Selection wraps around. Example: with 4 items, key 12 from 0 gives 3,
                        // and key 13 from 3 gives 0. Either key also sets mode 1.
                        if (GameScreen.popupMenu.selected < 0) { GameScreen.popupMenu.selected = GameScreen.popupMenu.count - 1; }
                        GameScreen.popupMenu.mode = 1;
                        break;
                    }
                    case 13:
                    {
                        GameScreen.popupMenu.selected++;
                        if (GameScreen.popupMenu.selected > GameScreen.popupMenu.count - 1) { GameScreen.popupMenu.selected = 0; }
                        GameScreen.popupMenu.mode = 1;
                        break;
                    }
                    case 17:
                    case 20:
                    {
                        // Keys 17 and 20 both run the selected item's action, but only when its id
                        // is positive, and mark the popup as having an action pending.
                        if (GameScreen.popupMenu.items[GameScreen.popupMenu.selected].action.id > 0)
                        {
                            GameScreen.dispatchMenuItem(GameScreen.popupMenu.items[GameScreen.popupMenu.selected].action, true);
                            GameScreen.popupMenu.actionPending = 1;
                        }
                        break;
                    }
                    case 18:
                    {
                        closePopupMenu();
                        break;
                    }
                }
            }
            else if (eventType == 2) { handlePopupPointer(x, y); }
            return;
        }
        // a release only counts when the matching press was seen
        if (eventType != 13 && eventType != 1)
        {
            // Example: a type 2 then a type 3 both reach the handler. A type 3 with no type 2
            // before it returns here and is lost.
            if (eventType == 2) { dragging = true; }
            else if (eventType == 3)
            {
                if (!dragging) { return; }
                dragging = false;
            }
        }
        int clickY = y;
        int clickX = x;
        int keyCode2 = keyCode;
        int type = eventType;
        // States 5, 6, 8, 9, 11 and 17 to 19 ignore input. The login states get no key code.
        switch (state)
        {
            case 0:
                GameScreen.handleTitleInput(keyCode2, type, clickX, clickY);
                break;
            case 1:
                GameScreen.handleMainMenuInput(keyCode2, type, clickX, clickY);
                break;
            case 2:
            {
                GameScreen.handleZoneListInput(keyCode2, type, clickX, clickY);
                break;
            }
            case 3:
                GameScreen.handleCreateRoleInput(keyCode2, type, clickX, clickY);
                break;
            case 4:
                GameScreen.handleSelectRoleInput(keyCode2, type, clickX, clickY);
                break;
            case 5:
            case 6:
                break;
            case 7:
                if (GameScreen.phase == 0)
                {
                    if (GameScreen.overlay.active) { GameScreen.handleOverlayInput(keyCode2, type, clickX, clickY); }
                    else { GameScreen.handleGameInput(keyCode2, type, clickX, clickY); }
                }
                else { GameScreen.handlePhaseInput(keyCode2, type, clickX, clickY); }
                break;
            case 8:
            case 9:
                break;
            case 10:
                GameScreen.handleBattleScreenInput(keyCode2, type, clickX, clickY);
                break;
            case 11:
                break;
            case 12:
                GameScreen.handleUpgradeInput(keyCode2, type, clickX, clickY);
                break;
            case 13:
                GameScreen.handleEquipmentInput(keyCode2, type, clickX, clickY);
                break;
            case 14:
                GameScreen.handleCharacterInfoInput(keyCode2, type, clickX, clickY);
                break;
            case 15:
                GameScreen.handleServerPageInput(keyCode2, type, clickX, clickY);
                break;
            case 16:
                GameScreen.handleMapInstallerInput(keyCode2, type, clickX, clickY);
                break;
            case 17:
            case 18:
                break;
            case 19:
                break;
            case 20:
                GameScreen.handleSelectionEvent(keyCode2, type, clickX, clickY);
                break;
            case 21:
                GameScreen.handleChatComposeInput(keyCode2, type, clickX, clickY);
                break;
            case 30:
            case 31:
                LoginMenu.handleInput(type, clickX, clickY);
                break;
        }
    }

    /**
     * Sets the layout offsets, the status code and the dialog clip rectangle, and then enters
     * state 0 through the normal setState path.
     */
    protected static final void initScreen()
    {
        // Example: a displayHeight of 360 gives extraHeight 40 and yOffset 20. A view shorter than 320
        // makes both negative.
        GameScreen.yOffset = (GameScreen.extraHeight = GameScreen.displayHeight - 320) / 2;
        // The layout height is taken from bottomPanelY as it stands when this runs.
        GameScreen.layoutState.height = GameScreen.bottomPanelY;
        // State -1 matches none of the exit-cleanup branches in setState. Entering 0 therefore
        // only runs the stale-resource freeing, which frees every page because none of their
        // states is current.
        Engine.state = -1;
        GameScreen.layoutState.channel = 1;
        // The status code depends on whether the device reports a pointer.
        if (ServiceLocator.getDevice().hasPointer()) { GameScreen.statusCode = 9900012; }
        else { GameScreen.statusCode = 9900013; }
        // The dialog clip covers the 240-pixel width that the dialog tap zones are laid out for,
        // over the full display height.
        GameScreen.setRect(GameScreen.dialogClipRect, 0, 0, 240, GameScreen.displayHeight);
        GameScreen.clearDialogState();
        setState(0);
        // phase is set directly rather than through setPhase, so command 208 and the phase-entry
        // code do not run at startup.
        GameScreen.phase = 0;
    }

    protected static final void releaseMenuImage() { GameScreen.release(menuImage); }

    /**
     * Releases the HUD image but keeps the reference in layoutState.
     */
    protected static final void releaseHudImage() { GameScreen.release(GameScreen.layoutState.image); }

    /**
     * Unloads the model whose id is held in transition.value. It then clears 10 message slots and
     * 8 action slots, so those arrays must hold at least that many entries. The counters go back
     * to 0.
     */
    protected static final void resetNpcTalk()
    {
        GameScreen.unloadModelById(GameScreen.transition.value);
        for (int i = 0; i < 10; i++)
        {
            GameScreen.transition.messages[i].code = 0;
            GameScreen.transition.messages[i].text = "";
        }
        for (int i = 0; i < 8; i++)
        {
            GameScreen.transition.actions[i].value = 0;
            GameScreen.transition.actions[i].rowIndex = 0;
            GameScreen.transition.actions[i].colIndex = 0;
            GameScreen.transition.actions[i].label = "";
        }
        GameScreen.transition.optionCount = 0;
        GameScreen.transition.actionCount = 0;
        GameScreen.transition.total = 0;
    }

    /**
     * Stays -1 until initScreen runs. update and onInputEvent act on 0 to 21, 30 and 31, and any
     * other value does nothing in either.
     */
    private static int state;
    /**
     * Written by every setState call, including a refused move to 12, 13 or 14, where it ends up
     * equal to the state that was kept.
     */
    private static int previousState;

    static
    {
        int seed = (int)System.currentTimeMillis();
    }
}
