package unnamed;

public final class ClientProtocolHandler extends GameScreen {
    private static int stringRefA = 0;
    private static int stringRefB = 0;
    private static int stringRefC = 0;
    private static int stringRefD = 0;
    protected static DataStream reader = new DataStream();

    // Reads the group list; without groups the state switches to 2, else the first group is selected
    protected static final void readPathList(int remaining) {
        GameScreen.unloadLevel();
        GameScreen.resetSafely(GameScreen.playerMover);
        GameScreen.resetMenuItems();
        GameScreen.resetSafely(GameScreen.groupSlot);
        GameScreen.groupSlot = null;
        GameScreen.groupSlot = new GroupSlot();
        int groupId = reader.readInt();
        ServiceLocator.getPrimaryListener().setGroupId(groupId);
        int groupCount = reader.readByte();
        int i = 0;
        while (remaining - reader.getPosition() > 0 && i < GameScreen.groupSlot.entries.length) {
            GameScreen.groupSlot.entries[i].itemId = reader.readByte();
            stringRefA = reader.readByte();
            GameScreen.groupSlot.entries[i].label = reader.readString(stringRefA);
            reader.readByte();
            reader.readByte();
            stringRefB = reader.readByte();
            GameScreen.groupSlot.entries[i].name = reader.readString(stringRefB);
            int r = reader.readByte();
            int g = reader.readByte();
            int b = reader.readByte();
            stringRefC = reader.readByte();
            reader.readString(stringRefC);
            GameScreen.groupSlot.entries[i].color = GameScreen.colorFromRgb(r, g, b);
            i++;
        }
        GameScreen.groupSlot.count = i;
        GameScreen.groupSlot.firstVisible = 0;
        GameScreen.groupSlot.cursorSlide = 70;
        if (groupCount == 0) {
            GameScreen.setEngineState(2);
        } else {
            ServiceLocator.getPrimaryListener().setGroupName(GameScreen.groupSlot.entries[0].name);
        }
    }

    // Reads up to 3 entries; state 4 if any were read, else state 3
    protected static final void readAlarmList(int remaining) {
        int i = 0;
        GameScreen.resetSafely(GameScreen.sceneSlot);
        GameScreen.sceneSlot = null;
        GameScreen.sceneSlot = new SceneSlot();
        stringRefD = reader.readShort();
        String alarmTitle = reader.readString(stringRefD);
        int entryCount = reader.readByte();
        stringRefA = reader.readByte();
        reader.readString(stringRefA);
        ServiceLocator.getPrimaryListener().setTitle(alarmTitle);
        while (remaining - reader.getPosition() > 0 && reader.getPosition() > 0 && i < entryCount && i < 3) {
            GameScreen.sceneSlot.entries[i].id = reader.readInt();
            stringRefA = reader.readByte();
            GameScreen.sceneSlot.entries[i].name = reader.readString(stringRefA);
            GameScreen.sceneSlot.entries[i].level = reader.readShort();
            stringRefB = reader.readByte();
            GameScreen.sceneSlot.entries[i].info = reader.readString(stringRefB);
            GameScreen.sceneSlot.entries[i].appearance = reader.readInt();
            GameScreen.sceneSlot.entries[i].equipment = reader.readInt();
            GameScreen.sceneSlot.entries[i].type = reader.readByte();
            stringRefC = reader.readByte();
            GameScreen.sceneSlot.entries[i].location = reader.readString(stringRefC);
            i++;
        }
        GameScreen.sceneSlot.index = 0;
        GameScreen.playerMover.actor.level = 0;
        GameScreen.connectionState = 0;
        if (i > 0) {
            GameScreen.setEngineState(4);
        } else {
            GameScreen.setEngineState(3);
        }
    }

    // Saves the account and keeps the last 3 logins in ACCOUNT_n / PASSWORD_n
    protected static final void startTimer() {
        stringRefA = reader.readByte();
        String account = reader.readString(stringRefA);
        stringRefB = reader.readByte();
        String password = reader.readString(stringRefB);
        new StringBuffer("ACCOUNT = ").append(account).toString();
        new StringBuffer("PASSWORD = ").append(password).toString();
        ServiceLocator.getProfileSettings().putString("ACCOUNT", account);
        ServiceLocator.getProfileSettings().putString("PASSWORD", password);
        String[] accounts = new String[3];
        String[] passwords = new String[3];
        for (int i = 0; i < 3; i++) {
            accounts[i] = ServiceLocator.getProfileSettings().getString("ACCOUNT_" + i);
            passwords[i] = ServiceLocator.getProfileSettings().getString("PASSWORD_" + i);
            new StringBuffer("...  acc[").append(i).append("]=").append(accounts[i]).toString();
            new StringBuffer("... pass[").append(i).append("]=").append(passwords[i]).toString();
        }
        if (account.equals(accounts[0]) && password.equals(passwords[0])) {
            // Already have current account in slot 0
        } else {
            // Shift slots back, put current account in slot 0
            for (int i = 1; i < 3; i++) {
                ServiceLocator.getProfileSettings().putString("ACCOUNT_" + i, accounts[i - 1]);
                ServiceLocator.getProfileSettings().putString("PASSWORD_" + i, passwords[i - 1]);
            }
            ServiceLocator.getProfileSettings().putString("ACCOUNT_0", account);
            ServiceLocator.getProfileSettings().putString("PASSWORD_0", password);
        }
    }

    protected static final void readSessionInfo() {
        GameScreen.connectionState = reader.readByte();
        GameScreen.requestBounds.y = reader.readInt();
    }

    protected static final void skipPacket() {
    }

    // Fills the message box; its height follows the wrapped text
    protected static final void readSystemState() {
        GameScreen.textState.counter = 0;
        GameScreen.startEngineTimer();
        GameScreen.dialog.imageId = 0;
        GameScreen.dialog.closeAction = reader.readShort();
        GameScreen.dialog.type = reader.readByte();
        stringRefD = reader.readShort();
        String displayName = reader.readString(stringRefD);
        GameScreen.dialog.text = displayName;
        stringRefA = reader.readByte();
        String status = reader.readString(stringRefA);
        GameScreen.dialog.firstButton = status;
        GameScreen.dialog.confirmAction.x = reader.readShort();
        GameScreen.dialog.confirmAction.y = reader.readInt();
        GameScreen.dialog.confirmAction.width = reader.readInt();
        GameScreen.dialog.confirmAction.height = reader.readInt();
        GameScreen.dialog.confirmAction.rowCount = reader.readInt();
        GameScreen.dialog.confirmAction.colCount = reader.readInt();
        stringRefB = reader.readByte();
        String extra = reader.readString(stringRefB);
        GameScreen.dialog.secondButton = extra;
        GameScreen.dialog.cancelAction.x = reader.readShort();
        GameScreen.dialog.cancelAction.y = reader.readInt();
        GameScreen.dialog.cancelAction.width = reader.readInt();
        GameScreen.dialog.cancelAction.height = reader.readInt();
        GameScreen.dialog.cancelAction.rowCount = reader.readInt();
        GameScreen.dialog.cancelAction.colCount = reader.readInt();
        GameScreen.dialog.imageId = reader.readInt();
        GameScreen.dialog.height = GameScreen.stringWidthAt(GameScreen.dialog.text, 0, 170) * (GameScreen.getFontHeight() + 1) + 57;
        GameScreen.dialog.scroll = 0;
        GameScreen.dialog.animTick = 0;
        GameScreen.dialog.selection = 0;
        GameScreen.dialog.openedAt = (int) System.currentTimeMillis();
        if (GameScreen.dialog.imageId > 0) {
            GameScreen.dialog.height += 60;
        }
    }

    // Reads up to 20 menu items; a position of 0,0 falls back to a default place
    protected static final void readZoneList(int remaining) {
        GameScreen.textState.counter = 0;
        GameScreen.popupMenu.items = null;
        GameScreen.popupMenu.x = reader.readShort();
        GameScreen.popupMenu.y = reader.readShort();
        GameScreen.popupMenu.count = reader.readByte();
        GameScreen.popupMenu.items = MessageSlot.createArray(GameScreen.popupMenu.count);
        int i = 0;
        while (remaining - reader.getPosition() > 0 && i < GameScreen.popupMenu.count && i < 20) {
            stringRefA = reader.readByte();
            GameScreen.popupMenu.items[i].label = reader.readString(stringRefA);
            GameScreen.popupMenu.items[i].bounds.x = reader.readShort();
            GameScreen.popupMenu.items[i].bounds.y = reader.readInt();
            GameScreen.popupMenu.items[i].bounds.width = reader.readInt();
            GameScreen.popupMenu.items[i].bounds.height = reader.readInt();
            GameScreen.popupMenu.items[i].bounds.rowCount = reader.readInt();
            GameScreen.popupMenu.items[i].bounds.colCount = reader.readInt();
            i++;
        }
        if (GameScreen.popupMenu.count < i) {
            GameScreen.popupMenu.count = i;
        }
        GameScreen.popupMenu.mode = 1;
        if (GameScreen.popupMenu.x == 0 && GameScreen.popupMenu.y == 0) {
            GameScreen.popupMenu.x = 85;
            GameScreen.popupMenu.y = GameScreen.halfWidth - 50;
        }
        GameScreen.popupMenu.selected = 0;
        GameScreen.popupMenu.scroll = 0;
    }

    protected static final void readAreaSettings() {
        GameScreen.textState.counter = 0;
        GameScreen.startEngineTimer();
        GameScreen.heaterInfo = new HeaterInfo();
        GameScreen.heaterInfo.mode = reader.readByte();
        GameScreen.heaterInfo.level = reader.readByte();
        GameScreen.heaterInfo.current = reader.readShort();
        GameScreen.heaterInfo.target = reader.readShort();
        GameScreen.heaterInfo.minimum = reader.readShort();
        GameScreen.heaterInfo.maximum = reader.readShort();
        GameScreen.heaterInfo.step = reader.readShort();
        GameScreen.heaterInfo.offset = reader.readShort();
        stringRefA = reader.readByte();
        String ook = reader.readString(stringRefA);
        GameScreen.heaterInfo.label = ook;
        stringRefB = reader.readByte();
        String areaTitle = reader.readString(stringRefB);
        GameScreen.dialog.firstButton = areaTitle;
        GameScreen.dialog.confirmAction.x = reader.readShort();
        if (GameScreen.getEngineState() != 7) {
            GameScreen.dialog.height = 140;
            GameScreen.dialog.scroll = 0;
            GameScreen.dialog.animTick = 0;
            GameScreen.dialog.selection = 0;
            GameScreen.dialog.openedAt = (int) System.currentTimeMillis();
            GameScreen.dialog.type = 17;
        }
        if (GameScreen.phase == 2) {
            GameScreen.resetScreenMenu();
        }
    }

    protected static final void readModeFlag() {
        GameScreen.pageView.subMode = 0;
        GameScreen.pageView.closeFlag = 0;
        GameScreen.pageView.subMode = reader.readByte();
        GameScreen.pageView.closeFlag = reader.readByte();
        if (GameScreen.pageView.closeFlag == 1) {
            GameScreen.setEngineState(7);
        }
    }

    protected static final void skipReserved() {
    }

    protected static final void readDeviceState(int remaining) {
        GameScreen.viewState.count = 0;
        GameScreen.resetAll(GameScreen.viewState.entries);
        GameScreen.viewState.total = reader.readByte();
        reader.readByte();
        while (remaining - reader.getPosition() > 0 && reader.getPosition() > 0
                && GameScreen.viewState.count < GameScreen.viewState.entries.length) {
            GameScreen.viewState.entries[GameScreen.viewState.count].id = reader.readShort();
            GameScreen.viewState.entries[GameScreen.viewState.count].value = reader.readInt();
            stringRefA = reader.readByte();
            GameScreen.viewState.entries[GameScreen.viewState.count].name = reader.readString(stringRefA);
            stringRefB = reader.readByte();
            GameScreen.viewState.entries[GameScreen.viewState.count].description = reader.readString(stringRefB);
            stringRefC = reader.readByte();
            GameScreen.viewState.entries[GameScreen.viewState.count].detail = reader.readString(stringRefC);
            GameScreen.viewState.entries[GameScreen.viewState.count].type = reader.readByte();
            GameScreen.viewState.entries[GameScreen.viewState.count].amount = reader.readInt();
            stringRefC = reader.readByte();
            GameScreen.viewState.entries[GameScreen.viewState.count].note = reader.readString(stringRefC);
            GameScreen.viewState.count++;
        }
        GameScreen.layoutState.dirty = true;
        if (GameScreen.viewState.scroll != 0) {
            GameScreen.viewState.scroll = 0;
        }
    }

    protected static final void readCameraList(int remaining) {
        int i = 0;
        GameScreen.resetAll(GameScreen.primaryPanel.items);
        while (remaining - reader.getPosition() > 0 && i < 50) {
            GameScreen.primaryPanel.items[i].index = reader.readShort();
            stringRefA = reader.readByte();
            GameScreen.primaryPanel.items[i].label = reader.readString(stringRefA);
            GameScreen.primaryPanel.items[i].count = reader.readShort();
            GameScreen.primaryPanel.items[i].kind = reader.readByte();
            GameScreen.primaryPanel.items[i].bounds.x = reader.readShort();
            GameScreen.primaryPanel.items[i].bounds.y = reader.readInt();
            GameScreen.primaryPanel.items[i].bounds.width = reader.readInt();
            GameScreen.primaryPanel.items[i].bounds.height = reader.readInt();
            GameScreen.primaryPanel.items[i].bounds.rowCount = reader.readInt();
            GameScreen.primaryPanel.items[i].bounds.colCount = reader.readInt();
            i++;
        }
        GameScreen.primaryPanel.itemCount = i;
        GameScreen.primaryPanel.scroll = 0;
        GameScreen.primaryPanel.level = 1;
        GameScreen.layoutItems();
    }

    protected static final void readSensorList(int remaining) {
        int i = 0;
        GameScreen.resetAll(GameScreen.secondaryPanel.items);
        while (remaining - reader.getPosition() > 0 && i < GameScreen.secondaryPanel.items.length) {
            GameScreen.secondaryPanel.items[i].index = reader.readShort();
            stringRefA = reader.readByte();
            GameScreen.secondaryPanel.items[i].label = reader.readString(stringRefA);
            GameScreen.secondaryPanel.items[i].count = reader.readByte();
            GameScreen.secondaryPanel.items[i].bounds.x = reader.readShort();
            GameScreen.secondaryPanel.items[i].bounds.y = reader.readInt();
            GameScreen.secondaryPanel.items[i].bounds.width = reader.readInt();
            GameScreen.secondaryPanel.items[i].bounds.height = reader.readInt();
            GameScreen.secondaryPanel.items[i].bounds.rowCount = reader.readInt();
            GameScreen.secondaryPanel.items[i].bounds.colCount = reader.readInt();
            i++;
        }
    }

    protected static final void skipPacketX() {
    }

    protected static final void skipPacketY() {
    }

    protected static final void skipPacketZ() {
    }

    protected static final void readTimerValue() {
        stringRefA = reader.readByte();
        GameScreen.statusText = reader.readString(stringRefA);
    }

    protected static final void readBaseInfo() {
        GameScreen.startMapTimer();
        GameScreen.screenMode = reader.readByte();
        GameScreen.respawnId = reader.readInt();
        GameScreen.baseX = reader.readShort();
        GameScreen.baseY = reader.readShort();
        if (GameScreen.getEngineState() == 7) {
            GameScreen.handleMapInput(false);
        }
    }

    // Reads the panel and up to 8 items; positions snap to a 24-pixel grid
    protected static final void readPanelLayout(int remaining) {
        int i;
        if (GameScreen.getEngineState() == 5) {
            if (GameScreen.portalClosed) {
                GameScreen.resetLevel();
            } else {
                GameScreen.unloadLevel();
            }
        } else if (GameScreen.getEngineState() == 6) {
            GameScreen.unloadLevel();
        }
        GameScreen.resetSafely(GameScreen.scene);
        GameScreen.scene.mapId = reader.readInt();
        GameScreen.scene.trimBottom = reader.readBoolean();
        GameScreen.scene.minCol = reader.readByte();
        GameScreen.scene.minRow = reader.readByte();
        GameScreen.scene.maxCol = reader.readByte();
        GameScreen.scene.maxRow = reader.readByte();
        stringRefA = reader.readByte();
        String panelLabel = reader.readString(stringRefA);
        GameScreen.scene.title = panelLabel;
        reader.readByte();
        GameScreen.scene.spawnX = reader.readShort();
        GameScreen.scene.spawnY = reader.readShort();
        GameScreen.scene.portalCount = reader.readByte();
        if (GameScreen.scene.maxCol != 0 && GameScreen.scene.maxRow != 0) {
            GameScreen.scene.hasBounds = true;
        }
        GameScreen.scene.portals = new ScheduleItem[GameScreen.scene.portalCount];
        for (i = 0; remaining - reader.getPosition() > 0 && reader.getPosition() > 0
                && i < GameScreen.scene.portalCount && i < 8; i++) {
            GameScreen.scene.portals[i] = new ScheduleItem();
            GameScreen.scene.portals[i].imageId = reader.readShort();
            GameScreen.scene.portals[i].closed = reader.readBoolean();
            stringRefA = reader.readByte();
            GameScreen.scene.portals[i].label = reader.readString(stringRefA);
            reader.readByte();
            stringRefD = reader.readShort();
            GameScreen.scene.portals[i].text = reader.readString(stringRefD);
            GameScreen.scene.portals[i].x = reader.readShort();
            GameScreen.scene.portals[i].y = reader.readShort();
            GameScreen.scene.portals[i].targetMap = reader.readInt();
            GameScreen.scene.portals[i].minLevel = reader.readShort();
            GameScreen.scene.portals[i].x = (GameScreen.scene.portals[i].x / 24) * 24;
            GameScreen.scene.portals[i].y = (GameScreen.scene.portals[i].y / 24) * 24;
        }
        GameScreen.syncPlayerPosition();
        if (GameScreen.getEngineState() != 5 && GameScreen.getEngineState() != 6 && GameScreen.getEngineState() != 10) {
            GameScreen.setEngineState(7);
        } else {
            GameScreen.pendingFlag = true;
        }
    }

    // Reads up to 8 actors and merges them into the 24 nearby slots
    protected static final void readHeaterStates(int remaining) {
        Mover[] pHeaterInfo = Mover.createArray(8);
        int count = reader.readByte();
        for (int i = 0; remaining - reader.getPosition() > 0 && reader.getPosition() > 0
                && i < count && i < 8; i++) {
            pHeaterInfo[i].actor.kind = 2;
            pHeaterInfo[i].actor.animOffset = i;
            pHeaterInfo[i].actor.id = reader.readInt();
            stringRefA = reader.readByte();
            pHeaterInfo[i].actor.name = reader.readString(stringRefA);
            pHeaterInfo[i].actor.classId = reader.readByte();
            pHeaterInfo[i].actor.level = reader.readByte();
            reader.readByte();
            pHeaterInfo[i].actor.category = reader.readShort();
            pHeaterInfo[i].actor.bodyId = reader.readInt();
            pHeaterInfo[i].actor.headId = reader.readInt();
            pHeaterInfo[i].actor.mountId = reader.readInt();
            pHeaterInfo[i].actor.markerId = reader.readInt();
            pHeaterInfo[i].actor.x = reader.readShort();
            pHeaterInfo[i].actor.y = reader.readShort();
            // Snap to the centre of a 24-pixel cell
            pHeaterInfo[i].actor.x = (pHeaterInfo[i].actor.x / 24) * 24 + 12;
            pHeaterInfo[i].actor.y = (pHeaterInfo[i].actor.y / 24) * 24 + 12;
        }
        // Mark all slots as not updated
        for (int i = 0; i < 24; i++) {
            GameScreen.movers[i].actor.state = 0;
        }
        // Apply parsed entries up to the first one without an id
        for (int i = 0; i < count && i < pHeaterInfo.length && pHeaterInfo[i].actor.id != 0; i++) {
            int targetId = pHeaterInfo[i].actor.id;
            Mover found = pHeaterInfo[i];
            Mover existing = null;
            for (int j = 0; j < 24; j++) {
                if (GameScreen.movers[j].actor.id == targetId) {
                    GameScreen.movers[j] = found;
                    existing = GameScreen.movers[j];
                    break;
                }
            }
            if (existing == null) {
                // Put the new actor into the first empty slot
                Mover ref = pHeaterInfo[i];
                for (int j = 0; j < 24; j++) {
                    if (GameScreen.movers[j].actor.id == 0) {
                        GameScreen.movers[j] = ref;
                        GameScreen.movers[j].actor.state = 1;
                        break;
                    }
                }
            } else {
                existing.actor.state = 2;
                existing.actor.targetX = pHeaterInfo[i].actor.x;
                existing.actor.targetY = pHeaterInfo[i].actor.y;
            }
        }
        GameScreen.updateActorPositions();
    }

    protected static final void readZoneGroups(int remaining) {
        int i = 0;
        int count = reader.readByte();
        GameScreen.actorCount = count;
        Actor[] groups = new Actor[count];
        for (int j = 0; j < count; j++) {
            groups[j] = new Actor();
        }
        GameScreen.actors = groups;
        while (remaining - reader.getPosition() > 0 && reader.getPosition() > 0
                && i < GameScreen.actorCount) {
            GameScreen.actors[i].headId = 0;
            GameScreen.actors[i].kind = 1;
            GameScreen.actors[i].animOffset = i;
            GameScreen.actors[i].id = reader.readInt();
            stringRefA = reader.readByte();
            GameScreen.actors[i].name = reader.readString(stringRefA);
            GameScreen.actors[i].category = reader.readShort();
            GameScreen.actors[i].markerId = reader.readInt();
            GameScreen.actors[i].x = reader.readShort();
            GameScreen.actors[i].y = reader.readShort();
            GameScreen.actors[i].bodyId = reader.readInt();
            GameScreen.actors[i].mountId = reader.readInt();
            GameScreen.actors[i].facing = reader.readByte();
            GameScreen.actors[i].guildId = reader.readInt();
            stringRefD = reader.readShort();
            reader.readString(stringRefD);
            GameScreen.actors[i].wanderPattern = reader.readByte();
            GameScreen.actors[i].team = reader.readByte();
            GameScreen.actors[i].state = reader.readByte();
            GameScreen.actors[i].x = (GameScreen.actors[i].x / 24) * 24 + 12;
            GameScreen.actors[i].y = (GameScreen.actors[i].y / 24) * 24 + 12;
            if (GameScreen.actors[i].category == 1 || GameScreen.actors[i].wanderPattern != 0) {
                GameScreen.actors[i].wanderPattern = (i % 4) + 1;
            }
            i++;
        }
        GameScreen.actorCount = i;
        GameScreen.updateActors();
    }

    protected static final void readNotice() {
        GameScreen.dialogPending = false;
        GameScreen.mapPhase = reader.readByte();
        GameScreen.infoLevel = reader.readInt();
        stringRefA = reader.readByte();
        boolean multiline = GameScreen.safeLength(GameScreen.noticeText = reader.readString(stringRefA)) > 1;
        GameScreen.mapSub = multiline;
        GameScreen.renderMapHud();
    }

    protected static final void readCoordinates() {
        GameScreen.playerMover.actor.targetX = reader.readShort();
        GameScreen.playerMover.actor.targetY = reader.readShort();
        GameScreen.playerMover.actor.routeTarget = reader.readInt();
        GameScreen.menuFlag = reader.readBoolean();
        new StringBuffer("...auto routing x = ").append(GameScreen.playerMover.actor.targetX).toString();
        new StringBuffer("...auto routing y = ").append(GameScreen.playerMover.actor.targetY).toString();
        GameScreen.menuActive = true;
        GameScreen.routeArrived = false;
        if (GameScreen.getEngineState() == 7) {
            MapScreen.tryInteract();
            GameScreen.setEnginePhase(0);
        } else if (GameScreen.getEngineState() == 15) {
            GameScreen.hasPendingInit = true;
            GameScreen.startLayoutTimer();
            GameScreen.setEngineState(7);
        } else {
            GameScreen.hasPendingInit = true;
        }
    }

    protected static final void readPosition() {
        GameScreen.clearEffect(GameScreen.findSprite(9900006));
        GameScreen.trackX = reader.readShort();
        GameScreen.trackY = reader.readShort();
        GameScreen.trackingActive = reader.readBoolean();
        GameScreen.trackX = (GameScreen.trackX / 24) * 24 + 12;
        GameScreen.trackY = (GameScreen.trackY / 24) * 24 + 12;
    }

    protected static final void readDeviceUpdate() {
        int statusVal = GameScreen.playerMover.actor.bodyId;
        GameScreen.playerMover.actor.id = reader.readInt();
        stringRefA = reader.readByte();
        GameScreen.playerMover.actor.name = reader.readString(stringRefA);
        GameScreen.playerMover.actor.category = reader.readShort();
        GameScreen.playerMover.rank = reader.readByte();
        GameScreen.playerMover.actor.guildId = reader.readInt();
        GameScreen.playerMover.actor.bodyId = reader.readInt();
        GameScreen.playerMover.actor.headId = reader.readInt();
        GameScreen.playerMover.actor.mountId = reader.readInt();
        GameScreen.playerMover.actor.kind = 2;
        GameScreen.layoutState.dirty = true;
        if (GameScreen.getEngineState() == 7 && statusVal != GameScreen.playerMover.actor.bodyId) {
            GameScreen.interpolateMap(GameScreen.playerMover.actor.id, GameScreen.playerMover.actor.x, GameScreen.playerMover.actor.y);
        }
    }

    protected static final void readMeterData() {
        GameScreen.playerMover.actor.x = reader.readShort();
        GameScreen.playerMover.actor.y = reader.readShort();
        if (GameScreen.getEngineState() == 7) {
            GameScreen.setEnginePhase(0);
        }
    }

    protected static final void readPlayerStats() {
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
            GameScreen.playerMover.actor.markerId = 5;
            GameScreen.effectTimer = 60;
        }
        GameScreen.layoutState.dirty = true;
    }

    protected static final void readTouchSetup(int remaining) {
        int i = 0;
        GameScreen.resetMenuItems();
        int leader = reader.readByte();
        GameScreen.partyLeader = leader;
        for (; remaining - reader.getPosition() > 0 && reader.getPosition() > 0 && i < 3; i++) {
            GameScreen.menuItems[i].actor.id = reader.readInt();
            stringRefA = reader.readByte();
            GameScreen.menuItems[i].actor.name = reader.readString(stringRefA);
            GameScreen.menuItems[i].actor.level = reader.readShort();
            reader.readByte();
            GameScreen.menuItems[i].rank = reader.readByte();
            GameScreen.menuItems[i].actor.category = reader.readShort();
            GameScreen.menuItems[i].health = reader.readInt();
            GameScreen.menuItems[i].maxHealth = reader.readInt();
            GameScreen.menuItems[i].energy = reader.readInt();
            GameScreen.menuItems[i].maxEnergy = reader.readInt();
            GameScreen.menuItems[i].money = reader.readInt();
            GameScreen.menuItems[i].actor.guildId = reader.readInt();
            GameScreen.menuItems[i].actor.bodyId = reader.readInt();
        }
    }

    protected static final void readOutputList(int remaining) {
        int i = 0;
        GameScreen.resetAll(GameScreen.recordSlots);
        int reportedCount = reader.readByte();
        while (remaining - reader.getPosition() > 0 && reader.getPosition() > 0
                && i < reportedCount && i < GameScreen.recordSlots.length) {
            GameScreen.recordSlots[i].left = reader.readShort();
            GameScreen.recordSlots[i].top = reader.readByte();
            stringRefA = reader.readByte();
            GameScreen.recordSlots[i].label = reader.readString(stringRefA);
            GameScreen.recordSlots[i].right = reader.readByte();
            GameScreen.recordSlots[i].bottom = reader.readByte();
            GameScreen.recordSlots[i].bounds.x = reader.readShort();
            GameScreen.recordSlots[i].bounds.y = reader.readInt();
            GameScreen.recordSlots[i].bounds.width = reader.readInt();
            GameScreen.recordSlots[i].bounds.height = reader.readInt();
            GameScreen.recordSlots[i].bounds.rowCount = reader.readInt();
            GameScreen.recordSlots[i].bounds.colCount = reader.readInt();
            i++;
        }
        GameScreen.recordCount = i;
    }

    protected static final void readRelayGroup(int remaining) {
        int i = 0;
        GameScreen.resetSafely(GameScreen.relayState);
        GameScreen.relayState.id = reader.readInt();
        stringRefA = reader.readByte();
        reader.readString(stringRefA);
        GameScreen.relayState.vehicleId = reader.readInt();
        GameScreen.relayState.x = reader.readShort();
        GameScreen.relayState.y = reader.readShort();
        GameScreen.relayState.count = reader.readByte();
        GameScreen.relayState.followers = new CameraItem[GameScreen.relayState.count];
        while (remaining - reader.getPosition() > 0 && reader.getPosition() > 0
                && i < GameScreen.relayState.count && i < 8) {
            GameScreen.relayState.followers[i] = new CameraItem();
            reader.readInt();
            stringRefA = reader.readByte();
            GameScreen.relayState.followers[i].name = reader.readString(stringRefA);
            reader.readByte();
            reader.readByte();
            reader.readShort();
            GameScreen.relayState.followers[i].level = reader.readInt();
            GameScreen.relayState.followers[i].amount = reader.readInt();
            GameScreen.relayState.followers[i].limit = reader.readInt();
            i++;
        }
        if (GameScreen.getEngineState() == 7) {
            GameScreen.screenMode = 128;
            GameScreen.respawnId = GameScreen.relayState.id;
            GameScreen.baseX = GameScreen.relayState.x;
            GameScreen.baseY = GameScreen.relayState.y;
            GameScreen.handleMapInput(false);
            GameScreen.setEnginePhase(0);
        }
    }

    // Reads up to 10 options and 8 actions; the width fits the widest action label
    protected static final void readScheduleList(int remaining) {
        int i = 0;
        int j = 0;
        GameScreen.resetPlayerData();
        GameScreen.textState.targetId = reader.readShort();
        GameScreen.textState.portraitId = reader.readInt();
        stringRefA = reader.readByte();
        String oemLabel = reader.readString(stringRefA);
        GameScreen.textState.speakerName = oemLabel;
        GameScreen.textState.endAction = reader.readByte();
        GameScreen.textState.defaultParam = reader.readShort();
        GameScreen.textState.messageCount = reader.readByte();
        while (remaining - reader.getPosition() > 0 && i < 10 && i < GameScreen.textState.messageCount) {
            GameScreen.textState.messages[i].code = reader.readByte();
            stringRefD = reader.readShort();
            GameScreen.textState.messages[i].text = reader.readString(stringRefD);
            i++;
        }
        while (remaining - reader.getPosition() > 0 && j < 8) {
            GameScreen.textState.slots[j].bounds.x = reader.readShort();
            GameScreen.textState.slots[j].bounds.y = reader.readInt();
            GameScreen.textState.slots[j].bounds.width = reader.readInt();
            GameScreen.textState.slots[j].bounds.height = reader.readInt();
            GameScreen.textState.slots[j].bounds.rowCount = reader.readInt();
            GameScreen.textState.slots[j].bounds.colCount = reader.readInt();
            GameScreen.textState.slots[j].rowIndex = reader.readShort();
            GameScreen.textState.slots[j].colIndex = reader.readByte();
            stringRefA = reader.readByte();
            GameScreen.textState.slots[j].label = reader.readString(stringRefA);
            GameScreen.textState.slots[j].kind = reader.readByte();
            j++;
        }
        GameScreen.textState.slotCount = j;
        GameScreen.textState.page = 0;
        GameScreen.textState.scroll = 0;
        GameScreen.textState.cursor = 0;
        GameScreen.textState.choiceHeight = 0;
        GameScreen.textState.fadeStep = 5;
        int maxActWidth = 0;
        for (int k = 0; k < GameScreen.textState.slotCount; k++) {
            int actWidth = GameScreen.stringWidthOf(GameScreen.textState.slots[k].label);
            if (actWidth > maxActWidth) {
                maxActWidth = actWidth;
            }
        }
        GameScreen.textState.choiceWidth = 50 + maxActWidth;
        if ((GameScreen.textState.endAction == 2 || GameScreen.textState.endAction == 3) && GameScreen.textState.slotCount > 0) {
            GameScreen.textState.choiceTargetHeight = 20 + GameScreen.textState.slotCount * 20;
        }
        GameScreen.textState.delay = 0;
        if (GameScreen.textState.endAction == 9) {
            GameScreen.setEnginePhase(0);
        } else if (GameScreen.phase != 4) {
            GameScreen.setEnginePhase(4);
        } else {
            GameScreen.layoutState.dirty = true;
            GameScreen.setEnginePhase(4);
            GameScreen.renderScreen();
            GameScreen.textState.phase = 0;
        }
    }

    // Entries are stored at the index sent with each of them
    protected static final void readProgramList(int remaining) {
        int i = 0;
        GameScreen.clearTeam(GameScreen.mainTeam);
        GameScreen.clearTeam(GameScreen.otherTeam);
        GameScreen.clearRuleSet(GameScreen.ruleSet);
        GameScreen.mainTeam.battleType = reader.readByte();
        GameScreen.mainTeam.allowedMask = reader.readByte();
        GameScreen.mainTeam.hasEvent = reader.readByte();
        GameScreen.mainTeam.menuState = reader.readByte();
        GameScreen.mainTeam.viewX = reader.readByte();
        GameScreen.mainTeam.viewY = reader.readByte();
        stringRefA = reader.readByte();
        String key = reader.readString(stringRefA);
        GameScreen.mainTeam.playerName = key;
        stringRefB = reader.readByte();
        String value = reader.readString(stringRefB);
        GameScreen.mainTeam.enemyName = value;
        GameScreen.mainTeam.entryCount = reader.readByte();
        while (remaining - reader.getPosition() > 0 && reader.getPosition() > 0 && i < GameScreen.mainTeam.entryCount) {
            int idx = reader.readByte();
            if (idx < 0 || idx >= GameScreen.mainTeam.entries.length) {
                break;
            }
            GameScreen.mainTeam.units[idx].slot = idx;
            GameScreen.mainTeam.entries[idx].id = reader.readShort();
            reader.readByte();
            GameScreen.mainTeam.entries[idx].type = reader.readByte();
            GameScreen.mainTeam.units[idx].common = reader.readShort();
            stringRefA = reader.readByte();
            GameScreen.mainTeam.units[idx].label = reader.readString(stringRefA);
            GameScreen.mainTeam.entries[idx].level = reader.readShort();
            GameScreen.mainTeam.entries[idx].hp = reader.readInt();
            GameScreen.mainTeam.entries[idx].maxHp = reader.readInt();
            GameScreen.mainTeam.entries[idx].mp = reader.readInt();
            GameScreen.mainTeam.entries[idx].maxMp = reader.readInt();
            GameScreen.mainTeam.units[idx].statusBits = reader.readByte();
            GameScreen.mainTeam.units[idx].spriteId = reader.readInt();
            GameScreen.mainTeam.units[idx].spriteSet = reader.readInt();
            GameScreen.mainTeam.units[idx].iconIndex = reader.readInt();
            GameScreen.mainTeam.units[idx].skill0 = reader.readByte();
            GameScreen.mainTeam.units[idx].skill1 = reader.readByte();
            GameScreen.mainTeam.units[idx].skill2 = reader.readByte();
            GameScreen.mainTeam.units[idx].skill3 = reader.readByte();
            GameScreen.mainTeam.units[idx].itemId = reader.readByte();
            GameScreen.mainTeam.entries[idx].exp = reader.readInt();
            i++;
        }
        GameScreen.mainTeam.pendingDialog = true;
        GameScreen.pageView.mode = 7;
        GameScreen.setEngineState(10);
    }

    protected static final void readLevel() {
        GameScreen.mainTeam.viewWidth = reader.readShort();
    }

    protected static final void readThreshold() {
        GameScreen.mainTeam.viewHeight = reader.readShort();
    }

    protected static final void readCounter() {
        GameScreen.mainTeam.mode = reader.readByte();
        reader.readShort();
        GameScreen.onCounterChanged();
    }

    protected static final void readRuleList(int remaining) {
        int i = 0;
        int j = 0;
        GameScreen.clearRuleSet(GameScreen.ruleSet);
        GameScreen.ruleSet.count = reader.readByte();
        while (remaining - reader.getPosition() > 0 && reader.getPosition() > 0
                && i < GameScreen.ruleSet.count && i < GameScreen.ruleSet.entries.length) {
            GameScreen.ruleSet.entries[i].kind = reader.readByte();
            GameScreen.ruleSet.entries[i].actorSlot = reader.readByte();
            GameScreen.ruleSet.entries[i].targetSlot = reader.readByte();
            GameScreen.ruleSet.entries[i].level = reader.readShort();
            stringRefA = reader.readByte();
            GameScreen.ruleSet.entries[i].text = reader.readString(stringRefA);
            reader.readByte();
            GameScreen.ruleSet.entries[i].side = reader.readByte();
            stringRefB = reader.readByte();
            GameScreen.ruleSet.entries[i].iconId = reader.readString(stringRefB);
            GameScreen.ruleSet.entries[i].unitCount = reader.readByte();
            for (int k = 0; remaining - reader.getPosition() > 0 && reader.getPosition() > 0
                    && k < GameScreen.ruleSet.entries[i].unitCount; k++) {
                GameScreen.ruleSet.entries[i].unitSlots[k] = reader.readByte();
                GameScreen.ruleSet.entries[i].amounts[k] = reader.readByte();
                GameScreen.ruleSet.entries[i].hpDeltas[k] = reader.readInt();
                GameScreen.ruleSet.entries[i].mpDeltas[k] = reader.readInt();
            }
            i++;
        }
        j = 0;
        GameScreen.ruleSet.slotCount = reader.readByte();
        while (remaining - reader.getPosition() > 0 && reader.getPosition() > 0
                && j < GameScreen.ruleSet.slotCount && j < 8) {
            GameScreen.ruleSet.unitSlots[j] = reader.readByte();
            GameScreen.ruleSet.savedStatus[j] = reader.readShort();
            GameScreen.ruleSet.savedHp[j] = reader.readInt();
            GameScreen.ruleSet.savedMp[j] = reader.readInt();
            j++;
        }
        GameScreen.ruleSet.ready = true;
    }

    protected static final void readPresetIds() {
        GameScreen.clearPresets(GameScreen.presetIds);
        GameScreen.presetIndex = 0;
        GameScreen.presetIds[1] = reader.readByte();
        GameScreen.presetIds[2] = reader.readByte();
    }

    protected static final void readEventList(int remaining) {
        int i = 0;
        GameScreen.clearTeam(GameScreen.otherTeam);
        GameScreen.otherTeam.entryCount = reader.readByte();
        while (remaining - reader.getPosition() > 0 && reader.getPosition() > 0 && i < GameScreen.otherTeam.entryCount) {
            int idx = reader.readByte();
            if (idx < 0 || idx >= GameScreen.otherTeam.entries.length) {
                break;
            }
            GameScreen.otherTeam.units[idx].slot = idx;
            GameScreen.otherTeam.entries[idx].id = reader.readShort();
            reader.readByte();
            GameScreen.otherTeam.entries[idx].type = reader.readByte();
            GameScreen.otherTeam.units[idx].common = reader.readShort();
            stringRefA = reader.readByte();
            GameScreen.otherTeam.units[idx].label = reader.readString(stringRefA);
            GameScreen.otherTeam.entries[idx].level = reader.readShort();
            GameScreen.otherTeam.entries[idx].hp = reader.readInt();
            GameScreen.otherTeam.entries[idx].maxHp = reader.readInt();
            GameScreen.otherTeam.entries[idx].mp = reader.readInt();
            GameScreen.otherTeam.entries[idx].maxMp = reader.readInt();
            GameScreen.otherTeam.units[idx].statusBits = reader.readByte();
            GameScreen.otherTeam.units[idx].spriteId = reader.readInt();
            GameScreen.otherTeam.units[idx].spriteSet = reader.readInt();
            GameScreen.otherTeam.units[idx].iconIndex = reader.readInt();
            GameScreen.otherTeam.units[idx].skill0 = reader.readByte();
            GameScreen.otherTeam.units[idx].skill1 = reader.readByte();
            GameScreen.otherTeam.units[idx].skill2 = reader.readByte();
            GameScreen.otherTeam.units[idx].skill3 = reader.readByte();
            GameScreen.otherTeam.units[idx].itemId = reader.readByte();
            GameScreen.otherTeam.entries[idx].exp = reader.readInt();
            i++;
        }
    }

    protected static final void readMessageList(int remaining) {
        int i = 0;
        GameScreen.clearMessageList(GameScreen.messageList);
        GameScreen.messageList.type = reader.readByte();
        GameScreen.messageList.id = reader.readShort();
        GameScreen.messageList.count = reader.readByte();
        while (remaining - reader.getPosition() > 0 && i < GameScreen.messageList.count
                && i < GameScreen.messageList.ids.length) {
            GameScreen.messageList.ids[i] = reader.readByte();
            stringRefA = reader.readByte();
            GameScreen.messageList.texts[i] = reader.readString(stringRefA);
            i++;
        }
        int j = 0;
        GameScreen.messageList.lineCount = reader.readByte();
        GameScreen.messageList.lines = new String[GameScreen.messageList.lineCount];
        while (remaining - reader.getPosition() > 0 && j < GameScreen.messageList.lineCount) {
            stringRefD = reader.readShort();
            GameScreen.messageList.lines[j] = reader.readString(stringRefD);
            j++;
        }
        GameScreen.ruleSet.finished = true;
    }

    // Page type 1 holds conditions, types 2 and 5 hold rows, others only an icon
    protected static final void readDeviceTree(int remaining) {
        GameScreen.resetSafely(GameScreen.pageView);
        GameScreen.pageView.code = reader.readShort();
        stringRefA = reader.readByte();
        GameScreen.pageView.title = reader.readString(stringRefA);
        reader.readByte();
        GameScreen.pageView.initialIndex = reader.readByte();
        GameScreen.pageView.help.x = reader.readShort();
        GameScreen.pageView.help.y = reader.readInt();
        GameScreen.pageView.help.width = reader.readInt();
        GameScreen.pageView.help.height = reader.readInt();
        GameScreen.pageView.help.rowCount = reader.readInt();
        GameScreen.pageView.help.colCount = reader.readInt();
        GameScreen.pageView.panelCount = reader.readByte();
        if (GameScreen.pageView.panelCount <= 1) {
            GameScreen.pageView.panelCount = 1;
        }
        GameScreen.pageView.panels = new Panel[GameScreen.pageView.panelCount];
        for (int i = 0; remaining - reader.getPosition() > 0 && reader.getPosition() > 0
                && i < GameScreen.pageView.panelCount; i++) {
            GameScreen.pageView.panels[i] = new Panel();
            reader.readByte();
            GameScreen.pageView.panels[i].type = reader.readByte();
            stringRefA = reader.readByte();
            GameScreen.pageView.panels[i].title = reader.readString(stringRefA);
            GameScreen.pageView.panels[i].colorIndex = reader.readByte();
            if (GameScreen.pageView.panels[i].type == 1) {
                int j = 0;
                GameScreen.pageView.panels[i].count = reader.readShort();
                GameScreen.pageView.panels[i].items = new ConditionItem[GameScreen.pageView.panels[i].count];
                while (remaining - reader.getPosition() > 0 && reader.getPosition() > 0
                        && j < GameScreen.pageView.panels[i].count) {
                    GameScreen.pageView.panels[i].items[j] = new ConditionItem();
                    GameScreen.pageView.panels[i].items[j].type = reader.readByte();
                    GameScreen.pageView.panels[i].items[j].kind = reader.readByte();
                    stringRefD = reader.readShort();
                    GameScreen.pageView.panels[i].items[j].text = reader.readString(stringRefD);
                    int type = GameScreen.pageView.panels[i].items[j].type;
                    // Types 80 and 10..20 carry no icon
                    if (type == 80 || (type >= 10 && type <= 20)) {
                        GameScreen.pageView.panels[i].items[j].valueInfo.x = 0;
                    } else {
                        GameScreen.pageView.panels[i].items[j].valueInfo.x = reader.readShort();
                        GameScreen.pageView.panels[i].items[j].valueInfo.y = reader.readInt();
                        GameScreen.pageView.panels[i].items[j].valueInfo.width = reader.readInt();
                        GameScreen.pageView.panels[i].items[j].valueInfo.height = reader.readInt();
                        GameScreen.pageView.panels[i].items[j].valueInfo.rowCount = reader.readInt();
                        GameScreen.pageView.panels[i].items[j].valueInfo.colCount = reader.readInt();
                    }
                    j++;
                }
                continue;
            }
            if (GameScreen.pageView.panels[i].type == 2 || GameScreen.pageView.panels[i].type == 5) {
                int j = 0;
                GameScreen.pageView.panels[i].count = reader.readShort();
                if (GameScreen.pageView.panels[i].count <= 0) {
                    GameScreen.pageView.panels[i].count = 1;
                }
                GameScreen.pageView.panels[i].rows = new Row[GameScreen.pageView.panels[i].count];
                while (remaining - reader.getPosition() > 0 && reader.getPosition() > 0
                        && j < GameScreen.pageView.panels[i].count) {
                    int k = 0;
                    int m = 0;
                    GameScreen.pageView.panels[i].rows[j] = new Row();
                    GameScreen.pageView.panels[i].rows[j].cellCount = reader.readByte();
                    int count = GameScreen.pageView.panels[i].rows[j].cellCount;
                    if (count <= 1) {
                        count = 1;
                    }
                    GameScreen.pageView.panels[i].rows[j].cells = new RowCell[count];
                    while (remaining - reader.getPosition() > 0 && reader.getPosition() > 0
                            && k < count) {
                        GameScreen.pageView.panels[i].rows[j].cells[k] = new RowCell();
                        GameScreen.pageView.panels[i].rows[j].cells[k].type = reader.readByte();
                        GameScreen.pageView.panels[i].rows[j].cells[k].kind = reader.readByte();
                        stringRefD = reader.readShort();
                        GameScreen.pageView.panels[i].rows[j].cells[k].text = reader.readString(stringRefD);
                        k++;
                    }
                    new StringBuffer(" counter=").append(i).append(" rowCount=").append(j).toString();
                    GameScreen.pageView.panels[i].rows[j].menuCount = reader.readByte();
                    int slotCount = GameScreen.pageView.panels[i].rows[j].menuCount;
                    GameScreen.pageView.panels[i].rows[j].menuItems = new MessageSlot[slotCount];
                    while (remaining - reader.getPosition() > 0 && reader.getPosition() > 0
                            && m < slotCount) {
                        GameScreen.pageView.panels[i].rows[j].menuItems[m] = new MessageSlot();
                        stringRefA = reader.readByte();
                        GameScreen.pageView.panels[i].rows[j].menuItems[m].label = reader.readString(stringRefA);
                        GameScreen.pageView.panels[i].rows[j].menuItems[m].bounds.x = reader.readShort();
                        GameScreen.pageView.panels[i].rows[j].menuItems[m].bounds.y = reader.readInt();
                        GameScreen.pageView.panels[i].rows[j].menuItems[m].bounds.width = reader.readInt();
                        GameScreen.pageView.panels[i].rows[j].menuItems[m].bounds.height = reader.readInt();
                        GameScreen.pageView.panels[i].rows[j].menuItems[m].bounds.rowCount = reader.readInt();
                        GameScreen.pageView.panels[i].rows[j].menuItems[m].bounds.colCount = reader.readInt();
                        m++;
                    }
                    if (GameScreen.pageView.panels[i].type == 5) {
                        GameScreen.pageView.panels[i].rows[j].code = reader.readInt();
                        GameScreen.pageView.panels[i].rows[j].code2 = reader.readInt();
                        stringRefA = reader.readByte();
                        GameScreen.pageView.panels[i].rows[j].label = reader.readString(stringRefA);
                        stringRefB = reader.readByte();
                        GameScreen.pageView.panels[i].rows[j].tooltip = reader.readString(stringRefB);
                        int red = reader.readByte();
                        int green = reader.readByte();
                        int blue = reader.readByte();
                        GameScreen.pageView.panels[i].rows[j].color = GameScreen.colorFromRgb(red, green, blue);
                    }
                    j++;
                }
            } else {
                GameScreen.pageView.panels[i].bounds.x = reader.readShort();
                GameScreen.pageView.panels[i].bounds.y = reader.readInt();
                GameScreen.pageView.panels[i].bounds.width = reader.readInt();
                GameScreen.pageView.panels[i].bounds.height = reader.readInt();
                GameScreen.pageView.panels[i].bounds.rowCount = reader.readInt();
                GameScreen.pageView.panels[i].bounds.colCount = reader.readInt();
            }
        }
        GameScreen.pageView.mode = GameScreen.getEngineState();
        GameScreen.setEngineState(15);
    }

    protected static final void readLanguageStrings(int remaining) {
        int i = 0;
        stringRefA = reader.readByte();
        String lang = reader.readString(stringRefA);
        GameScreen.inventoryMenu.heading = lang;
        stringRefB = reader.readByte();
        String lang2 = reader.readString(stringRefB);
        GameScreen.inventoryMenu.message = lang2;
        GameScreen.inventoryMenu.badgeId = reader.readInt();
        GameScreen.inventoryMenu.fileCount = reader.readShort();
        GameScreen.inventoryMenu.files = new String[GameScreen.inventoryMenu.fileCount];
        while (remaining - reader.getPosition() > 0 && i < GameScreen.inventoryMenu.fileCount) {
            stringRefC = reader.readByte();
            GameScreen.inventoryMenu.files[i] = reader.readString(stringRefC);
            i++;
        }
        if (GameScreen.getEngineState() == 17) {
            GameScreen.startDownloads();
        } else {
            GameScreen.inventoryMenu.selectedState = GameScreen.getEngineState();
            GameScreen.setEngineState(17);
        }
    }

    protected static final void readLoginInfo() {
        stringRefA = reader.readByte();
        String userName = reader.readString(stringRefA);
        Bounds loginAction = new Bounds();
        loginAction.x = reader.readShort();
        loginAction.y = reader.readInt();
        loginAction.width = reader.readInt();
        loginAction.height = reader.readInt();
        loginAction.rowCount = reader.readInt();
        loginAction.colCount = reader.readInt();
        if (!GameScreen.downloadFileExists(userName, 0, "")) {
            GameScreen.dispatchMenuItem(loginAction, false);
        }
    }

    protected static final void readArmingSets(int remaining) {
        int i = 0;
        GameScreen.resetDownload();
        stringRefA = reader.readByte();
        String modeA = reader.readString(stringRefA);
        GameScreen.soundPlayer.title = modeA;
        stringRefB = reader.readByte();
        String modeB = reader.readString(stringRefB);
        GameScreen.soundPlayer.subtitle = modeB;
        GameScreen.soundPlayer.slotCount = reader.readByte();
        GameScreen.soundPlayer.items = new CodeEntry[GameScreen.soundPlayer.slotCount];
        while (remaining - reader.getPosition() > 0 && reader.getPosition() > 0
                && i < GameScreen.soundPlayer.slotCount) {
            GameScreen.soundPlayer.items[i] = new CodeEntry();
            GameScreen.soundPlayer.items[i].resourceId = reader.readShort();
            stringRefA = reader.readByte();
            GameScreen.soundPlayer.items[i].label = reader.readString(stringRefA);
            i++;
        }
        GameScreen.setEngineState(16);
    }

    protected static final void readArmingPage() {
        GameScreen.resetSafely(GameScreen.armingPage);
        GameScreen.armingPage = null;
        GameScreen.armingPage = new ArmingPage();
        if (GameScreen.armingPage != null) {
            GameScreen.armingPage.id = reader.readInt();
            stringRefA = reader.readByte();
            String name = reader.readString(stringRefA);
            GameScreen.armingPage.name = name;
            GameScreen.armingPage.level = reader.readShort();
            reader.readByte();
            GameScreen.armingPage.type = reader.readByte();
            GameScreen.armingPage.price = reader.readInt();
            GameScreen.armingPage.strength = reader.readShort();
            GameScreen.armingPage.agility = reader.readShort();
            GameScreen.armingPage.stamina = reader.readShort();
            GameScreen.armingPage.intellect = reader.readShort();
            GameScreen.armingPage.spirit = reader.readShort();
            stringRefB = reader.readByte();
            String description = reader.readString(stringRefB);
            GameScreen.armingPage.description = description;
            GameScreen.armingPage.buyPrice = reader.readInt();
            GameScreen.armingPage.sellPrice = reader.readInt();
            GameScreen.armingPage.durability = reader.readInt();
            GameScreen.armingPage.requiredLevel = reader.readShort();
            GameScreen.armingPage.slot = reader.readShort();
            GameScreen.armingPage.quality = reader.readShort();
            GameScreen.armingPage.bounds.x = reader.readShort();
            GameScreen.armingPage.bounds.y = reader.readInt();
            GameScreen.armingPage.bounds.width = reader.readInt();
            GameScreen.armingPage.bounds.height = reader.readInt();
            GameScreen.armingPage.bounds.rowCount = reader.readInt();
            GameScreen.armingPage.bounds.colCount = reader.readInt();
            GameScreen.resetSecondarySelection();
            GameScreen.setEngineState(12);
        }
    }

    // Reads up to 50 items; flagged items are indexed by their slot
    protected static final void readArmingSetup(int remaining) {
        int i = 0;
        if (GameScreen.armingSetPage != null) {
            GameScreen.releaseDialogImage();
        }
        GameScreen.armingSetPage = new ArmingSetPage();
        if (GameScreen.armingSetPage != null) {
            stringRefA = reader.readByte();
            GameScreen.armingSetPage.title = reader.readString(stringRefA);
            GameScreen.armingSetPage.id = reader.readShort();
            GameScreen.armingSetPage.type = reader.readByte();
            GameScreen.armingSetPage.strength = reader.readShort();
            GameScreen.armingSetPage.agility = reader.readShort();
            GameScreen.armingSetPage.stamina = reader.readShort();
            GameScreen.armingSetPage.intellect = reader.readShort();
            GameScreen.armingSetPage.spirit = reader.readShort();
            GameScreen.armingSetPage.luck = reader.readShort();
            GameScreen.armingSetPage.bounds.x = reader.readShort();
            GameScreen.armingSetPage.bounds.y = reader.readInt();
            GameScreen.armingSetPage.bounds.width = reader.readInt();
            GameScreen.armingSetPage.bounds.height = reader.readInt();
            GameScreen.armingSetPage.bounds.rowCount = reader.readInt();
            GameScreen.armingSetPage.bounds.colCount = reader.readInt();
            while (remaining - reader.getPosition() > 0 && i < 50) {
                boolean hasFlag = reader.readBoolean();
                GameScreen.armingSetPage.items[i].id = reader.readInt();
                stringRefA = reader.readByte();
                GameScreen.armingSetPage.items[i].name = reader.readString(stringRefA);
                GameScreen.armingSetPage.items[i].slot = reader.readByte();
                GameScreen.armingSetPage.items[i].value = reader.readInt();
                GameScreen.armingSetPage.items[i].level = reader.readByte();
                GameScreen.armingSetPage.items[i].quality = reader.readByte();
                stringRefB = reader.readByte();
                GameScreen.armingSetPage.items[i].description = reader.readString(stringRefB);
                stringRefD = reader.readShort();
                GameScreen.armingSetPage.items[i].note = reader.readString(stringRefD);
                GameScreen.armingSetPage.items[i].state = reader.readByte();
                int itemSlot = GameScreen.armingSetPage.items[i].slot;
                if (hasFlag && itemSlot >= 0 && itemSlot < GameScreen.armingSetPage.slotItemIds.length) {
                    GameScreen.armingSetPage.slotItemIds[itemSlot] = i + 1;
                }
                new StringBuffer(" unpack_ARMING_SET_PAGE.i=").append(i + 1).toString();
                i++;
            }
            GameScreen.resetStats();
            GameScreen.setEngineState(13);
            GameScreen.screenDrawn = false;
        }
    }

    protected static final void readSystemConfig(int remaining) {
        int i = 0;
        if (GameScreen.systemConfig != null) {
            GameScreen.releaseSprites();
        }
        GameScreen.systemConfig = new SystemConfig();
        if (GameScreen.systemConfig != null) {
            stringRefA = reader.readByte();
            GameScreen.systemConfig.name = reader.readString(stringRefA);
            GameScreen.systemConfig.animationId = reader.readInt();
            GameScreen.systemConfig.mana = reader.readInt();
            GameScreen.systemConfig.experience = reader.readInt();
            stringRefB = reader.readByte();
            GameScreen.systemConfig.title = reader.readString(stringRefB);
            GameScreen.systemConfig.level = reader.readByte();
            GameScreen.systemConfig.rank = reader.readShort();
            GameScreen.systemConfig.type = reader.readByte();
            stringRefC = reader.readByte();
            GameScreen.systemConfig.guildName = reader.readString(stringRefC);
            GameScreen.systemConfig.job = reader.readByte();
            GameScreen.systemConfig.strength = reader.readShort();
            GameScreen.systemConfig.agility = reader.readShort();
            GameScreen.systemConfig.stamina = reader.readShort();
            GameScreen.systemConfig.intellect = reader.readShort();
            GameScreen.systemConfig.points = reader.readByte();
            int red = reader.readByte();
            int green = reader.readByte();
            int blue = reader.readByte();
            GameScreen.systemConfig.bounds.x = reader.readShort();
            GameScreen.systemConfig.bounds.y = reader.readInt();
            GameScreen.systemConfig.bounds.width = reader.readInt();
            GameScreen.systemConfig.bounds.height = reader.readInt();
            GameScreen.systemConfig.bounds.rowCount = reader.readInt();
            GameScreen.systemConfig.bounds.colCount = reader.readInt();
            GameScreen.systemConfig.skillCount = reader.readByte();
            GameScreen.systemConfig.color = GameScreen.colorFromRgb(red, green, blue);
            GameScreen.systemConfig.skills = new TextSlot[GameScreen.systemConfig.skillCount];
            while (remaining - reader.getPosition() > 0 && i < GameScreen.systemConfig.skillCount) {
                GameScreen.systemConfig.skills[i] = new TextSlot();
                stringRefA = reader.readByte();
                GameScreen.systemConfig.skills[i].text = reader.readString(stringRefA);
                GameScreen.systemConfig.skills[i].bounds.x = reader.readShort();
                GameScreen.systemConfig.skills[i].bounds.y = reader.readInt();
                GameScreen.systemConfig.skills[i].bounds.width = reader.readInt();
                GameScreen.systemConfig.skills[i].bounds.height = reader.readInt();
                GameScreen.systemConfig.skills[i].bounds.rowCount = reader.readInt();
                GameScreen.systemConfig.skills[i].bounds.colCount = reader.readInt();
                i++;
            }
            GameScreen.systemConfig.itemCount = reader.readByte();
            GameScreen.systemConfig.items = new LabelSlot[GameScreen.systemConfig.itemCount];
            for (int j = 0; j < GameScreen.systemConfig.itemCount; j++) {
                GameScreen.systemConfig.items[j] = new LabelSlot();
            }
            for (int k = 0; remaining - reader.getPosition() > 0 && k < GameScreen.systemConfig.itemCount; k++) {
                stringRefA = reader.readByte();
                GameScreen.systemConfig.items[k].title = reader.readString(stringRefA);
                GameScreen.systemConfig.items[k].code = reader.readByte();
                stringRefB = reader.readByte();
                GameScreen.systemConfig.items[k].subtitle = reader.readString(stringRefB);
                GameScreen.systemConfig.items[k].bounds.x = reader.readShort();
                GameScreen.systemConfig.items[k].bounds.y = reader.readInt();
                GameScreen.systemConfig.items[k].bounds.width = reader.readInt();
                GameScreen.systemConfig.items[k].bounds.height = reader.readInt();
                GameScreen.systemConfig.items[k].bounds.rowCount = reader.readInt();
                GameScreen.systemConfig.items[k].bounds.colCount = reader.readInt();
            }
            ScreenRenderer.resetProfilePanel();
            GameScreen.updateLayoutRect();
            GameScreen.setEngineState(14);
            GameScreen.screenDrawn = false;
        }
    }

    // Coordinates are shifted by 120 after reading
    protected static final void readDeviceTable(int remaining) {
        GameScreen.deviceTable = new DeviceTable();
        if (GameScreen.deviceTable != null) {
            GameScreen.deviceTable.faction = reader.readByte();
            GameScreen.deviceTable.id = reader.readInt();
            stringRefA = reader.readByte();
            GameScreen.deviceTable.caption = reader.readString(stringRefA);
            GameScreen.deviceTable.backdropMode = reader.readShort();
            GameScreen.deviceTable.lineCount = reader.readShort();
            GameScreen.deviceTable.nodeCount = reader.readShort();
        }
        for (int i = 0; remaining - reader.getPosition() > 0 && i < 50 && i < GameScreen.deviceTable.lineCount; i++) {
            GameScreen.deviceTable.lines[i].first = reader.readShort();
            GameScreen.deviceTable.lines[i].second = reader.readShort();
            GameScreen.deviceTable.lines[i].third = reader.readShort();
            GameScreen.deviceTable.lines[i].fourth = reader.readShort();
            GameScreen.deviceTable.lines[i].first += 120;
            GameScreen.deviceTable.lines[i].second += 120;
            GameScreen.deviceTable.lines[i].third += 120;
            GameScreen.deviceTable.lines[i].fourth += 120;
        }
        for (int i = 0; remaining - reader.getPosition() > 0 && i < 50 && i < GameScreen.deviceTable.nodeCount; i++) {
            GameScreen.deviceTable.nodes[i].id = reader.readShort();
            GameScreen.deviceTable.nodes[i].x = reader.readShort();
            GameScreen.deviceTable.nodes[i].y = reader.readShort();
            GameScreen.deviceTable.nodes[i].state = reader.readByte();
            stringRefA = reader.readByte();
            GameScreen.deviceTable.nodes[i].label = reader.readString(stringRefA);
            stringRefB = reader.readByte();
            GameScreen.deviceTable.nodes[i].description = reader.readString(stringRefB);
            GameScreen.deviceTable.nodes[i].x += 120;
            GameScreen.deviceTable.nodes[i].y += 120;
        }
        GameScreen.setEngineState(20);
        GameScreen.screenDrawn = false;
    }

    protected static final void readRefreshState() {
        GameScreen.cancelMapAction();
        GameScreen.renderMapHud();
        if (GameScreen.getEngineState() == 7) {
            GameScreen.setEnginePhase(0);
        }
    }

    // Only handled in states 21 and 15
    protected static final void readPinCode() {
        if (GameScreen.getEngineState() == 21 || GameScreen.getEngineState() == 15) {
            GameScreen.secondaryText = null;
            GameScreen.textState.messageCount = reader.readByte();
            GameScreen.textState.portraitId = reader.readInt();
            stringRefA = reader.readByte();
            GameScreen.secondaryText = reader.readString(stringRefA);
            GameScreen.screenDrawn = false;
            GameScreen.setEngineState(21);
        }
    }
}
