/*
 * Decodes server records from one shared DataStream into the static screen state held by
 * GameScreen, with one method per record kind. Each method reads its fields in the exact order the
 * record lays them out, so a missed or extra read shifts every later field. Methods taking an int
 * treat it as the stream position where the record ends; their loops stop when the reader reaches
 * it, or at a fixed cap, whichever comes first. Many methods end by calling setState, setSubState
 * or a show/refresh hook, so all fields are written before the screen is switched. The caller must
 * leave the reader at the start of the record body before calling the matching method.
 */
package unnamed;

/**
 * Every member reaches GameScreen state through static references, so the class keeps no instance
 * data and all its methods are static.
 */
public final class ClientProtocolHandler extends GameScreen {
    /**
     * Scratch holders for the length prefix of the next string: A, B and C always take byte
     * prefixes and D takes short prefixes. All methods share them and each holds only the latest
     * prefix, so nothing may rely on its value after the next string is read.
     */
    private static int stringLenA = 0;
    private static int stringLenB = 0;
    private static int stringLenC = 0;
    private static int stringLenD = 0;
    /**
     * The single stream that every method reads from. Each read advances its position, and reads
     * whose result is discarded exist only to step over bytes and keep later fields aligned.
     */
    protected static DataStream reader = new DataStream();

    // Reads the group list; without groups the state switches to 2, else the first group is selected
    protected static final void readServerList(int remaining) {
        // The current level, player mover, group view and old zone list are torn down before a
        // fresh ZoneList is built. The old list is released before its reference is dropped, so
        // every server-list record starts from an empty list.
        GameScreen.unloadLevel();
        GameScreen.resetSafely(GameScreen.playerMover);
        GameScreen.resetGroupView();
        GameScreen.releaseGroup(GameScreen.zoneList);
        GameScreen.zoneList = null;
        GameScreen.zoneList = new ZoneList();
        // The first int goes to the server link as the user id, even though the local holding it
        // is named groupId.
        int groupId = reader.readInt();
        ServiceLocator.getServerLink().setUserId(groupId);
        // groupCount is only checked after the loop to choose the next state. The loop itself is
        // bounded by the record end and the length of the groups array, not by this count.
        GameScreen.groupCount = reader.readByte();
        int i = 0;
        // The check runs once per group, before its first field. For example, with remaining 120
        // and the reader at 118, one more group is attempted and all of its fields are read.
        while (remaining - reader.getPosition() > 0 && i < GameScreen.zoneList.groups.length) {
            GameScreen.zoneList.groups[i].itemId = reader.readByte();
            stringLenA = reader.readByte();
            GameScreen.zoneList.groups[i].label = reader.readString(stringLenA);
            // Two bytes per group are read and discarded so that the URL prefix that follows lines
            // up.
            reader.readByte();
            reader.readByte();
            stringLenB = reader.readByte();
            GameScreen.zoneList.groups[i].serverUrl = reader.readString(stringLenB);
            int r = reader.readByte();
            int g = reader.readByte();
            int b = reader.readByte();
            stringLenC = reader.readByte();
            // This trailing string is consumed only to advance the reader, and its text is not
            // kept.
            reader.readString(stringLenC);
            // The colour is built from the three bytes read before the skipped string, in red,
            // green, blue order.
            GameScreen.zoneList.groups[i].color = GameScreen.toColor(r, g, b);
            i++;
        }
        // count is the number of groups actually parsed. It can be lower than groupCount when the
        // record ends early or the groups array fills.
        GameScreen.zoneList.count = i;
        GameScreen.selected = 0;
        GameScreen.zoneList.cooldown = 70;
        if (GameScreen.groupCount == 0) {
            GameScreen.setState(2);
        } else {
            GameScreen.selectedGroupName = null;
            // The first group's serverUrl becomes the selected name and is handed to the server
            // link as the zone URL, which makes the first listed group the default target.
            GameScreen.selectedGroupName = GameScreen.zoneList.groups[0].serverUrl;
            ServiceLocator.getServerLink().setZoneUrl(GameScreen.selectedGroupName);
        }
    }

    // Reads up to 3 entries; state 4 if any were read, else state 3
    protected static final void readRoleList(int remaining) {
        int i = 0;
        // The previous role list is released and replaced before anything is read, so even a
        // record with no entries leaves a fresh RoleList behind.
        GameScreen.releaseScene(GameScreen.roleList);
        GameScreen.roleList = null;
        GameScreen.roleList = new RoleList();
        // The session id has a short length prefix, unlike the byte prefixes of the other strings
        // in this record.
        stringLenD = reader.readShort();
        String sessionId = reader.readString(stringLenD);
        int entryCount = reader.readByte();
        // A byte-prefixed string follows the entry count and is skipped without being stored.
        stringLenA = reader.readByte();
        reader.readString(stringLenA);
        // The session id reaches the server link before any role entry is parsed.
        ServiceLocator.getServerLink().setSessionId(sessionId);
        // The loop stops at the record end, the announced count or 3 entries, whichever comes
        // first, so an entryCount of 5 still yields at most 3 roles. The position > 0 test also
        // stops it if the reader reports position 0.
        while (remaining - reader.getPosition() > 0 && reader.getPosition() > 0 && i < entryCount && i < 3) {
            GameScreen.roleList.entries[i].id = reader.readInt();
            stringLenA = reader.readByte();
            GameScreen.roleList.entries[i].name = reader.readString(stringLenA);
            GameScreen.roleList.entries[i].level = reader.readShort();
            stringLenB = reader.readByte();
            GameScreen.roleList.entries[i].info = reader.readString(stringLenB);
            GameScreen.roleList.entries[i].appearance = reader.readInt();
            GameScreen.roleList.entries[i].equipment = reader.readInt();
            GameScreen.roleList.entries[i].type = reader.readByte();
            stringLenC = reader.readByte();
            GameScreen.roleList.entries[i].location = reader.readString(stringLenC);
            i++;
        }
        GameScreen.selected = 0;
        // The player's level is zeroed here. readPlayerStats depends on this: its level-up effect
        // needs a previous level above 0, so the first stats after choosing a role never trigger
        // it.
        GameScreen.playerMover.actor.level = 0;
        // sessionFlag is cleared so that a value from an earlier readSessionInfo does not carry
        // over into the new role selection.
        GameScreen.sessionFlag = 0;
        if (i > 0) {
            GameScreen.setState(4);
        } else {
            GameScreen.setState(3);
        }
    }

    // Saves the account and keeps the last 3 logins in ACCOUNT_n / PASSWORD_n
    protected static final void readAccount() {
        // Account and password each carry a byte length prefix. Both are stored under ACCOUNT and
        // PASSWORD as the current login before the history slots are touched.
        stringLenA = reader.readByte();
        String account = reader.readString(stringLenA);
        stringLenB = reader.readByte();
        String password = reader.readString(stringLenB);
        new StringBuffer("ACCOUNT = ").append(account).toString();
        new StringBuffer("PASSWORD = ").append(password).toString();
        ServiceLocator.getResources().putString("ACCOUNT", account);
        ServiceLocator.getResources().putString("PASSWORD", password);
        String[] accounts = new String[3];
        String[] passwords = new String[3];
        // All three history slots are loaded into local arrays first, so the shift below copies
        // the old values and never a value it has just overwritten.
        for (int i = 0; i < 3; i++) {
            accounts[i] = ServiceLocator.getResources().getString("ACCOUNT_" + i);
            passwords[i] = ServiceLocator.getResources().getString("PASSWORD_" + i);
            new StringBuffer("...  acc[").append(i).append("]=").append(accounts[i]).toString();
            new StringBuffer("... pass[").append(i).append("]=").append(passwords[i]).toString();
        }
        // Slot 0 is left unchanged only when both account and password match it. The same account
        // with a different password counts as a new login and is shifted in. A login already held
        // in slot 1 or 2 is not searched for, so after the shift it can sit in two slots.
        if (account.equals(accounts[0]) && password.equals(passwords[0])) {
            // Already have current account in slot 0
        } else {
            // Shift slots back, put current account in slot 0
            for (int i = 1; i < 3; i++) {
                // For example, slots A, B, C and a new login D become D, A, B, and C is dropped.
                // The copy reads from the saved arrays, so the order of the writes does not
                // matter.
                ServiceLocator.getResources().putString("ACCOUNT_" + i, accounts[i - 1]);
                ServiceLocator.getResources().putString("PASSWORD_" + i, passwords[i - 1]);
            }
            ServiceLocator.getResources().putString("ACCOUNT_0", account);
            ServiceLocator.getResources().putString("PASSWORD_0", password);
        }
    }

    /**
     * Two fields in wire order: a byte for sessionFlag, then an int stored in the y field of
     * requestBounds rather than in a field of its own.
     */
    protected static final void readSessionInfo() {
        GameScreen.sessionFlag = reader.readByte();
        GameScreen.requestBounds.y = reader.readInt();
    }

    /**
     * Consumes nothing, so a record routed here leaves the reader exactly where it was.
     */
    protected static final void skipRecord11() {
    }

    // Fills the message box; its height follows the wrapped text
    protected static final void readMessageBox() {
        // The wait counter and the old message are cleared first. imageId is zeroed and set again
        // only by the last field, so the image id of a previous box is never reused.
        GameScreen.waitCounter = 0;
        GameScreen.clearMessage();
        GameScreen.dialog.imageId = 0;
        // Wire order is: close action short, type byte, short-prefixed text, byte-prefixed title,
        // a confirm action of one short and five ints, byte-prefixed detail, a cancel action of
        // the same shape, then the image int.
        GameScreen.dialog.closeAction = reader.readShort();
        GameScreen.dialog.type = reader.readByte();
        stringLenD = reader.readShort();
        String text = reader.readString(stringLenD);
        GameScreen.dialog.text = text;
        stringLenA = reader.readByte();
        String title = reader.readString(stringLenA);
        GameScreen.dialog.title = title;
        GameScreen.dialog.confirmAction.id = reader.readShort();
        GameScreen.dialog.confirmAction.y = reader.readInt();
        GameScreen.dialog.confirmAction.width = reader.readInt();
        GameScreen.dialog.confirmAction.height = reader.readInt();
        GameScreen.dialog.confirmAction.rowCount = reader.readInt();
        GameScreen.dialog.confirmAction.colCount = reader.readInt();
        stringLenB = reader.readByte();
        String detail = reader.readString(stringLenB);
        GameScreen.dialog.detail = detail;
        GameScreen.dialog.cancelAction.id = reader.readShort();
        GameScreen.dialog.cancelAction.y = reader.readInt();
        GameScreen.dialog.cancelAction.width = reader.readInt();
        GameScreen.dialog.cancelAction.height = reader.readInt();
        GameScreen.dialog.cancelAction.rowCount = reader.readInt();
        GameScreen.dialog.cancelAction.colCount = reader.readInt();
        GameScreen.dialog.imageId = reader.readInt();
        // Height is the wrapped line count of the text at width 170, times the font height plus
        // one, plus 57. For example, 3 lines with font height 14 give 3 × 15 + 57 = 102, and 162
        // once an image adds 60 below.
        GameScreen.dialog.height = GameScreen.wrappedLineCount(GameScreen.dialog.text, 0, 170) * (GameScreen.getFontHeight() + 1) + 57;
        GameScreen.dialog.scroll = 0;
        GameScreen.dialog.animTick = 0;
        GameScreen.dialog.selection = 0;
        // Casting the millisecond clock to int keeps only its low 32 bits.
        GameScreen.dialog.openedAt = (int) System.currentTimeMillis();
        if (GameScreen.dialog.imageId > 0) {
            GameScreen.dialog.height += 60;
        }
    }

    // Reads up to 20 menu items; a position of 0,0 falls back to a default place
    protected static final void readPopupMenu(int remaining) {
        GameScreen.waitCounter = 0;
        GameScreen.popupMenu.items = null;
        GameScreen.popupMenu.x = reader.readShort();
        GameScreen.popupMenu.y = reader.readShort();
        GameScreen.popupMenu.count = reader.readByte();
        // The item array is sized by the announced count, while the loop below is also capped at
        // 20. With a count above 20, entries from index 20 on keep whatever createArray put there.
        GameScreen.popupMenu.items = MessageSlot.createArray(GameScreen.popupMenu.count);
        int i = 0;
        while (remaining - reader.getPosition() > 0 && i < GameScreen.popupMenu.count && i < 20) {
            stringLenA = reader.readByte();
            GameScreen.popupMenu.items[i].label = reader.readString(stringLenA);
            GameScreen.popupMenu.items[i].action.id = reader.readShort();
            GameScreen.popupMenu.items[i].action.y = reader.readInt();
            GameScreen.popupMenu.items[i].action.width = reader.readInt();
            GameScreen.popupMenu.items[i].action.height = reader.readInt();
            GameScreen.popupMenu.items[i].action.rowCount = reader.readInt();
            GameScreen.popupMenu.items[i].action.colCount = reader.readInt();
            i++;
        }
        if (GameScreen.popupMenu.count < i) {
            GameScreen.popupMenu.count = i;
        }
        // Mode 1 is set for every popup record, whether or not any item was parsed.
        GameScreen.popupMenu.mode = 1;
        // A position of exactly 0,0 means no placement was sent. For example, halfDisplayHeight
        // 160 puts the menu at x 85, y 110; any other pair, even 0,5, is used as given.
        if (GameScreen.popupMenu.x == 0 && GameScreen.popupMenu.y == 0) {
            GameScreen.popupMenu.x = 85;
            GameScreen.popupMenu.y = GameScreen.halfDisplayHeight - 50;
        }
        GameScreen.popupMenu.selected = 0;
        // A new popup has no action pending, so the record's own parse does not close it.
        GameScreen.popupMenu.actionPending = 0;
        GameScreen.popupMenu.scroll = 0;
    }

    protected static final void readValueStepper() {
        GameScreen.waitCounter = 0;
        GameScreen.clearMessage();
        // A fresh LevelUpInfo replaces the previous one, so no value from an earlier stepper
        // carries over.
        GameScreen.actionDialogInfo = new LevelUpInfo();
        // Wire order is: two bytes, six shorts, a byte-prefixed label, a byte-prefixed title
        // written to the shared dialog, then the confirm action id only, not the full action.
        GameScreen.actionDialogInfo.fromLevel = reader.readByte();
        GameScreen.actionDialogInfo.toLevel = reader.readByte();
        GameScreen.actionDialogInfo.current = reader.readShort();
        GameScreen.actionDialogInfo.target = reader.readShort();
        GameScreen.actionDialogInfo.minimum = reader.readShort();
        GameScreen.actionDialogInfo.maximum = reader.readShort();
        GameScreen.actionDialogInfo.step = reader.readShort();
        GameScreen.actionDialogInfo.offset = reader.readShort();
        stringLenA = reader.readByte();
        String label = reader.readString(stringLenA);
        GameScreen.actionDialogInfo.label = label;
        stringLenB = reader.readByte();
        String areaTitle = reader.readString(stringLenB);
        GameScreen.dialog.title = areaTitle;
        GameScreen.dialog.confirmAction.id = reader.readShort();
        // In state 7 the dialog keeps its height, scroll, timing and type, and only its title and
        // confirm id change. Any other state resets it to height 140 and type 17.
        if (GameScreen.getState() != 7) {
            GameScreen.dialog.height = 140;
            GameScreen.dialog.scroll = 0;
            GameScreen.dialog.animTick = 0;
            GameScreen.dialog.selection = 0;
            GameScreen.dialog.openedAt = (int) System.currentTimeMillis();
            GameScreen.dialog.type = 17;
        }
        // In phase 2 the screen menu is also reset after the stepper is read.
        if (GameScreen.phase == 2) {
            GameScreen.resetScreenMenu();
        }
    }

    protected static final void readPageResult() {
        // Both fields are zeroed and then overwritten by the record's two bytes.
        GameScreen.pageView.result = 0;
        GameScreen.pageView.closeFlag = 0;
        GameScreen.pageView.result = reader.readByte();
        GameScreen.pageView.closeFlag = reader.readByte();
        // Only a close flag of exactly 1 switches to state 7. Any other value leaves the current
        // state alone.
        if (GameScreen.pageView.closeFlag == 1) {
            GameScreen.setState(7);
        }
    }

    /**
     * Consumes nothing, so the reader position is left untouched.
     */
    protected static final void skipRecord51() {
    }

    protected static final void readMessageLog(int remaining) {
        // entryCount restarts at 0, so each record replaces the whole log rather than appending to
        // it.
        GameScreen.layoutState.entryCount = 0;
        GameScreen.clearDeviceStates();
        GameScreen.layoutState.unreadFlags = reader.readByte();
        // The second header byte is read only to step over it.
        reader.readByte();
        // Entries are read until the record end or until the entries array is full. entryCount
        // advances only after every field of an entry has been read.
        while (remaining - reader.getPosition() > 0 && reader.getPosition() > 0
                && GameScreen.layoutState.entryCount < GameScreen.layoutState.entries.length) {
            GameScreen.layoutState.entries[GameScreen.layoutState.entryCount].category = reader.readShort();
            GameScreen.layoutState.entries[GameScreen.layoutState.entryCount].active = reader.readInt();
            stringLenA = reader.readByte();
            GameScreen.layoutState.entries[GameScreen.layoutState.entryCount].time = reader.readString(stringLenA);
            stringLenB = reader.readByte();
            GameScreen.layoutState.entries[GameScreen.layoutState.entryCount].sender = reader.readString(stringLenB);
            stringLenC = reader.readByte();
            GameScreen.layoutState.entries[GameScreen.layoutState.entryCount].text = reader.readString(stringLenC);
            GameScreen.layoutState.entries[GameScreen.layoutState.entryCount].iconType = reader.readByte();
            GameScreen.layoutState.entries[GameScreen.layoutState.entryCount].iconShown = reader.readInt();
            // stringLenC is reused for the link text prefix, since the message text's prefix is no
            // longer needed by then.
            stringLenC = reader.readByte();
            GameScreen.layoutState.entries[GameScreen.layoutState.entryCount].linkText = reader.readString(stringLenC);
            GameScreen.layoutState.entryCount++;
        }
        // The layout is marked dirty after every log, even an empty one, and the scroll goes back
        // to the top.
        GameScreen.layoutState.dirty = true;
        if (GameScreen.layoutState.scroll != 0) {
            GameScreen.layoutState.scroll = 0;
        }
    }

    protected static final void readCommandMenu(int remaining) {
        int i = 0;
        // The old items are cleared first. Up to 50 items are then read until the record ends,
        // each with an index, a label, a count, a kind byte and a full action.
        GameScreen.clearItems(GameScreen.primaryPanel.items);
        while (remaining - reader.getPosition() > 0 && i < 50) {
            GameScreen.primaryPanel.items[i].index = reader.readShort();
            stringLenA = reader.readByte();
            GameScreen.primaryPanel.items[i].label = reader.readString(stringLenA);
            GameScreen.primaryPanel.items[i].count = reader.readShort();
            GameScreen.primaryPanel.items[i].kind = reader.readByte();
            GameScreen.primaryPanel.items[i].action.id = reader.readShort();
            GameScreen.primaryPanel.items[i].action.y = reader.readInt();
            GameScreen.primaryPanel.items[i].action.width = reader.readInt();
            GameScreen.primaryPanel.items[i].action.height = reader.readInt();
            GameScreen.primaryPanel.items[i].action.rowCount = reader.readInt();
            GameScreen.primaryPanel.items[i].action.colCount = reader.readInt();
            i++;
        }
        // itemCount holds the parsed count, and width and level are reset before layoutItems runs.
        GameScreen.primaryPanel.itemCount = i;
        GameScreen.primaryPanel.width = 0;
        GameScreen.primaryPanel.level = 1;
        GameScreen.layoutItems();
    }

    protected static final void readGridMenu(int remaining) {
        int i = 0;
        GameScreen.clearItems(GameScreen.secondaryPanel.items);
        // Same item shape as readCommandMenu, but with a grade byte in place of count and kind,
        // and bounded by the array length instead of 50. The number of parsed items is not stored
        // anywhere.
        while (remaining - reader.getPosition() > 0 && i < GameScreen.secondaryPanel.items.length) {
            GameScreen.secondaryPanel.items[i].index = reader.readShort();
            stringLenA = reader.readByte();
            GameScreen.secondaryPanel.items[i].label = reader.readString(stringLenA);
            GameScreen.secondaryPanel.items[i].grade = reader.readByte();
            GameScreen.secondaryPanel.items[i].action.id = reader.readShort();
            GameScreen.secondaryPanel.items[i].action.y = reader.readInt();
            GameScreen.secondaryPanel.items[i].action.width = reader.readInt();
            GameScreen.secondaryPanel.items[i].action.height = reader.readInt();
            GameScreen.secondaryPanel.items[i].action.rowCount = reader.readInt();
            GameScreen.secondaryPanel.items[i].action.colCount = reader.readInt();
            i++;
        }
    }

    /**
     * Consumes nothing, so the reader position is left untouched.
     */
    protected static final void skipRecord68() {
    }

    /**
     * Consumes nothing, so the reader position is left untouched.
     */
    protected static final void skipRecord99() {
    }

    /**
     * Consumes nothing, so the reader position is left untouched.
     */
    protected static final void skipRecord115() {
    }

    protected static final void readStatusText() {
        // A single byte-prefixed string replaces statusText.
        stringLenA = reader.readByte();
        GameScreen.statusText = reader.readString(stringLenA);
    }

    protected static final void readBaseInfo() {
        // Base info is reset before the new mode, respawn id and base position are read. They are
        // applied at once only in state 7; in other states they are just stored.
        GameScreen.resetBaseInfo();
        GameScreen.screenMode = reader.readByte();
        GameScreen.respawnId = reader.readInt();
        GameScreen.baseX = reader.readShort();
        GameScreen.baseY = reader.readShort();
        if (GameScreen.getState() == 7) {
            GameScreen.applyBaseInfo(false);
        }
    }

    // Reads the panel and up to 8 items; positions snap to a 24-pixel grid
    protected static final void readMapInfo(int remaining) {
        int i;
        // In state 5 the overlay is closed with the state kept when portalClosed is set, and the
        // level is unloaded otherwise. State 6 always unloads the level, and other states unload
        // nothing here.
        if (GameScreen.getState() == 5) {
            if (GameScreen.portalClosed) {
                GameScreen.closeOverlayKeepState();
            } else {
                GameScreen.unloadLevel();
            }
        } else if (GameScreen.getState() == 6) {
            GameScreen.unloadLevel();
        }
        GameScreen.clearPanel(GameScreen.scene);
        GameScreen.scene.mapId = reader.readInt();
        GameScreen.scene.trimBottom = reader.readBoolean();
        GameScreen.scene.minCol = reader.readByte();
        GameScreen.scene.minRow = reader.readByte();
        GameScreen.scene.maxCol = reader.readByte();
        GameScreen.scene.maxRow = reader.readByte();
        stringLenA = reader.readByte();
        String panelLabel = reader.readString(stringLenA);
        GameScreen.scene.title = panelLabel;
        // One byte between the title and the spawn point is skipped.
        reader.readByte();
        GameScreen.scene.spawnX = reader.readShort();
        GameScreen.scene.spawnY = reader.readShort();
        GameScreen.scene.portalCount = reader.readByte();
        // hasBounds is only ever set to true here, and only when both maxCol and maxRow are
        // non-zero.
        if (GameScreen.scene.maxCol != 0 && GameScreen.scene.maxRow != 0) {
            GameScreen.scene.hasBounds = true;
        }
        // portals and items refer to the same array. It is sized by portalCount while the loop
        // stops at 8, so with a portalCount of 10, entries 8 and 9 stay null.
        GameScreen.scene.portals = GameScreen.scene.items = new Portal[GameScreen.scene.portalCount];
        for (i = 0; remaining - reader.getPosition() > 0 && reader.getPosition() > 0
                && i < GameScreen.scene.portalCount && i < 8; i++) {
            GameScreen.scene.items[i] = new Portal();
            GameScreen.scene.items[i].imageId = reader.readShort();
            GameScreen.scene.items[i].closed = reader.readBoolean();
            stringLenA = reader.readByte();
            GameScreen.scene.items[i].label = reader.readString(stringLenA);
            // A byte after the label is skipped. The portal text that follows has a short prefix.
            reader.readByte();
            stringLenD = reader.readShort();
            GameScreen.scene.items[i].text = reader.readString(stringLenD);
            GameScreen.scene.items[i].x = reader.readShort();
            GameScreen.scene.items[i].y = reader.readShort();
            GameScreen.scene.items[i].targetMap = reader.readInt();
            GameScreen.scene.items[i].minLevel = reader.readShort();
            // Portals snap down to the cell corner, not to the cell centre used for actors: x 50
            // becomes 48. Integer division truncates toward zero, so x -5 becomes 0.
            GameScreen.scene.items[i].x = (GameScreen.scene.items[i].x / 24) * 24;
            GameScreen.scene.items[i].y = (GameScreen.scene.items[i].y / 24) * 24;
        }
        // The player position is synced only after the new scene bounds and spawn point are in
        // place.
        GameScreen.syncPlayerPosition();
        // States 5, 6 and 10 only set sceneReceived. Every other state switches to 7 at once.
        if (GameScreen.getState() != 5 && GameScreen.getState() != 6 && GameScreen.getState() != 10) {
            GameScreen.setState(7);
        } else {
            GameScreen.sceneReceived = true;
        }
    }

    // Reads up to 8 actors and merges them into the 24 nearby slots
    protected static final void readNearbyActors(int remaining) {
        // Actors are parsed into a scratch array of 8 and only then merged into the 24 shared
        // slots, so a lookup never sees a half-read actor.
        Mover[] incoming = Mover.createArray(8);
        int count = reader.readByte();
        for (int i = 0; remaining - reader.getPosition() > 0 && reader.getPosition() > 0
                && i < count && i < 8; i++) {
            // kind 2 marks these as other players, and animOffset takes the list index so
            // neighbouring actors are offset from one another.
            incoming[i].actor.kind = 2;
            incoming[i].actor.animOffset = i;
            incoming[i].actor.id = reader.readInt();
            stringLenA = reader.readByte();
            incoming[i].actor.name = reader.readString(stringLenA);
            incoming[i].actor.classId = reader.readByte();
            incoming[i].actor.level = reader.readByte();
            // One byte between level and category is skipped.
            reader.readByte();
            incoming[i].actor.category = reader.readShort();
            incoming[i].actor.bodyId = reader.readInt();
            incoming[i].actor.headId = reader.readInt();
            incoming[i].actor.mountId = reader.readInt();
            incoming[i].actor.markerId = reader.readInt();
            incoming[i].actor.x = reader.readShort();
            incoming[i].actor.y = reader.readShort();
            // Snap to the centre of a 24-pixel cell
            incoming[i].actor.x = (incoming[i].actor.x / 24) * 24 + 12;
            incoming[i].actor.y = (incoming[i].actor.y / 24) * 24 + 12;
        }
        // Mark all slots as not updated
        for (int i = 0; i < 24; i++) {
            // After the merge, state 0 means a slot not present in this record, 1 means newly
            // added and 2 means an existing actor given a new target.
            GameScreen.movers[i].actor.state = 0;
        }
        // Apply parsed entries up to the first one without an id
        for (int i = 0; i < count && i < incoming.length && incoming[i].actor.id != 0; i++) {
            // Matching is by actor id across all 24 slots, and the first slot holding that id
            // wins.
            int targetId = incoming[i].actor.id;
            Mover found = incoming[i];
            Mover existing = null;
            for (int j = 0; j < 24; j++) {
                if (GameScreen.movers[j].actor.id == targetId) {
                    found = GameScreen.movers[j];
                    existing = GameScreen.movers[j];
                    break;
                }
            }
            // A known id keeps its slot object and only gets a new target, leaving its current x
            // and y for movement code to close. An unknown id is stored by reference into the
            // first slot whose id is 0, and is dropped if all 24 slots are taken.
            if (existing == null) {
                // Put the new actor into the first empty slot
                Mover ref = incoming[i];
                for (int j = 0; j < 24; j++) {
                    if (GameScreen.movers[j].actor.id == 0) {
                        GameScreen.movers[j] = ref;
                        GameScreen.movers[j].actor.state = 1;
                        break;
                    }
                }
            } else {
                existing.actor.state = 2;
                existing.actor.targetX = incoming[i].actor.x;
                existing.actor.targetY = incoming[i].actor.y;
            }
        }
        GameScreen.refreshNearbyActors();
    }

    protected static final void readNpcs(int remaining) {
        int i = 0;
        int count = reader.readByte();
        GameScreen.actorCount = count;
        // The npc array is replaced with count fresh Actors, and actors and npcs then share that
        // one array.
        Actor[] newNpcs = new Actor[count];
        for (int j = 0; j < count; j++) {
            newNpcs[j] = new Actor();
        }
        GameScreen.actors = GameScreen.npcs = newNpcs;
        // The loop is bounded by the record end and the announced count. There is no fixed cap,
        // unlike nearby actors.
        while (remaining - reader.getPosition() > 0 && reader.getPosition() > 0
                && i < GameScreen.actorCount) {
            // headId is cleared and kind set to 1 for every npc. animOffset takes the index, as it
            // does for nearby actors.
            GameScreen.npcs[i].headId = 0;
            GameScreen.npcs[i].kind = 1;
            GameScreen.npcs[i].animOffset = i;
            GameScreen.npcs[i].id = reader.readInt();
            stringLenA = reader.readByte();
            GameScreen.npcs[i].name = reader.readString(stringLenA);
            GameScreen.npcs[i].category = reader.readShort();
            GameScreen.npcs[i].markerId = reader.readInt();
            GameScreen.npcs[i].x = reader.readShort();
            GameScreen.npcs[i].y = reader.readShort();
            GameScreen.npcs[i].bodyId = reader.readInt();
            GameScreen.npcs[i].mountId = reader.readInt();
            GameScreen.npcs[i].facing = reader.readByte();
            GameScreen.npcs[i].guildId = reader.readInt();
            // A short-prefixed string after guildId is consumed but not stored.
            stringLenD = reader.readShort();
            reader.readString(stringLenD);
            GameScreen.npcs[i].wanderPattern = reader.readByte();
            GameScreen.npcs[i].team = reader.readByte();
            GameScreen.npcs[i].state = reader.readByte();
            // Npcs snap to the centre of a 24-pixel cell: x 50 gives 2 × 24 + 12 = 60.
            GameScreen.npcs[i].x = (GameScreen.npcs[i].x / 24) * 24 + 12;
            GameScreen.npcs[i].y = (GameScreen.npcs[i].y / 24) * 24 + 12;
            // Category 1, or any non-zero pattern sent by the server, is replaced by a pattern of
            // 1 to 4 taken from the index: i 5 gives 5 % 4 + 1 = 2. A 0 on any other category
            // stays 0.
            if (GameScreen.npcs[i].category == 1 || GameScreen.npcs[i].wanderPattern != 0) {
                GameScreen.npcs[i].wanderPattern = (i % 4) + 1;
            }
            i++;
        }
        // actorCount drops to the number actually parsed. Any trailing Actors from the array stay
        // in place but fall outside the count.
        GameScreen.actorCount = i;
        GameScreen.refreshNpcs();
    }

    protected static final void readNotice() {
        // The old notice is cleared before mode, id and text are read.
        GameScreen.clearNotice();
        GameScreen.noticeMode = reader.readByte();
        GameScreen.noticeId = reader.readInt();
        stringLenA = reader.readByte();
        // hasNoticeText is true only when safeLength reports more than 1, so a one-character text
        // counts as no text.
        boolean multiline = GameScreen.safeLength(GameScreen.noticeText = reader.readString(stringLenA)) > 1;
        GameScreen.hasNoticeText = multiline;
        // The map HUD is rendered only after the notice fields are set.
        GameScreen.renderMapHud();
    }

    protected static final void readRouteTarget() {
        // Route targets are stored as received, without the grid snapping applied to tracked
        // points and actors.
        GameScreen.playerMover.actor.targetX = reader.readShort();
        GameScreen.playerMover.actor.targetY = reader.readShort();
        GameScreen.playerMover.actor.routeTarget = reader.readInt();
        GameScreen.menuFlag = reader.readBoolean();
        new StringBuffer("...auto routing x = ").append(GameScreen.playerMover.actor.targetX).toString();
        new StringBuffer("...auto routing y = ").append(GameScreen.playerMover.actor.targetY).toString();
        // Every route record sets menuActive and clears routeArrived, whatever the current state.
        GameScreen.menuActive = true;
        GameScreen.routeArrived = false;
        // State 7 starts routing now. State 15 closes its menu and returns to 7 with the start
        // left pending. Other states only mark the start as pending.
        if (GameScreen.getState() == 7) {
            GameScreen.startRouting();
            GameScreen.setSubState(0);
        } else if (GameScreen.getState() == 15) {
            GameScreen.hasPendingInit = true;
            GameScreen.closeMenu();
            GameScreen.setState(7);
        } else {
            GameScreen.hasPendingInit = true;
        }
    }

    protected static final void readTrackPoint() {
        // The old target is cleared before the new point is read.
        GameScreen.clearTarget();
        GameScreen.trackX = reader.readShort();
        GameScreen.trackY = reader.readShort();
        GameScreen.trackingActive = reader.readBoolean();
        // The tracked point snaps to a cell centre: 30 gives 1 × 24 + 12 = 36.
        GameScreen.trackX = (GameScreen.trackX / 24) * 24 + 12;
        GameScreen.trackY = (GameScreen.trackY / 24) * 24 + 12;
    }

    protected static final void readPlayerInfo() {
        // The old body id is captured before it is overwritten, so a change of body can be
        // detected below.
        int oldBodyId = GameScreen.playerMover.actor.bodyId;
        GameScreen.playerMover.actor.id = reader.readInt();
        stringLenA = reader.readByte();
        GameScreen.playerMover.actor.name = reader.readString(stringLenA);
        GameScreen.playerMover.actor.category = reader.readShort();
        // rank is kept on the mover, not on its actor.
        GameScreen.playerMover.rank = reader.readByte();
        GameScreen.playerMover.actor.guildId = reader.readInt();
        GameScreen.playerMover.actor.bodyId = reader.readInt();
        GameScreen.playerMover.actor.headId = reader.readInt();
        GameScreen.playerMover.actor.mountId = reader.readInt();
        // kind 2 matches the value readNearbyActors gives other players.
        GameScreen.playerMover.actor.kind = 2;
        GameScreen.layoutState.dirty = true;
        // The change effect plays only in state 7 and only when the body id differs; a change of
        // head or mount alone does not trigger it.
        if (GameScreen.getState() == 7 && oldBodyId != GameScreen.playerMover.actor.bodyId) {
            GameScreen.showActorChange(GameScreen.playerMover.actor.id, GameScreen.playerMover.actor.x, GameScreen.playerMover.actor.y);
        }
    }

    protected static final void readPlayerPosition() {
        // The position is taken as received, with no grid snapping.
        GameScreen.playerMover.actor.x = reader.readShort();
        GameScreen.playerMover.actor.y = reader.readShort();
        if (GameScreen.getState() == 7) {
            GameScreen.setSubState(0);
        }
    }

    protected static final void readPlayerStats() {
        // The level before this record is kept so that a level rise can be detected after the new
        // level is read.
        int oldLevel = GameScreen.playerMover.actor.level;
        GameScreen.playerMover.health = reader.readInt();
        GameScreen.playerMover.maxHealth = reader.readInt();
        GameScreen.playerMover.energy = reader.readInt();
        GameScreen.playerMover.maxEnergy = reader.readInt();
        GameScreen.playerMover.money = reader.readInt();
        GameScreen.playerMover.actor.level = reader.readShort();
        GameScreen.playerMover.nextExp = reader.readInt();
        GameScreen.playerMover.exp = reader.readInt();
        GameScreen.playerMover.statPoints = reader.readShort();
        GameScreen.playerMover.actor.classId = reader.readByte();
        // Show the effect when the level rose
        if (GameScreen.playerMover.energy > 0 && oldLevel > 0 && GameScreen.playerMover.actor.level > oldLevel) {
            // For example, old level 9, new level 10 and energy 30 set markerId 5 and flashCounter
            // 60. With energy 0, or an old level of 0, no effect plays.
            GameScreen.playerMover.actor.markerId = 5;
            GameScreen.flashCounter = 60;
        }
        GameScreen.layoutState.dirty = true;
    }

    protected static final void readParty(int remaining) {
        int i = 0;
        GameScreen.clearParty();
        // Only the leader byte comes before the members, and there is no member count: members are
        // read until the record ends, at most 3.
        int leader = reader.readByte();
        GameScreen.partyLeader = leader;
        for (; remaining - reader.getPosition() > 0 && reader.getPosition() > 0 && i < 3; i++) {
            GameScreen.partyMembers[i].actor.id = reader.readInt();
            stringLenA = reader.readByte();
            GameScreen.partyMembers[i].actor.name = reader.readString(stringLenA);
            GameScreen.partyMembers[i].actor.level = reader.readShort();
            // One byte between level and rank is skipped.
            reader.readByte();
            GameScreen.partyMembers[i].rank = reader.readByte();
            GameScreen.partyMembers[i].actor.category = reader.readShort();
            GameScreen.partyMembers[i].health = reader.readInt();
            GameScreen.partyMembers[i].maxHealth = reader.readInt();
            GameScreen.partyMembers[i].energy = reader.readInt();
            GameScreen.partyMembers[i].maxEnergy = reader.readInt();
            GameScreen.partyMembers[i].money = reader.readInt();
            GameScreen.partyMembers[i].actor.guildId = reader.readInt();
            GameScreen.partyMembers[i].actor.bodyId = reader.readInt();
        }
    }

    protected static final void readPartyRows(int remaining) {
        int i = 0;
        GameScreen.clearOutputs();
        // The reported count only bounds the loop, together with the record end and the slot array
        // length.
        int reportedCount = reader.readByte();
        while (remaining - reader.getPosition() > 0 && reader.getPosition() > 0
                && i < reportedCount && i < GameScreen.recordSlots.length) {
            GameScreen.recordSlots[i].amount = reader.readShort();
            GameScreen.recordSlots[i].textMode = reader.readByte();
            stringLenA = reader.readByte();
            GameScreen.recordSlots[i].text = reader.readString(stringLenA);
            GameScreen.recordSlots[i].active = reader.readByte();
            GameScreen.recordSlots[i].itemKind = reader.readByte();
            GameScreen.recordSlots[i].action.id = reader.readShort();
            GameScreen.recordSlots[i].action.y = reader.readInt();
            GameScreen.recordSlots[i].action.width = reader.readInt();
            GameScreen.recordSlots[i].action.height = reader.readInt();
            GameScreen.recordSlots[i].action.rowCount = reader.readInt();
            GameScreen.recordSlots[i].action.colCount = reader.readInt();
            i++;
        }
        // recordCount holds the rows actually parsed, which can be lower than the reported count.
        GameScreen.recordCount = i;
    }

    protected static final void readTravelGroup(int remaining) {
        int i = 0;
        GameScreen.clearRelayGroup(GameScreen.relayState);
        GameScreen.relayState.id = reader.readInt();
        stringLenA = reader.readByte();
        // A byte-prefixed string after the group id is consumed but not stored.
        reader.readString(stringLenA);
        GameScreen.relayState.vehicleId = reader.readInt();
        GameScreen.relayState.x = reader.readShort();
        GameScreen.relayState.y = reader.readShort();
        GameScreen.relayState.count = reader.readByte();
        // followers and items share one array sized by the announced count. Parsing stops at 8, so
        // any slots beyond that stay null.
        GameScreen.relayState.followers = GameScreen.relayState.items = new TravelMember[GameScreen.relayState.count];
        while (remaining - reader.getPosition() > 0 && reader.getPosition() > 0
                && i < GameScreen.relayState.count && i < 8) {
            GameScreen.relayState.items[i] = new TravelMember();
            // The member's leading int, two bytes and a short are skipped; only name, level,
            // amount and limit are kept.
            reader.readInt();
            stringLenA = reader.readByte();
            GameScreen.relayState.items[i].name = reader.readString(stringLenA);
            reader.readByte();
            reader.readByte();
            reader.readShort();
            GameScreen.relayState.items[i].level = reader.readInt();
            GameScreen.relayState.items[i].amount = reader.readInt();
            GameScreen.relayState.items[i].limit = reader.readInt();
            i++;
        }
        // In state 7 the group is applied as base info, with screenMode 128 and the group's id and
        // position copied into the base-info fields, then applied the same way readBaseInfo does.
        if (GameScreen.getState() == 7) {
            GameScreen.screenMode = 128;
            GameScreen.respawnId = GameScreen.relayState.id;
            GameScreen.baseX = GameScreen.relayState.x;
            GameScreen.baseY = GameScreen.relayState.y;
            GameScreen.applyBaseInfo(false);
            GameScreen.setSubState(0);
        }
    }

    // Reads up to 10 options and 8 actions; the width fits the widest action label
    protected static final void readNpcTalk(int remaining) {
        int i = 0;
        int j = 0;
        // The previous talk is reset before the header fields are read.
        GameScreen.resetNpcTalk();
        GameScreen.transition.targetId = reader.readShort();
        GameScreen.transition.value = reader.readInt();
        stringLenA = reader.readByte();
        String speakerName = reader.readString(stringLenA);
        GameScreen.transition.speakerName = speakerName;
        GameScreen.transition.endAction = reader.readByte();
        GameScreen.transition.defaultParam = reader.readShort();
        GameScreen.transition.optionCount = reader.readByte();
        // Options are bounded by the record end, the announced count and 10. Each option text has
        // a short prefix.
        while (remaining - reader.getPosition() > 0 && i < 10 && i < GameScreen.transition.optionCount) {
            GameScreen.transition.messages[i].code = reader.readByte();
            stringLenD = reader.readShort();
            GameScreen.transition.messages[i].text = reader.readString(stringLenD);
            i++;
        }
        // Actions have no count field, so they run to the end of the record, at most 8. Anything
        // placed after them would be read as further actions.
        while (remaining - reader.getPosition() > 0 && j < 8) {
            GameScreen.transition.actions[j].action.id = reader.readShort();
            GameScreen.transition.actions[j].action.y = reader.readInt();
            GameScreen.transition.actions[j].action.width = reader.readInt();
            GameScreen.transition.actions[j].action.height = reader.readInt();
            GameScreen.transition.actions[j].action.rowCount = reader.readInt();
            GameScreen.transition.actions[j].action.colCount = reader.readInt();
            GameScreen.transition.actions[j].rowIndex = reader.readShort();
            GameScreen.transition.actions[j].colIndex = reader.readByte();
            stringLenA = reader.readByte();
            GameScreen.transition.actions[j].label = reader.readString(stringLenA);
            GameScreen.transition.actions[j].value = reader.readByte();
            j++;
        }
        GameScreen.transition.actionCount = j;
        GameScreen.transition.kind = 0;
        GameScreen.transition.slide = 0;
        GameScreen.transition.barWidth = 0;
        GameScreen.transition.height = 0;
        GameScreen.transition.fadeStep = 5;
        int maxActWidth = 0;
        // Width is 50 plus the widest action label. Labels 40 and 62 pixels wide give 112, and
        // with no actions it is 50.
        for (int k = 0; k < GameScreen.transition.actionCount; k++) {
            int actWidth = GameScreen.stringWidthOf(GameScreen.transition.actions[k].label);
            if (actWidth > maxActWidth) {
                maxActWidth = actWidth;
            }
        }
        GameScreen.transition.width = 50 + maxActWidth;
        // End actions 2 and 3 with at least one action get a choice height of 20 plus 20 per
        // action, so 3 actions give 80.
        if ((GameScreen.transition.endAction == 2 || GameScreen.transition.endAction == 3) && GameScreen.transition.actionCount > 0) {
            GameScreen.transition.choiceTargetHeight = 20 + GameScreen.transition.actionCount * 20;
        }
        GameScreen.transition.step = 0;
        // End action 9 returns to sub-state 0. Outside phase 4 the talk waits in sub-state 4. In
        // phase 4 it is opened and refreshed at once.
        if (GameScreen.transition.endAction == 9) {
            GameScreen.setSubState(0);
        } else if (GameScreen.phase != 4) {
            GameScreen.setSubState(4);
        } else {
            GameScreen.layoutState.dirty = true;
            GameScreen.openNpcTalk();
            GameScreen.refreshNpcTalk();
            GameScreen.transition.dirty = 0;
        }
    }

    // Entries are stored at the index sent with each of them
    protected static final void readBattleStart(int remaining) {
        int i = 0;
        // Both teams and the rule set are cleared, so no entries from an earlier battle survive.
        GameScreen.clearTeam(GameScreen.mainTeam);
        GameScreen.clearTeam(GameScreen.otherTeam);
        GameScreen.clearRuleSet(GameScreen.ruleSet);
        GameScreen.mainTeam.battleType = reader.readByte();
        GameScreen.mainTeam.allowedMask = reader.readByte();
        GameScreen.mainTeam.hasEvent = reader.readByte();
        GameScreen.mainTeam.menuState = reader.readByte();
        GameScreen.mainTeam.viewX = reader.readByte();
        GameScreen.mainTeam.viewY = reader.readByte();
        stringLenA = reader.readByte();
        String playerName = reader.readString(stringLenA);
        GameScreen.mainTeam.playerName = playerName;
        stringLenB = reader.readByte();
        String enemyName = reader.readString(stringLenB);
        GameScreen.mainTeam.enemyName = enemyName;
        GameScreen.mainTeam.entryCount = reader.readByte();
        while (remaining - reader.getPosition() > 0 && reader.getPosition() > 0 && i < GameScreen.mainTeam.entryCount) {
            // Each entry begins with its own slot index and is stored there, not in arrival order.
            // Slots not named in the record stay cleared.
            int idx = reader.readByte();
            // An index outside the entries array ends parsing, so every entry after it in the
            // record is ignored.
            if (idx < 0 || idx >= GameScreen.mainTeam.entries.length) {
                break;
            }
            GameScreen.mainTeam.entries[idx].slot = idx;
            GameScreen.mainTeam.entries[idx].id = reader.readShort();
            // One byte between the id and the type is skipped.
            reader.readByte();
            GameScreen.mainTeam.entries[idx].type = reader.readByte();
            GameScreen.mainTeam.entries[idx].common = reader.readShort();
            stringLenA = reader.readByte();
            GameScreen.mainTeam.entries[idx].label = reader.readString(stringLenA);
            GameScreen.mainTeam.entries[idx].level = reader.readShort();
            GameScreen.mainTeam.entries[idx].hp = reader.readInt();
            GameScreen.mainTeam.entries[idx].maxHp = reader.readInt();
            GameScreen.mainTeam.entries[idx].mp = reader.readInt();
            GameScreen.mainTeam.entries[idx].maxMp = reader.readInt();
            GameScreen.mainTeam.entries[idx].statusBits = reader.readByte();
            GameScreen.mainTeam.entries[idx].spriteId = reader.readInt();
            GameScreen.mainTeam.entries[idx].spriteSet = reader.readInt();
            GameScreen.mainTeam.entries[idx].iconIndex = reader.readInt();
            GameScreen.mainTeam.entries[idx].skill0 = reader.readByte();
            GameScreen.mainTeam.entries[idx].skill1 = reader.readByte();
            GameScreen.mainTeam.entries[idx].skill2 = reader.readByte();
            GameScreen.mainTeam.entries[idx].skill3 = reader.readByte();
            GameScreen.mainTeam.entries[idx].itemId = reader.readByte();
            GameScreen.mainTeam.entries[idx].exp = reader.readInt();
            i++;
        }
        GameScreen.mainTeam.pendingDialog = true;
        // readServerPage stores a state number in pageView.mode; here it is set to 7 before the
        // screen switches to state 10.
        GameScreen.pageView.mode = 7;
        GameScreen.setState(10);
    }

    protected static final void readViewWidth() {
        // A single short. readViewHeight reads its counterpart the same way.
        GameScreen.mainTeam.viewWidth = reader.readShort();
    }

    protected static final void readViewHeight() {
        GameScreen.mainTeam.viewHeight = reader.readShort();
    }

    protected static final void readTurnSignal() {
        GameScreen.mainTeam.mode = reader.readByte();
        // A short after the mode is skipped before onCounterChanged runs with the new mode.
        reader.readShort();
        GameScreen.onCounterChanged();
    }

    protected static final void readBattleRound(int remaining) {
        int i = 0;
        int j = 0;
        // The rule set is cleared and rebuilt, so each round replaces the previous one.
        GameScreen.clearRuleSet(GameScreen.ruleSet);
        GameScreen.ruleSet.count = reader.readByte();
        while (remaining - reader.getPosition() > 0 && reader.getPosition() > 0
                && i < GameScreen.ruleSet.count && i < GameScreen.ruleSet.steps.length) {
            GameScreen.ruleSet.steps[i].kind = reader.readByte();
            GameScreen.ruleSet.steps[i].actorSlot = reader.readByte();
            GameScreen.ruleSet.steps[i].targetSlot = reader.readByte();
            GameScreen.ruleSet.steps[i].level = reader.readShort();
            stringLenA = reader.readByte();
            GameScreen.ruleSet.steps[i].text = reader.readString(stringLenA);
            // One byte between the text and the side is skipped.
            reader.readByte();
            GameScreen.ruleSet.steps[i].side = reader.readByte();
            stringLenB = reader.readByte();
            GameScreen.ruleSet.steps[i].iconId = reader.readString(stringLenB);
            GameScreen.ruleSet.steps[i].unitCount = reader.readByte();
            // Each step carries its own unit list of a slot byte, an amount byte and hp and mp
            // delta ints, bounded only by the record end and the step's unitCount.
            for (int k = 0; remaining - reader.getPosition() > 0 && reader.getPosition() > 0
                    && k < GameScreen.ruleSet.steps[i].unitCount; k++) {
                GameScreen.ruleSet.steps[i].unitSlots[k] = reader.readByte();
                GameScreen.ruleSet.steps[i].amounts[k] = reader.readByte();
                GameScreen.ruleSet.steps[i].hpDeltas[k] = reader.readInt();
                GameScreen.ruleSet.steps[i].mpDeltas[k] = reader.readInt();
            }
            i++;
        }
        j = 0;
        // After all steps comes a list of at most 8 saved unit states: slot, status, hp and mp.
        GameScreen.ruleSet.slotCount = reader.readByte();
        while (remaining - reader.getPosition() > 0 && reader.getPosition() > 0
                && j < GameScreen.ruleSet.slotCount && j < 8) {
            GameScreen.ruleSet.unitSlots[j] = reader.readByte();
            GameScreen.ruleSet.savedStatus[j] = reader.readShort();
            GameScreen.ruleSet.savedHp[j] = reader.readInt();
            GameScreen.ruleSet.savedMp[j] = reader.readInt();
            j++;
        }
        // ready is set only after both lists are filled, so a reader of this flag sees a complete
        // round.
        GameScreen.ruleSet.ready = true;
    }

    protected static final void readPresetIds() {
        // After clearing, only indices 1 and 2 are filled from the record. The index is reset to
        // 0.
        GameScreen.clearPresets(GameScreen.presetIds);
        GameScreen.presetIndex = 0;
        GameScreen.presetIds[1] = reader.readByte();
        GameScreen.presetIds[2] = reader.readByte();
    }

    protected static final void readReserveTeam(int remaining) {
        int i = 0;
        // Entries use the same layout and index rules as readBattleStart, but there is no header
        // and no change of state.
        GameScreen.clearTeam(GameScreen.otherTeam);
        GameScreen.otherTeam.entryCount = reader.readByte();
        while (remaining - reader.getPosition() > 0 && reader.getPosition() > 0 && i < GameScreen.otherTeam.entryCount) {
            int idx = reader.readByte();
            if (idx < 0 || idx >= GameScreen.otherTeam.entries.length) {
                break;
            }
            GameScreen.otherTeam.entries[idx].slot = idx;
            GameScreen.otherTeam.entries[idx].id = reader.readShort();
            reader.readByte();
            GameScreen.otherTeam.entries[idx].type = reader.readByte();
            GameScreen.otherTeam.entries[idx].common = reader.readShort();
            stringLenA = reader.readByte();
            GameScreen.otherTeam.entries[idx].label = reader.readString(stringLenA);
            GameScreen.otherTeam.entries[idx].level = reader.readShort();
            GameScreen.otherTeam.entries[idx].hp = reader.readInt();
            GameScreen.otherTeam.entries[idx].maxHp = reader.readInt();
            GameScreen.otherTeam.entries[idx].mp = reader.readInt();
            GameScreen.otherTeam.entries[idx].maxMp = reader.readInt();
            GameScreen.otherTeam.entries[idx].statusBits = reader.readByte();
            GameScreen.otherTeam.entries[idx].spriteId = reader.readInt();
            GameScreen.otherTeam.entries[idx].spriteSet = reader.readInt();
            GameScreen.otherTeam.entries[idx].iconIndex = reader.readInt();
            GameScreen.otherTeam.entries[idx].skill0 = reader.readByte();
            GameScreen.otherTeam.entries[idx].skill1 = reader.readByte();
            GameScreen.otherTeam.entries[idx].skill2 = reader.readByte();
            GameScreen.otherTeam.entries[idx].skill3 = reader.readByte();
            GameScreen.otherTeam.entries[idx].itemId = reader.readByte();
            GameScreen.otherTeam.entries[idx].exp = reader.readInt();
            i++;
        }
    }

    protected static final void readBattleResults(int remaining) {
        int i = 0;
        // The result type, an id and a count head the record, followed by id/text pairs.
        GameScreen.clearMessageList(GameScreen.messageList);
        GameScreen.messageList.type = reader.readByte();
        GameScreen.messageList.id = reader.readShort();
        GameScreen.messageList.count = reader.readByte();
        while (remaining - reader.getPosition() > 0 && i < GameScreen.messageList.count
                && i < GameScreen.messageList.ids.length) {
            GameScreen.messageList.ids[i] = reader.readByte();
            stringLenA = reader.readByte();
            GameScreen.messageList.texts[i] = reader.readString(stringLenA);
            i++;
        }
        int j = 0;
        GameScreen.messageList.lineCount = reader.readByte();
        // The line array is sized by lineCount, and each line has a short length prefix.
        GameScreen.messageList.lines = new String[GameScreen.messageList.lineCount];
        while (remaining - reader.getPosition() > 0 && j < GameScreen.messageList.lineCount) {
            stringLenD = reader.readShort();
            GameScreen.messageList.lines[j] = reader.readString(stringLenD);
            j++;
        }
        // finished is set on the shared rule set once both lists are read.
        GameScreen.ruleSet.finished = true;
    }

    // Page type 1 holds items, types 2 and 5 hold rows, others only a command
    protected static final void readServerPage(int remaining) {
        // The old page view is cleared before the page code and title are read.
        GameScreen.clearPageView(GameScreen.pageView);
        GameScreen.pageView.code = reader.readShort();
        stringLenA = reader.readByte();
        GameScreen.pageView.title = reader.readString(stringLenA);
        // One byte after the title is skipped.
        reader.readByte();
        GameScreen.pageView.initialIndex = reader.readByte();
        // The help command is one short followed by five ints, the same shape used for every
        // command on this page.
        GameScreen.pageView.helpCommand.id = reader.readShort();
        GameScreen.pageView.helpCommand.min = reader.readInt();
        GameScreen.pageView.helpCommand.max = reader.readInt();
        GameScreen.pageView.helpCommand.value = reader.readInt();
        GameScreen.pageView.helpCommand.width = reader.readInt();
        GameScreen.pageView.helpCommand.height = reader.readInt();
        GameScreen.pageView.panelCount = reader.readByte();
        // A panel count of 0 or below is raised to 1, so at least one panel is always created and
        // attempted.
        if (GameScreen.pageView.panelCount <= 1) {
            GameScreen.pageView.panelCount = 1;
        }
        GameScreen.pageView.panels = GameScreen.pageView.pages = new Panel[GameScreen.pageView.panelCount];
        for (int i = 0; remaining - reader.getPosition() > 0 && reader.getPosition() > 0
                && i < GameScreen.pageView.panelCount; i++) {
            GameScreen.pageView.pages[i] = new Panel();
            // Each panel starts with a skipped byte, then its type, a byte-prefixed title and a
            // colour index.
            reader.readByte();
            GameScreen.pageView.pages[i].type = reader.readByte();
            stringLenA = reader.readByte();
            GameScreen.pageView.pages[i].title = reader.readString(stringLenA);
            GameScreen.pageView.pages[i].colorIndex = reader.readByte();
            if (GameScreen.pageView.pages[i].type == 1) {
                int j = 0;
                GameScreen.pageView.pages[i].count = reader.readShort();
                GameScreen.pageView.pages[i].items = GameScreen.pageView.pages[i].panelItems = new PanelItem[GameScreen.pageView.pages[i].count];
                while (remaining - reader.getPosition() > 0 && reader.getPosition() > 0
                        && j < GameScreen.pageView.pages[i].count) {
                    GameScreen.pageView.pages[i].panelItems[j] = new PanelItem();
                    GameScreen.pageView.pages[i].panelItems[j].type = reader.readByte();
                    GameScreen.pageView.pages[i].panelItems[j].kind = reader.readByte();
                    stringLenD = reader.readShort();
                    GameScreen.pageView.pages[i].panelItems[j].text = reader.readString(stringLenD);
                    int type = GameScreen.pageView.pages[i].panelItems[j].type;
                    // Types 80 and 10..20 carry no icon
                    if (type == 80 || (type >= 10 && type <= 20)) {
                        // These types carry no command fields on the wire, so only their id is
                        // cleared and the reader moves straight on to the next item.
                        GameScreen.pageView.pages[i].panelItems[j].command.id = 0;
                    } else {
                        GameScreen.pageView.pages[i].panelItems[j].command.id = reader.readShort();
                        GameScreen.pageView.pages[i].panelItems[j].command.min = reader.readInt();
                        GameScreen.pageView.pages[i].panelItems[j].command.max = reader.readInt();
                        GameScreen.pageView.pages[i].panelItems[j].command.value = reader.readInt();
                        GameScreen.pageView.pages[i].panelItems[j].command.width = reader.readInt();
                        GameScreen.pageView.pages[i].panelItems[j].command.height = reader.readInt();
                    }
                    j++;
                }
                // Type 1 panels end after their items, with no tab command.
                continue;
            }
            if (GameScreen.pageView.pages[i].type == 2 || GameScreen.pageView.pages[i].type == 5) {
                int j = 0;
                GameScreen.pageView.pages[i].count = reader.readShort();
                // A row count of 0 or below is raised to 1, so one row is always attempted.
                if (GameScreen.pageView.pages[i].count <= 0) {
                    GameScreen.pageView.pages[i].count = 1;
                }
                GameScreen.pageView.pages[i].rows = new Row[GameScreen.pageView.pages[i].count];
                while (remaining - reader.getPosition() > 0 && reader.getPosition() > 0
                        && j < GameScreen.pageView.pages[i].count) {
                    int k = 0;
                    int m = 0;
                    GameScreen.pageView.pages[i].rows[j] = new Row();
                    GameScreen.pageView.pages[i].rows[j].cellCount = reader.readByte();
                    int count = GameScreen.pageView.pages[i].rows[j].cellCount;
                    // A cell count of 0 or 1 still allocates and reads one cell, so a row always
                    // consumes at least one cell from the stream.
                    if (count <= 1) {
                        count = 1;
                    }
                    GameScreen.pageView.pages[i].rows[j].cells = new RowCell[count];
                    while (remaining - reader.getPosition() > 0 && reader.getPosition() > 0
                            && k < count) {
                        GameScreen.pageView.pages[i].rows[j].cells[k] = new RowCell();
                        GameScreen.pageView.pages[i].rows[j].cells[k].type = reader.readByte();
                        GameScreen.pageView.pages[i].rows[j].cells[k].kind = reader.readByte();
                        stringLenD = reader.readShort();
                        GameScreen.pageView.pages[i].rows[j].cells[k].text = reader.readString(stringLenD);
                        k++;
                    }
                    new StringBuffer(" counter=").append(i).append(" rowCount=").append(j).toString();
                    // After the cells, each row carries its own list of menu slots, each a
                    // byte-prefixed label and a full action.
                    GameScreen.pageView.pages[i].rows[j].menuCount = reader.readByte();
                    int slotCount = GameScreen.pageView.pages[i].rows[j].menuCount;
                    GameScreen.pageView.pages[i].rows[j].menuItems = GameScreen.pageView.pages[i].rows[j].slots = new MessageSlot[slotCount];
                    while (remaining - reader.getPosition() > 0 && reader.getPosition() > 0
                            && m < slotCount) {
                        GameScreen.pageView.pages[i].rows[j].slots[m] = new MessageSlot();
                        stringLenA = reader.readByte();
                        GameScreen.pageView.pages[i].rows[j].slots[m].label = reader.readString(stringLenA);
                        GameScreen.pageView.pages[i].rows[j].slots[m].action.id = reader.readShort();
                        GameScreen.pageView.pages[i].rows[j].slots[m].action.y = reader.readInt();
                        GameScreen.pageView.pages[i].rows[j].slots[m].action.width = reader.readInt();
                        GameScreen.pageView.pages[i].rows[j].slots[m].action.height = reader.readInt();
                        GameScreen.pageView.pages[i].rows[j].slots[m].action.rowCount = reader.readInt();
                        GameScreen.pageView.pages[i].rows[j].slots[m].action.colCount = reader.readInt();
                        m++;
                    }
                    // Type 5 rows add two ints, a byte-prefixed label, a byte-prefixed tooltip and
                    // three colour bytes combined in red, green, blue order.
                    if (GameScreen.pageView.pages[i].type == 5) {
                        GameScreen.pageView.pages[i].rows[j].code = reader.readInt();
                        GameScreen.pageView.pages[i].rows[j].code2 = reader.readInt();
                        stringLenA = reader.readByte();
                        GameScreen.pageView.pages[i].rows[j].label = reader.readString(stringLenA);
                        stringLenB = reader.readByte();
                        GameScreen.pageView.pages[i].rows[j].tooltip = reader.readString(stringLenB);
                        int red = reader.readByte();
                        int green = reader.readByte();
                        int blue = reader.readByte();
                        GameScreen.pageView.pages[i].rows[j].color = GameScreen.toColor(red, green, blue);
                    }
                    j++;
                }
            } else {
                // Panels of any type other than 1, 2 or 5 hold only a tab command.
                GameScreen.pageView.pages[i].tabCommand.id = reader.readShort();
                GameScreen.pageView.pages[i].tabCommand.min = reader.readInt();
                GameScreen.pageView.pages[i].tabCommand.max = reader.readInt();
                GameScreen.pageView.pages[i].tabCommand.value = reader.readInt();
                GameScreen.pageView.pages[i].tabCommand.width = reader.readInt();
                GameScreen.pageView.pages[i].tabCommand.height = reader.readInt();
            }
        }
        // The current state is saved in pageView.mode before switching to 15, so it is known which
        // screen opened the page.
        GameScreen.pageView.mode = GameScreen.getState();
        GameScreen.setState(15);
    }

    protected static final void readDownloadList(int remaining) {
        int i = 0;
        stringLenA = reader.readByte();
        String heading = reader.readString(stringLenA);
        GameScreen.downloadList.heading = heading;
        stringLenB = reader.readByte();
        String message = reader.readString(stringLenB);
        GameScreen.downloadList.message = message;
        GameScreen.downloadList.badgeId = reader.readInt();
        GameScreen.downloadList.fileCount = reader.readShort();
        // The file array is sized by the announced count, and each name has a byte prefix.
        GameScreen.downloadList.files = new String[GameScreen.downloadList.fileCount];
        while (remaining - reader.getPosition() > 0 && i < GameScreen.downloadList.fileCount) {
            stringLenC = reader.readByte();
            GameScreen.downloadList.files[i] = reader.readString(stringLenC);
            i++;
        }
        // When already in state 17, downloads begin at once. Otherwise the current state is saved
        // as the return state and 17 is entered.
        if (GameScreen.getState() == 17) {
            GameScreen.beginDownloads();
        } else {
            GameScreen.downloadList.returnState = GameScreen.getState();
            GameScreen.setState(17);
        }
    }

    protected static final void readServerCommand() {
        stringLenA = reader.readByte();
        String userName = reader.readString(stringLenA);
        GameScreen.profileIcon.id = reader.readShort();
        GameScreen.profileIcon.y = reader.readInt();
        GameScreen.profileIcon.width = reader.readInt();
        GameScreen.profileIcon.height = reader.readInt();
        GameScreen.profileIcon.rowCount = reader.readInt();
        GameScreen.profileIcon.colCount = reader.readInt();
        // The icon is applied only when downloadFileExists returns false for the received name.
        if (!GameScreen.downloadFileExists(userName, 0, "")) {
            GameScreen.applyIcon(GameScreen.profileIcon, false);
        }
    }

    protected static final void readMapPackList(int remaining) {
        int i = 0;
        // The download state is reset before the pack list is read.
        GameScreen.resetDownload();
        stringLenA = reader.readByte();
        String title = reader.readString(stringLenA);
        GameScreen.mapPackList.title = title;
        stringLenB = reader.readByte();
        String subtitle = reader.readString(stringLenB);
        GameScreen.mapPackList.subtitle = subtitle;
        GameScreen.mapPackList.slotCount = reader.readByte();
        // items and entries share one array sized by slotCount, and parsing fills it until the
        // record ends.
        GameScreen.mapPackList.items = GameScreen.mapPackList.entries = new MapPack[GameScreen.mapPackList.slotCount];
        while (remaining - reader.getPosition() > 0 && reader.getPosition() > 0
                && i < GameScreen.mapPackList.slotCount) {
            GameScreen.mapPackList.entries[i] = new MapPack();
            GameScreen.mapPackList.entries[i].resourceId = reader.readShort();
            stringLenA = reader.readByte();
            GameScreen.mapPackList.entries[i].label = reader.readString(stringLenA);
            i++;
        }
        // State 16 is always entered, even when no pack was parsed.
        GameScreen.setState(16);
    }

    protected static final void readAttributePage() {
        // The old page is released before a new AttributePage replaces it.
        GameScreen.releaseArmingPage(GameScreen.armingPage);
        GameScreen.armingPage = null;
        GameScreen.armingPage = new AttributePage();
        if (GameScreen.armingPage != null) {
            GameScreen.armingPage.id = reader.readInt();
            stringLenA = reader.readByte();
            String name = reader.readString(stringLenA);
            GameScreen.armingPage.name = name;
            GameScreen.armingPage.level = reader.readShort();
            // One byte between level and type is skipped.
            reader.readByte();
            GameScreen.armingPage.type = reader.readByte();
            GameScreen.armingPage.freePoints = reader.readInt();
            GameScreen.armingPage.strength = reader.readShort();
            GameScreen.armingPage.agility = reader.readShort();
            GameScreen.armingPage.stamina = reader.readShort();
            GameScreen.armingPage.intellect = reader.readShort();
            GameScreen.armingPage.spirit = reader.readShort();
            stringLenB = reader.readByte();
            String description = reader.readString(stringLenB);
            GameScreen.armingPage.description = description;
            GameScreen.armingPage.buyPrice = reader.readInt();
            GameScreen.armingPage.sellPrice = reader.readInt();
            GameScreen.armingPage.durability = reader.readInt();
            GameScreen.armingPage.requiredLevel = reader.readShort();
            GameScreen.armingPage.slot = reader.readShort();
            GameScreen.armingPage.quality = reader.readShort();
            GameScreen.armingPage.action.id = reader.readShort();
            GameScreen.armingPage.action.y = reader.readInt();
            GameScreen.armingPage.action.width = reader.readInt();
            GameScreen.armingPage.action.height = reader.readInt();
            GameScreen.armingPage.action.rowCount = reader.readInt();
            GameScreen.armingPage.action.colCount = reader.readInt();
            // The page is shown and state 12 entered only after every field has been read.
            GameScreen.showArmingPage();
            GameScreen.setState(12);
        }
    }

    // Reads up to 50 items; flagged items are indexed by their slot
    protected static final void readEquipment(int remaining) {
        int i = 0;
        // An existing equipment page is released before the new one is built.
        if (GameScreen.equipMenu != null) {
            GameScreen.releaseArmingSetPage();
        }
        GameScreen.equipMenu = new EquipmentPage();
        if (GameScreen.equipMenu != null) {
            stringLenA = reader.readByte();
            GameScreen.equipMenu.title = reader.readString(stringLenA);
            GameScreen.equipMenu.id = reader.readShort();
            GameScreen.equipMenu.type = reader.readByte();
            GameScreen.equipMenu.firstStat = reader.readShort();
            GameScreen.equipMenu.agility = reader.readShort();
            GameScreen.equipMenu.stamina = reader.readShort();
            GameScreen.equipMenu.intellect = reader.readShort();
            GameScreen.equipMenu.spirit = reader.readShort();
            GameScreen.equipMenu.luck = reader.readShort();
            GameScreen.equipMenu.action.id = reader.readShort();
            GameScreen.equipMenu.action.y = reader.readInt();
            GameScreen.equipMenu.action.width = reader.readInt();
            GameScreen.equipMenu.action.height = reader.readInt();
            GameScreen.equipMenu.action.rowCount = reader.readInt();
            GameScreen.equipMenu.action.colCount = reader.readInt();
            while (remaining - reader.getPosition() > 0 && i < 50) {
                // Each item opens with a boolean that decides whether it is indexed by its slot
                // below.
                boolean hasFlag = reader.readBoolean();
                GameScreen.equipMenu.units[i].iconId = reader.readInt();
                stringLenA = reader.readByte();
                GameScreen.equipMenu.units[i].name = reader.readString(stringLenA);
                GameScreen.equipMenu.units[i].slot = reader.readByte();
                GameScreen.equipMenu.units[i].value = reader.readInt();
                GameScreen.equipMenu.units[i].level = reader.readByte();
                GameScreen.equipMenu.units[i].quantity = reader.readByte();
                stringLenB = reader.readByte();
                GameScreen.equipMenu.units[i].description = reader.readString(stringLenB);
                stringLenD = reader.readShort();
                GameScreen.equipMenu.units[i].note = reader.readString(stringLenD);
                GameScreen.equipMenu.units[i].flags = reader.readByte();
                int itemSlot = GameScreen.equipMenu.units[i].slot;
                // The index is stored one-based so that 0 can mean no item: item i 2 with slot 4
                // sets slotIndex[4] to 3. Slots outside the array are not indexed.
                if (hasFlag && itemSlot >= 0 && itemSlot < GameScreen.equipMenu.slotIndex.length) {
                    GameScreen.equipMenu.slotIndex[itemSlot] = i + 1;
                }
                new StringBuffer(" unpack_ARMING_SET_PAGE.i=").append(i + 1).toString();
                i++;
            }
            // After showing the page and entering state 13, screenDrawn is cleared.
            GameScreen.showArmingSetPage();
            GameScreen.setState(13);
            GameScreen.screenDrawn = false;
        }
    }

    protected static final void readCharacterInfo(int remaining) {
        int i = 0;
        // An existing character page is released before a new one is built.
        if (GameScreen.characterInfo != null) {
            GameScreen.releaseSystemConfig();
        }
        GameScreen.characterInfo = new CharacterPage();
        if (GameScreen.characterInfo != null) {
            stringLenA = reader.readByte();
            GameScreen.characterInfo.name = reader.readString(stringLenA);
            GameScreen.characterInfo.animationId = reader.readInt();
            GameScreen.characterInfo.mana = reader.readInt();
            GameScreen.characterInfo.experience = reader.readInt();
            stringLenB = reader.readByte();
            GameScreen.characterInfo.title = reader.readString(stringLenB);
            GameScreen.characterInfo.level = reader.readByte();
            GameScreen.characterInfo.rank = reader.readShort();
            GameScreen.characterInfo.type = reader.readByte();
            stringLenC = reader.readByte();
            GameScreen.characterInfo.guildName = reader.readString(stringLenC);
            GameScreen.characterInfo.job = reader.readByte();
            GameScreen.characterInfo.strength = reader.readShort();
            GameScreen.characterInfo.agility = reader.readShort();
            GameScreen.characterInfo.stamina = reader.readShort();
            GameScreen.characterInfo.intellect = reader.readShort();
            GameScreen.characterInfo.points = reader.readByte();
            // The colour bytes arrive before the action and skill count but are combined only
            // after them.
            int red = reader.readByte();
            int green = reader.readByte();
            int blue = reader.readByte();
            GameScreen.characterInfo.action.id = reader.readShort();
            GameScreen.characterInfo.action.y = reader.readInt();
            GameScreen.characterInfo.action.width = reader.readInt();
            GameScreen.characterInfo.action.height = reader.readInt();
            GameScreen.characterInfo.action.rowCount = reader.readInt();
            GameScreen.characterInfo.action.colCount = reader.readInt();
            GameScreen.characterInfo.skillCount = reader.readByte();
            GameScreen.characterInfo.shade = GameScreen.toColor(red, green, blue);
            // Unparsed skill entries stay null, whereas the item array below is fully filled with
            // empty LabelSlots before parsing.
            GameScreen.characterInfo.skills = new TextSlot[GameScreen.characterInfo.skillCount];
            while (remaining - reader.getPosition() > 0 && i < GameScreen.characterInfo.skillCount) {
                GameScreen.characterInfo.skills[i] = new TextSlot();
                stringLenA = reader.readByte();
                GameScreen.characterInfo.skills[i].text = reader.readString(stringLenA);
                GameScreen.characterInfo.skills[i].action.id = reader.readShort();
                GameScreen.characterInfo.skills[i].action.y = reader.readInt();
                GameScreen.characterInfo.skills[i].action.width = reader.readInt();
                GameScreen.characterInfo.skills[i].action.height = reader.readInt();
                GameScreen.characterInfo.skills[i].action.rowCount = reader.readInt();
                GameScreen.characterInfo.skills[i].action.colCount = reader.readInt();
                i++;
            }
            GameScreen.characterInfo.itemCount = reader.readByte();
            // The item array is pre-filled, so every entry up to itemCount is non-null even when
            // the record ends early.
            GameScreen.characterInfo.items = new LabelSlot[GameScreen.characterInfo.itemCount];
            for (int j = 0; j < GameScreen.characterInfo.itemCount; j++) {
                GameScreen.characterInfo.items[j] = new LabelSlot();
            }
            for (int k = 0; remaining - reader.getPosition() > 0 && k < GameScreen.characterInfo.itemCount; k++) {
                stringLenA = reader.readByte();
                GameScreen.characterInfo.items[k].title = reader.readString(stringLenA);
                GameScreen.characterInfo.items[k].code = reader.readByte();
                stringLenB = reader.readByte();
                GameScreen.characterInfo.items[k].subtitle = reader.readString(stringLenB);
                GameScreen.characterInfo.items[k].action.id = reader.readShort();
                GameScreen.characterInfo.items[k].action.y = reader.readInt();
                GameScreen.characterInfo.items[k].action.width = reader.readInt();
                GameScreen.characterInfo.items[k].action.height = reader.readInt();
                GameScreen.characterInfo.items[k].action.rowCount = reader.readInt();
                GameScreen.characterInfo.items[k].action.colCount = reader.readInt();
            }
            GameScreen.showSystemConfig();
            GameScreen.refreshSystemConfig();
            // State 14 is entered and screenDrawn cleared only after the skills and items are
            // read.
            GameScreen.setState(14);
            GameScreen.screenDrawn = false;
        }
    }

    // Coordinates are shifted by 120 after reading
    protected static final void readWorldMap(int remaining) {
        // The world map is replaced on every record, and its header gives the faction, id,
        // caption, backdrop mode and the line and node counts.
        GameScreen.worldMap = new WorldMap();
        if (GameScreen.worldMap != null) {
            GameScreen.worldMap.faction = reader.readByte();
            GameScreen.worldMap.id = reader.readInt();
            stringLenA = reader.readByte();
            GameScreen.worldMap.caption = reader.readString(stringLenA);
            GameScreen.worldMap.backdropMode = reader.readShort();
            GameScreen.worldMap.lineCount = reader.readShort();
            GameScreen.worldMap.nodeCount = reader.readShort();
        }
        // Up to 50 lines are read, bounded by the record end and lineCount.
        for (int i = 0; remaining - reader.getPosition() > 0 && i < 50 && i < GameScreen.worldMap.lineCount; i++) {
            GameScreen.worldMap.lines[i].x = reader.readShort();
            GameScreen.worldMap.lines[i].y = reader.readShort();
            GameScreen.worldMap.lines[i].drift = reader.readShort();
            GameScreen.worldMap.lines[i].y2 = reader.readShort();
            // All four line values, drift included, are shifted by 120: a received x of -30
            // becomes 90.
            GameScreen.worldMap.lines[i].x += 120;
            GameScreen.worldMap.lines[i].y += 120;
            GameScreen.worldMap.lines[i].drift += 120;
            GameScreen.worldMap.lines[i].y2 += 120;
        }
        // Nodes are bounded the same way as lines, and only their x and y are shifted afterwards.
        for (int i = 0; remaining - reader.getPosition() > 0 && i < 50 && i < GameScreen.worldMap.nodeCount; i++) {
            GameScreen.worldMap.markers[i].id = reader.readShort();
            GameScreen.worldMap.markers[i].x = reader.readShort();
            GameScreen.worldMap.markers[i].y = reader.readShort();
            GameScreen.worldMap.markers[i].state = reader.readByte();
            stringLenA = reader.readByte();
            GameScreen.worldMap.markers[i].label = reader.readString(stringLenA);
            stringLenB = reader.readByte();
            GameScreen.worldMap.markers[i].description = reader.readString(stringLenB);
            GameScreen.worldMap.markers[i].x += 120;
            GameScreen.worldMap.markers[i].y += 120;
        }
        // State 20 is entered and screenDrawn cleared even if no line or node was parsed.
        GameScreen.setState(20);
        GameScreen.screenDrawn = false;
    }

    protected static final void readRefreshState() {
        // The player view is reset and the status refreshed. In state 7 the sub-state also returns
        // to 0.
        GameScreen.resetPlayerView();
        GameScreen.refreshStatus();
        if (GameScreen.getState() == 7) {
            GameScreen.setSubState(0);
        }
    }

    // Only handled in states 21 and 15
    protected static final void readChatTarget() {
        // In any other state nothing at all is read from the stream.
        if (GameScreen.getState() == 21 || GameScreen.getState() == 15) {
            GameScreen.secondaryText = null;
            // The option count and value go into the shared transition, and the byte-prefixed text
            // replaces secondaryText.
            GameScreen.transition.optionCount = reader.readByte();
            GameScreen.transition.value = reader.readInt();
            stringLenA = reader.readByte();
            GameScreen.secondaryText = reader.readString(stringLenA);
            GameScreen.screenDrawn = false;
            GameScreen.setState(21);
        }
    }
}
