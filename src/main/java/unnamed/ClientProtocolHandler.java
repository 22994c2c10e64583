package unnamed;

public final class ClientProtocolHandler extends GameScreen {
    private static int stringRefA = 0;
    private static int stringRefB = 0;
    private static int stringRefC = 0;
    private static int stringRefD = 0;
    protected static DataStream reader = new DataStream();

    // Reads the group list; without groups the state switches to 2, else the first group is selected
    protected static final void readPathList(int remaining) {
        GameScreen.closeOverlay();
        GameScreen.resetActor((ActorBase) GameScreen.player);
        GameScreen.resetGroupView();
        GameScreen.releaseGroup(GameScreen.groupSlot);
        GameScreen.groupSlot = null;
        GameScreen.groupSlot = new GroupSlot();
        int groupId = reader.readInt();
        ServiceLocator.getPrimaryListener().setGroupId(groupId);
        GameScreen.groupCount = reader.readByte();
        int i = 0;
        while (remaining - reader.getPosition() > 0 && i < GameScreen.groupSlot.entries.length) {
            reader.readByte();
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
            GameScreen.groupSlot.entries[i].color = GameScreen.toColor(r, g, b);
            i++;
        }
        GameScreen.groupSlot.count = i;
        GameScreen.groupScroll = 0;
        GameScreen.groupSlot.cursorSlide = 70;
        if (GameScreen.groupCount == 0) {
            GameScreen.setState(2);
        } else {
            GameScreen.selectedGroupName = null;
            GameScreen.selectedGroupName = GameScreen.groupSlot.entries[0].name;
            ServiceLocator.getPrimaryListener().setGroupName(GameScreen.selectedGroupName);
        }
    }

    // Reads up to 3 entries; state 4 if any were read, else state 3
    protected static final void readAlarmList(int remaining) {
        int i = 0;
        GameScreen.releaseScene(GameScreen.sceneSlot);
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
        GameScreen.sceneScroll = 0;
        GameScreen.player.actor.level = 0;
        GameScreen.sessionFlag = 0;
        if (i > 0) {
            GameScreen.setState(4);
        } else {
            GameScreen.setState(3);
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
        GameScreen.sessionFlag = reader.readByte();
        GameScreen.sessionId = reader.readInt();
    }

    protected static final void skipPacket() {
    }

    // Fills the message box; its height follows the wrapped text
    protected static final void readSystemState() {
        GameScreen.waitCounter = 0;
        GameScreen.clearMessage();
        GameScreen.messageBox.action = 0;
        GameScreen.messageBox.msgId = reader.readShort();
        GameScreen.messageBox.style = reader.readByte();
        stringRefD = reader.readShort();
        String displayName = reader.readString(stringRefD);
        GameScreen.messageBox.text = displayName;
        stringRefA = reader.readByte();
        String status = reader.readString(stringRefA);
        GameScreen.messageBox.title = status;
        GameScreen.messageBox.titleIcon.imageId = reader.readShort();
        GameScreen.messageBox.titleIcon.frame = reader.readInt();
        GameScreen.messageBox.titleIcon.x = reader.readInt();
        GameScreen.messageBox.titleIcon.y = reader.readInt();
        GameScreen.messageBox.titleIcon.width = reader.readInt();
        GameScreen.messageBox.titleIcon.height = reader.readInt();
        stringRefB = reader.readByte();
        String extra = reader.readString(stringRefB);
        GameScreen.messageBox.footer = extra;
        GameScreen.messageBox.footerIcon.imageId = reader.readShort();
        GameScreen.messageBox.footerIcon.frame = reader.readInt();
        GameScreen.messageBox.footerIcon.x = reader.readInt();
        GameScreen.messageBox.footerIcon.y = reader.readInt();
        GameScreen.messageBox.footerIcon.width = reader.readInt();
        GameScreen.messageBox.footerIcon.height = reader.readInt();
        GameScreen.messageBox.action = reader.readInt();
        GameScreen.messageBox.height = GameScreen.stringWidthAt(GameScreen.messageBox.text, 0, 170) * (GameScreen.getFontHeight() + 1) + 57;
        GameScreen.messageBox.offset = 0;
        GameScreen.messageBox.frame = 0;
        GameScreen.messageBox.selection = 0;
        GameScreen.messageBox.startTime = (int) System.currentTimeMillis();
        if (GameScreen.messageBox.action > 0) {
            GameScreen.messageBox.height += 60;
        }
    }

    // Reads up to 20 menu items; a position of 0,0 falls back to a default place
    protected static final void readZoneList(int remaining) {
        GameScreen.waitCounter = 0;
        GameScreen.popupMenu.items = null;
        GameScreen.popupMenu.x = reader.readShort();
        GameScreen.popupMenu.y = reader.readShort();
        GameScreen.popupMenu.count = reader.readByte();
        GameScreen.popupMenu.items = MessageSlot.createArray(GameScreen.popupMenu.count);
        int i = 0;
        while (remaining - reader.getPosition() > 0 && i < GameScreen.popupMenu.count && i < 20) {
            stringRefA = reader.readByte();
            GameScreen.popupMenu.items[i].text = reader.readString(stringRefA);
            GameScreen.popupMenu.items[i].icon.imageId = reader.readShort();
            GameScreen.popupMenu.items[i].icon.frame = reader.readInt();
            GameScreen.popupMenu.items[i].icon.x = reader.readInt();
            GameScreen.popupMenu.items[i].icon.y = reader.readInt();
            GameScreen.popupMenu.items[i].icon.width = reader.readInt();
            GameScreen.popupMenu.items[i].icon.height = reader.readInt();
            i++;
        }
        if (GameScreen.popupMenu.count < i) {
            GameScreen.popupMenu.count = i;
        }
        GameScreen.popupMenu.state = 1;
        if (GameScreen.popupMenu.x == 0 && GameScreen.popupMenu.y == 0) {
            GameScreen.popupMenu.x = 85;
            GameScreen.popupMenu.y = GameScreen.halfWidth - 50;
        }
        GameScreen.popupMenu.selection = 0;
        GameScreen.popupMenu.scroll = 0;
    }

    protected static final void readAreaSettings() {
        GameScreen.waitCounter = 0;
        GameScreen.clearMessage();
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
        GameScreen.messageBox.title = areaTitle;
        GameScreen.messageBox.titleIcon.imageId = reader.readShort();
        if (GameScreen.getState() != 7) {
            GameScreen.messageBox.height = 140;
            GameScreen.messageBox.offset = 0;
            GameScreen.messageBox.frame = 0;
            GameScreen.messageBox.selection = 0;
            GameScreen.messageBox.startTime = (int) System.currentTimeMillis();
            GameScreen.messageBox.style = 17;
        }
        if (GameScreen.subState == 2) {
            GameScreen.showHeaterInfo();
        }
    }

    protected static final void readModeFlag() {
        GameScreen.pageView.result = 0;
        GameScreen.pageView.closeFlag = 0;
        GameScreen.pageView.result = reader.readByte();
        GameScreen.pageView.closeFlag = reader.readByte();
        if (GameScreen.pageView.closeFlag == 1) {
            GameScreen.setState(7);
        }
    }

    protected static final void skipReserved() {
    }

    protected static final void readDeviceState(int remaining) {
        GameScreen.statusPanel.count = 0;
        GameScreen.clearDeviceStates();
        GameScreen.statusPanel.total = reader.readByte();
        reader.readByte();
        while (remaining - reader.getPosition() > 0 && reader.getPosition() > 0
                && GameScreen.statusPanel.count < GameScreen.statusPanel.entries.length) {
            GameScreen.statusPanel.entries[GameScreen.statusPanel.count].id = reader.readShort();
            GameScreen.statusPanel.entries[GameScreen.statusPanel.count].value = reader.readInt();
            stringRefA = reader.readByte();
            GameScreen.statusPanel.entries[GameScreen.statusPanel.count].name = reader.readString(stringRefA);
            stringRefB = reader.readByte();
            GameScreen.statusPanel.entries[GameScreen.statusPanel.count].description = reader.readString(stringRefB);
            stringRefC = reader.readByte();
            GameScreen.statusPanel.entries[GameScreen.statusPanel.count].detail = reader.readString(stringRefC);
            GameScreen.statusPanel.entries[GameScreen.statusPanel.count].type = reader.readByte();
            GameScreen.statusPanel.entries[GameScreen.statusPanel.count].amount = reader.readInt();
            stringRefC = reader.readByte();
            GameScreen.statusPanel.entries[GameScreen.statusPanel.count].note = reader.readString(stringRefC);
            GameScreen.statusPanel.count++;
        }
        GameScreen.statusPanel.dirty = true;
        if (GameScreen.statusPanel.scroll != 0) {
            GameScreen.statusPanel.scroll = 0;
        }
    }

    protected static final void readCameraList(int remaining) {
        int i = 0;
        GameScreen.clearItems(GameScreen.cameraList.items);
        while (remaining - reader.getPosition() > 0 && i < 50) {
            GameScreen.cameraList.items[i].id = reader.readShort();
            stringRefA = reader.readByte();
            GameScreen.cameraList.items[i].text = reader.readString(stringRefA);
            GameScreen.cameraList.items[i].count = reader.readShort();
            GameScreen.cameraList.items[i].type = reader.readByte();
            GameScreen.cameraList.items[i].icon.imageId = reader.readShort();
            GameScreen.cameraList.items[i].icon.frame = reader.readInt();
            GameScreen.cameraList.items[i].icon.x = reader.readInt();
            GameScreen.cameraList.items[i].icon.y = reader.readInt();
            GameScreen.cameraList.items[i].icon.width = reader.readInt();
            GameScreen.cameraList.items[i].icon.height = reader.readInt();
            i++;
        }
        GameScreen.cameraList.count = i;
        GameScreen.cameraList.scroll = 0;
        GameScreen.cameraList.visible = 1;
        GameScreen.refreshCameraList();
    }

    protected static final void readSensorList(int remaining) {
        int i = 0;
        GameScreen.clearItems(GameScreen.sensorList.items);
        while (remaining - reader.getPosition() > 0 && i < GameScreen.sensorList.items.length) {
            GameScreen.sensorList.items[i].id = reader.readShort();
            stringRefA = reader.readByte();
            GameScreen.sensorList.items[i].text = reader.readString(stringRefA);
            GameScreen.sensorList.items[i].count = reader.readByte();
            GameScreen.sensorList.items[i].icon.imageId = reader.readShort();
            GameScreen.sensorList.items[i].icon.frame = reader.readInt();
            GameScreen.sensorList.items[i].icon.x = reader.readInt();
            GameScreen.sensorList.items[i].icon.y = reader.readInt();
            GameScreen.sensorList.items[i].icon.width = reader.readInt();
            GameScreen.sensorList.items[i].icon.height = reader.readInt();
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
        GameScreen.statusBar.text = reader.readString(stringRefA);
    }

    protected static final void readBaseInfo() {
        GameScreen.resetBaseInfo();
        GameScreen.baseType = reader.readByte();
        GameScreen.baseId = reader.readInt();
        GameScreen.baseX = reader.readShort();
        GameScreen.baseY = reader.readShort();
        if (GameScreen.getState() == 7) {
            GameScreen.applyBaseInfo(false);
        }
    }

    // Reads the panel and up to 8 items; positions snap to a 24-pixel grid
    protected static final void readPanelLayout(int remaining) {
        int i;
        if (GameScreen.getState() == 5) {
            if (GameScreen.keepOverlayState) {
                GameScreen.closeOverlayKeepState();
            } else {
                GameScreen.closeOverlay();
            }
        } else if (GameScreen.getState() == 6) {
            GameScreen.closeOverlay();
        }
        GameScreen.clearPanel(GameScreen.panel);
        GameScreen.panel.id = reader.readInt();
        GameScreen.panel.enabled = reader.readBoolean();
        GameScreen.panel.type = reader.readByte();
        GameScreen.panel.mode = reader.readByte();
        GameScreen.panel.columns = reader.readByte();
        GameScreen.panel.rows = reader.readByte();
        stringRefA = reader.readByte();
        String panelLabel = reader.readString(stringRefA);
        GameScreen.panel.title = panelLabel;
        reader.readByte();
        GameScreen.panel.x = reader.readShort();
        GameScreen.panel.y = reader.readShort();
        GameScreen.panel.itemCount = reader.readByte();
        if (GameScreen.panel.columns != 0 && GameScreen.panel.rows != 0) {
            GameScreen.panel.gridded = true;
        }
        GameScreen.panel.items = new ScheduleItem[GameScreen.panel.itemCount];
        for (i = 0; remaining - reader.getPosition() > 0 && reader.getPosition() > 0
                && i < GameScreen.panel.itemCount && i < 8; i++) {
            GameScreen.panel.items[i] = new ScheduleItem();
            GameScreen.panel.items[i].id = reader.readShort();
            GameScreen.panel.items[i].enabled = reader.readBoolean();
            stringRefA = reader.readByte();
            GameScreen.panel.items[i].label = reader.readString(stringRefA);
            reader.readByte();
            stringRefD = reader.readShort();
            GameScreen.panel.items[i].text = reader.readString(stringRefD);
            GameScreen.panel.items[i].x = reader.readShort();
            GameScreen.panel.items[i].y = reader.readShort();
            GameScreen.panel.items[i].value = reader.readInt();
            GameScreen.panel.items[i].type = reader.readShort();
            GameScreen.panel.items[i].x = (GameScreen.panel.items[i].x / 24) * 24;
            GameScreen.panel.items[i].y = (GameScreen.panel.items[i].y / 24) * 24;
        }
        GameScreen.layoutPanel();
        if (GameScreen.getState() != 5 && GameScreen.getState() != 6 && GameScreen.getState() != 10) {
            GameScreen.setState(7);
        } else {
            GameScreen.panelPending = true;
        }
    }

    // Reads up to 8 actors and merges them into the 24 nearby slots
    protected static final void readHeaterStates(int remaining) {
        ActorSlot[] pHeaterInfo = ActorSlot.createArray(8);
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
            GameScreen.nearbyActors[i].actor.state = 0;
        }
        // Apply parsed entries up to the first one without an id
        for (int i = 0; i < count && i < pHeaterInfo.length && pHeaterInfo[i].actor.id != 0; i++) {
            int targetId = pHeaterInfo[i].actor.id;
            ActorSlot found = pHeaterInfo[i];
            ActorSlot existing = null;
            for (int j = 0; j < 24; j++) {
                if (GameScreen.nearbyActors[j].actor.id == targetId) {
                    GameScreen.nearbyActors[j] = found;
                    existing = GameScreen.nearbyActors[j];
                    break;
                }
            }
            if (existing == null) {
                // Put the new actor into the first empty slot
                ActorSlot ref = pHeaterInfo[i];
                for (int j = 0; j < 24; j++) {
                    if (GameScreen.nearbyActors[j].actor.id == 0) {
                        GameScreen.nearbyActors[j] = ref;
                        GameScreen.nearbyActors[j].actor.state = 1;
                        break;
                    }
                }
            } else {
                existing.actor.state = 2;
                existing.actor.targetX = pHeaterInfo[i].actor.x;
                existing.actor.targetY = pHeaterInfo[i].actor.y;
            }
        }
        GameScreen.refreshNearbyActors();
    }

    protected static final void readZoneGroups(int remaining) {
        int i = 0;
        int count = reader.readByte();
        GameScreen.npcCount = count;
        Actor[] groups = new Actor[count];
        for (int j = 0; j < count; j++) {
            groups[j] = new Actor();
        }
        GameScreen.npcs = groups;
        while (remaining - reader.getPosition() > 0 && reader.getPosition() > 0
                && i < GameScreen.npcCount) {
            GameScreen.npcs[i].headId = 0;
            GameScreen.npcs[i].kind = 1;
            GameScreen.npcs[i].animOffset = i;
            GameScreen.npcs[i].id = reader.readInt();
            stringRefA = reader.readByte();
            GameScreen.npcs[i].name = reader.readString(stringRefA);
            GameScreen.npcs[i].category = reader.readShort();
            GameScreen.npcs[i].markerId = reader.readInt();
            GameScreen.npcs[i].x = reader.readShort();
            GameScreen.npcs[i].y = reader.readShort();
            GameScreen.npcs[i].bodyId = reader.readInt();
            GameScreen.npcs[i].mountId = reader.readInt();
            GameScreen.npcs[i].facing = reader.readByte();
            GameScreen.npcs[i].guildId = reader.readInt();
            stringRefD = reader.readShort();
            reader.readString(stringRefD);
            GameScreen.npcs[i].wanderPattern = reader.readByte();
            GameScreen.npcs[i].team = reader.readByte();
            GameScreen.npcs[i].state = reader.readByte();
            GameScreen.npcs[i].x = (GameScreen.npcs[i].x / 24) * 24 + 12;
            GameScreen.npcs[i].y = (GameScreen.npcs[i].y / 24) * 24 + 12;
            if (GameScreen.npcs[i].category == 1 || GameScreen.npcs[i].wanderPattern != 0) {
                GameScreen.npcs[i].wanderPattern = (i % 4) + 1;
            }
            i++;
        }
        GameScreen.npcCount = i;
        GameScreen.refreshNpcs();
    }

    protected static final void readNotice() {
        GameScreen.clearNotice();
        GameScreen.noticeType = reader.readByte();
        GameScreen.noticeId = reader.readInt();
        stringRefA = reader.readByte();
        boolean multiline = GameScreen.lineCount(GameScreen.noticeText = reader.readString(stringRefA)) > 1;
        GameScreen.noticeMultiline = multiline;
        GameScreen.showNotice();
    }

    protected static final void readCoordinates() {
        GameScreen.player.actor.targetX = reader.readShort();
        GameScreen.player.actor.targetY = reader.readShort();
        GameScreen.player.actor.routeTarget = reader.readInt();
        GameScreen.routeFlag = reader.readBoolean();
        new StringBuffer("...auto routing x = ").append(GameScreen.player.actor.targetX).toString();
        new StringBuffer("...auto routing y = ").append(GameScreen.player.actor.targetY).toString();
        GameScreen.routing = true;
        GameScreen.routeArrived = false;
        if (GameScreen.getState() == 7) {
            GameScreen.startRouting();
            GameScreen.setSubState(0);
        } else if (GameScreen.getState() == 15) {
            GameScreen.routePending = true;
            GameScreen.closeMenu();
            GameScreen.setState(7);
        } else {
            GameScreen.routePending = true;
        }
    }

    protected static final void readPosition() {
        GameScreen.clearTarget();
        GameScreen.targetX = reader.readShort();
        GameScreen.targetY = reader.readShort();
        GameScreen.targetVisible = reader.readBoolean();
        GameScreen.targetX = (GameScreen.targetX / 24) * 24 + 12;
        GameScreen.targetY = (GameScreen.targetY / 24) * 24 + 12;
    }

    protected static final void readDeviceUpdate() {
        int statusVal = GameScreen.player.actor.bodyId;
        GameScreen.player.actor.id = reader.readInt();
        stringRefA = reader.readByte();
        GameScreen.player.actor.name = reader.readString(stringRefA);
        GameScreen.player.actor.category = reader.readShort();
        GameScreen.player.rank = reader.readByte();
        GameScreen.player.actor.guildId = reader.readInt();
        GameScreen.player.actor.bodyId = reader.readInt();
        GameScreen.player.actor.headId = reader.readInt();
        GameScreen.player.actor.mountId = reader.readInt();
        GameScreen.player.actor.kind = 2;
        GameScreen.statusPanel.dirty = true;
        if (GameScreen.getState() == 7 && statusVal != GameScreen.player.actor.bodyId) {
            GameScreen.showActorChange(GameScreen.player.actor.id, GameScreen.player.actor.x, GameScreen.player.actor.y);
        }
    }

    protected static final void readMeterData() {
        GameScreen.player.actor.x = reader.readShort();
        GameScreen.player.actor.y = reader.readShort();
        if (GameScreen.getState() == 7) {
            GameScreen.setSubState(0);
        }
    }

    protected static final void readPlayerStats() {
        int oldLevel = GameScreen.player.actor.level;
        GameScreen.player.health = reader.readInt();
        GameScreen.player.maxHealth = reader.readInt();
        GameScreen.player.energy = reader.readInt();
        GameScreen.player.maxEnergy = reader.readInt();
        GameScreen.player.money = reader.readInt();
        GameScreen.player.actor.level = reader.readShort();
        GameScreen.player.nextExp = reader.readInt();
        GameScreen.player.exp = reader.readInt();
        GameScreen.player.statPoints = reader.readShort();
        GameScreen.player.actor.classId = reader.readByte();
        // Show the effect when the level rose
        if (GameScreen.player.energy > 0 && oldLevel > 0 && GameScreen.player.actor.level > oldLevel) {
            GameScreen.player.actor.markerId = 5;
            GameScreen.effectTimer = 60;
        }
        GameScreen.statusPanel.dirty = true;
    }

    protected static final void readTouchSetup(int remaining) {
        int i = 0;
        GameScreen.clearParty();
        int leader = reader.readByte();
        GameScreen.partyLeader = leader;
        for (; remaining - reader.getPosition() > 0 && reader.getPosition() > 0 && i < 3; i++) {
            GameScreen.party[i].actor.id = reader.readInt();
            stringRefA = reader.readByte();
            GameScreen.party[i].actor.name = reader.readString(stringRefA);
            GameScreen.party[i].actor.level = reader.readShort();
            reader.readByte();
            GameScreen.party[i].rank = reader.readByte();
            GameScreen.party[i].actor.category = reader.readShort();
            GameScreen.party[i].health = reader.readInt();
            GameScreen.party[i].maxHealth = reader.readInt();
            GameScreen.party[i].energy = reader.readInt();
            GameScreen.party[i].maxEnergy = reader.readInt();
            GameScreen.party[i].money = reader.readInt();
            GameScreen.party[i].actor.guildId = reader.readInt();
            GameScreen.party[i].actor.bodyId = reader.readInt();
        }
    }

    protected static final void readOutputList(int remaining) {
        int i = 0;
        GameScreen.clearOutputs();
        int reportedCount = reader.readByte();
        while (remaining - reader.getPosition() > 0 && reader.getPosition() > 0
                && i < reportedCount && i < GameScreen.outputs.length) {
            GameScreen.outputs[i].id = reader.readShort();
            GameScreen.outputs[i].type = reader.readByte();
            stringRefA = reader.readByte();
            GameScreen.outputs[i].name = reader.readString(stringRefA);
            GameScreen.outputs[i].quantity = reader.readByte();
            GameScreen.outputs[i].flags = reader.readByte();
            GameScreen.outputs[i].icon.imageId = reader.readShort();
            GameScreen.outputs[i].icon.frame = reader.readInt();
            GameScreen.outputs[i].icon.x = reader.readInt();
            GameScreen.outputs[i].icon.y = reader.readInt();
            GameScreen.outputs[i].icon.width = reader.readInt();
            GameScreen.outputs[i].icon.height = reader.readInt();
            i++;
        }
        GameScreen.outputCount = i;
    }

    protected static final void readRelayGroup(int remaining) {
        int i = 0;
        GameScreen.clearRelayGroup(GameScreen.relayGroup);
        GameScreen.relayGroup.id = reader.readInt();
        stringRefA = reader.readByte();
        reader.readString(stringRefA);
        GameScreen.relayGroup.value = reader.readInt();
        GameScreen.relayGroup.x = reader.readShort();
        GameScreen.relayGroup.y = reader.readShort();
        GameScreen.relayGroup.count = reader.readByte();
        GameScreen.relayGroup.items = new CameraItem[GameScreen.relayGroup.count];
        while (remaining - reader.getPosition() > 0 && reader.getPosition() > 0
                && i < GameScreen.relayGroup.count && i < 8) {
            GameScreen.relayGroup.items[i] = new CameraItem();
            reader.readInt();
            stringRefA = reader.readByte();
            GameScreen.relayGroup.items[i].name = reader.readString(stringRefA);
            reader.readByte();
            reader.readByte();
            reader.readShort();
            GameScreen.relayGroup.items[i].level = reader.readInt();
            GameScreen.relayGroup.items[i].amount = reader.readInt();
            GameScreen.relayGroup.items[i].limit = reader.readInt();
            i++;
        }
        if (GameScreen.getState() == 7) {
            GameScreen.baseType = 128;
            GameScreen.baseId = GameScreen.relayGroup.id;
            GameScreen.baseX = GameScreen.relayGroup.x;
            GameScreen.baseY = GameScreen.relayGroup.y;
            GameScreen.applyBaseInfo(false);
            GameScreen.setSubState(0);
        }
    }

    // Reads up to 10 options and 8 actions; the width fits the widest action label
    protected static final void readScheduleList(int remaining) {
        int i = 0;
        int j = 0;
        GameScreen.clearSchedule();
        GameScreen.schedule.id = reader.readShort();
        GameScreen.schedule.value = reader.readInt();
        stringRefA = reader.readByte();
        String oemLabel = reader.readString(stringRefA);
        GameScreen.schedule.title = oemLabel;
        GameScreen.schedule.type = reader.readByte();
        GameScreen.schedule.param = reader.readShort();
        GameScreen.schedule.optionCount = reader.readByte();
        while (remaining - reader.getPosition() > 0 && i < 10 && i < GameScreen.schedule.optionCount) {
            GameScreen.schedule.options[i].id = reader.readByte();
            stringRefD = reader.readShort();
            GameScreen.schedule.options[i].text = reader.readString(stringRefD);
            i++;
        }
        while (remaining - reader.getPosition() > 0 && j < 8) {
            GameScreen.schedule.actions[j].icon.imageId = reader.readShort();
            GameScreen.schedule.actions[j].icon.frame = reader.readInt();
            GameScreen.schedule.actions[j].icon.x = reader.readInt();
            GameScreen.schedule.actions[j].icon.y = reader.readInt();
            GameScreen.schedule.actions[j].icon.width = reader.readInt();
            GameScreen.schedule.actions[j].icon.height = reader.readInt();
            GameScreen.schedule.actions[j].id = reader.readShort();
            GameScreen.schedule.actions[j].type = reader.readByte();
            stringRefA = reader.readByte();
            GameScreen.schedule.actions[j].label = reader.readString(stringRefA);
            GameScreen.schedule.actions[j].value = reader.readByte();
            j++;
        }
        GameScreen.schedule.actionCount = j;
        GameScreen.schedule.selection = 0;
        GameScreen.schedule.scroll = 0;
        GameScreen.schedule.cursor = 0;
        GameScreen.schedule.frame = 0;
        GameScreen.schedule.rows = 5;
        int maxActWidth = 0;
        for (int k = 0; k < GameScreen.schedule.actionCount; k++) {
            int actWidth = GameScreen.stringWidthOf(GameScreen.schedule.actions[k].label);
            if (actWidth > maxActWidth) {
                maxActWidth = actWidth;
            }
        }
        GameScreen.schedule.width = 50 + maxActWidth;
        if ((GameScreen.schedule.type == 2 || GameScreen.schedule.type == 3) && GameScreen.schedule.actionCount > 0) {
            GameScreen.schedule.height = 20 + GameScreen.schedule.actionCount * 20;
        }
        GameScreen.schedule.timer = 0;
        if (GameScreen.schedule.type == 9) {
            GameScreen.setSubState(0);
        } else if (GameScreen.subState != 4) {
            GameScreen.setSubState(4);
        } else {
            GameScreen.statusPanel.dirty = true;
            GameScreen.openSchedule();
            GameScreen.refreshSchedule();
            GameScreen.schedule.state = 0;
        }
    }

    // Entries are stored at the index sent with each of them
    protected static final void readProgramList(int remaining) {
        int i = 0;
        GameScreen.clearTeam(GameScreen.mainTeam);
        GameScreen.clearTeam(GameScreen.otherTeam);
        GameScreen.clearRuleSet(GameScreen.ruleSet);
        GameScreen.mainTeam.mode = reader.readByte();
        GameScreen.mainTeam.round = reader.readByte();
        GameScreen.mainTeam.turn = reader.readByte();
        GameScreen.mainTeam.maxRound = reader.readByte();
        GameScreen.mainTeam.maxTurn = reader.readByte();
        GameScreen.mainTeam.side = reader.readByte();
        stringRefA = reader.readByte();
        String key = reader.readString(stringRefA);
        GameScreen.mainTeam.title = key;
        stringRefB = reader.readByte();
        String value = reader.readString(stringRefB);
        GameScreen.mainTeam.subtitle = value;
        GameScreen.mainTeam.entryCount = reader.readByte();
        while (remaining - reader.getPosition() > 0 && reader.getPosition() > 0 && i < GameScreen.mainTeam.entryCount) {
            int idx = reader.readByte();
            if (idx < 0 || idx >= GameScreen.mainTeam.entries.length) {
                break;
            }
            GameScreen.mainTeam.entries[idx].index = idx;
            GameScreen.mainTeam.entries[idx].id = reader.readShort();
            reader.readByte();
            GameScreen.mainTeam.entries[idx].type = reader.readByte();
            GameScreen.mainTeam.entries[idx].ownerId = reader.readShort();
            stringRefA = reader.readByte();
            GameScreen.mainTeam.entries[idx].name = reader.readString(stringRefA);
            GameScreen.mainTeam.entries[idx].level = reader.readShort();
            GameScreen.mainTeam.entries[idx].hp = reader.readInt();
            GameScreen.mainTeam.entries[idx].maxHp = reader.readInt();
            GameScreen.mainTeam.entries[idx].mp = reader.readInt();
            GameScreen.mainTeam.entries[idx].maxMp = reader.readInt();
            GameScreen.mainTeam.entries[idx].state = reader.readByte();
            GameScreen.mainTeam.entries[idx].attack = reader.readInt();
            GameScreen.mainTeam.entries[idx].defense = reader.readInt();
            GameScreen.mainTeam.entries[idx].speed = reader.readInt();
            GameScreen.mainTeam.entries[idx].posX = reader.readByte();
            GameScreen.mainTeam.entries[idx].posY = reader.readByte();
            GameScreen.mainTeam.entries[idx].facing = reader.readByte();
            GameScreen.mainTeam.entries[idx].team = reader.readByte();
            GameScreen.mainTeam.entries[idx].action = reader.readByte();
            GameScreen.mainTeam.entries[idx].exp = reader.readInt();
            i++;
        }
        GameScreen.mainTeam.loaded = true;
        GameScreen.pageView.returnState = 7;
        GameScreen.setState(10);
    }

    protected static final void readLevel() {
        GameScreen.mainTeam.level = reader.readShort();
    }

    protected static final void readThreshold() {
        GameScreen.mainTeam.threshold = reader.readShort();
    }

    protected static final void readCounter() {
        GameScreen.mainTeam.counter = reader.readByte();
        reader.readShort();
        GameScreen.onCounterChanged();
    }

    protected static final void readRuleList(int remaining) {
        int i = 0;
        int j = 0;
        GameScreen.clearRuleSet(GameScreen.ruleSet);
        GameScreen.ruleSet.ruleCount = reader.readByte();
        while (remaining - reader.getPosition() > 0 && reader.getPosition() > 0
                && i < GameScreen.ruleSet.ruleCount && i < GameScreen.ruleSet.rules.length) {
            GameScreen.ruleSet.rules[i].id = reader.readByte();
            GameScreen.ruleSet.rules[i].type = reader.readByte();
            GameScreen.ruleSet.rules[i].target = reader.readByte();
            GameScreen.ruleSet.rules[i].cost = reader.readShort();
            stringRefA = reader.readByte();
            GameScreen.ruleSet.rules[i].name = reader.readString(stringRefA);
            reader.readByte();
            GameScreen.ruleSet.rules[i].level = reader.readByte();
            stringRefB = reader.readByte();
            GameScreen.ruleSet.rules[i].description = reader.readString(stringRefB);
            GameScreen.ruleSet.rules[i].stepCount = reader.readByte();
            for (int k = 0; remaining - reader.getPosition() > 0 && reader.getPosition() > 0
                    && k < GameScreen.ruleSet.rules[i].stepCount; k++) {
                GameScreen.ruleSet.rules[i].stepTypes[k] = reader.readByte();
                GameScreen.ruleSet.rules[i].stepTargets[k] = reader.readByte();
                GameScreen.ruleSet.rules[i].stepValues[k] = reader.readInt();
                GameScreen.ruleSet.rules[i].stepDurations[k] = reader.readInt();
            }
            i++;
        }
        j = 0;
        GameScreen.ruleSet.slotCount = reader.readByte();
        while (remaining - reader.getPosition() > 0 && reader.getPosition() > 0
                && j < GameScreen.ruleSet.slotCount && j < 8) {
            GameScreen.ruleSet.slotTypes[j] = reader.readByte();
            GameScreen.ruleSet.slotIds[j] = reader.readShort();
            GameScreen.ruleSet.slotValues[j] = reader.readInt();
            GameScreen.ruleSet.slotLimits[j] = reader.readInt();
            j++;
        }
        GameScreen.ruleSet.loaded = true;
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
            GameScreen.otherTeam.entries[idx].index = idx;
            GameScreen.otherTeam.entries[idx].id = reader.readShort();
            reader.readByte();
            GameScreen.otherTeam.entries[idx].type = reader.readByte();
            GameScreen.otherTeam.entries[idx].ownerId = reader.readShort();
            stringRefA = reader.readByte();
            GameScreen.otherTeam.entries[idx].name = reader.readString(stringRefA);
            GameScreen.otherTeam.entries[idx].level = reader.readShort();
            GameScreen.otherTeam.entries[idx].hp = reader.readInt();
            GameScreen.otherTeam.entries[idx].maxHp = reader.readInt();
            GameScreen.otherTeam.entries[idx].mp = reader.readInt();
            GameScreen.otherTeam.entries[idx].maxMp = reader.readInt();
            GameScreen.otherTeam.entries[idx].state = reader.readByte();
            GameScreen.otherTeam.entries[idx].attack = reader.readInt();
            GameScreen.otherTeam.entries[idx].defense = reader.readInt();
            GameScreen.otherTeam.entries[idx].speed = reader.readInt();
            GameScreen.otherTeam.entries[idx].posX = reader.readByte();
            GameScreen.otherTeam.entries[idx].posY = reader.readByte();
            GameScreen.otherTeam.entries[idx].facing = reader.readByte();
            GameScreen.otherTeam.entries[idx].team = reader.readByte();
            GameScreen.otherTeam.entries[idx].action = reader.readByte();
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
        GameScreen.ruleSet.messagesLoaded = true;
    }

    // Page type 1 holds conditions, types 2 and 5 hold rows, others only an icon
    protected static final void readDeviceTree(int remaining) {
        GameScreen.clearPageView(GameScreen.pageView);
        GameScreen.pageView.id = reader.readShort();
        stringRefA = reader.readByte();
        GameScreen.pageView.title = reader.readString(stringRefA);
        reader.readByte();
        GameScreen.pageView.style = reader.readByte();
        GameScreen.pageView.icon.imageId = reader.readShort();
        GameScreen.pageView.icon.frame = reader.readInt();
        GameScreen.pageView.icon.x = reader.readInt();
        GameScreen.pageView.icon.y = reader.readInt();
        GameScreen.pageView.icon.width = reader.readInt();
        GameScreen.pageView.icon.height = reader.readInt();
        GameScreen.pageView.pageCount = reader.readByte();
        if (GameScreen.pageView.pageCount <= 1) {
            GameScreen.pageView.pageCount = 1;
        }
        GameScreen.pageView.pages = new ActionItem[GameScreen.pageView.pageCount];
        for (int i = 0; remaining - reader.getPosition() > 0 && reader.getPosition() > 0
                && i < GameScreen.pageView.pageCount; i++) {
            GameScreen.pageView.pages[i] = new ActionItem();
            reader.readByte();
            GameScreen.pageView.pages[i].type = reader.readByte();
            stringRefA = reader.readByte();
            GameScreen.pageView.pages[i].title = reader.readString(stringRefA);
            GameScreen.pageView.pages[i].style = reader.readByte();
            if (GameScreen.pageView.pages[i].type == 1) {
                int j = 0;
                GameScreen.pageView.pages[i].count = reader.readShort();
                GameScreen.pageView.pages[i].conditions = new ConditionItem[GameScreen.pageView.pages[i].count];
                while (remaining - reader.getPosition() > 0 && reader.getPosition() > 0
                        && j < GameScreen.pageView.pages[i].count) {
                    GameScreen.pageView.pages[i].conditions[j] = new ConditionItem();
                    GameScreen.pageView.pages[i].conditions[j].type = reader.readByte();
                    GameScreen.pageView.pages[i].conditions[j].value = reader.readByte();
                    stringRefD = reader.readShort();
                    GameScreen.pageView.pages[i].conditions[j].text = reader.readString(stringRefD);
                    int type = GameScreen.pageView.pages[i].conditions[j].type;
                    // Types 80 and 10..20 carry no icon
                    if (type == 80 || (type >= 10 && type <= 20)) {
                        GameScreen.pageView.pages[i].conditions[j].icon.imageId = 0;
                    } else {
                        GameScreen.pageView.pages[i].conditions[j].icon.imageId = reader.readShort();
                        GameScreen.pageView.pages[i].conditions[j].icon.frame = reader.readInt();
                        GameScreen.pageView.pages[i].conditions[j].icon.x = reader.readInt();
                        GameScreen.pageView.pages[i].conditions[j].icon.y = reader.readInt();
                        GameScreen.pageView.pages[i].conditions[j].icon.width = reader.readInt();
                        GameScreen.pageView.pages[i].conditions[j].icon.height = reader.readInt();
                    }
                    j++;
                }
                continue;
            }
            if (GameScreen.pageView.pages[i].type == 2 || GameScreen.pageView.pages[i].type == 5) {
                int j = 0;
                GameScreen.pageView.pages[i].count = reader.readShort();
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
                    if (count <= 1) {
                        count = 1;
                    }
                    GameScreen.pageView.pages[i].rows[j].cells = new RowCell[count];
                    while (remaining - reader.getPosition() > 0 && reader.getPosition() > 0
                            && k < count) {
                        GameScreen.pageView.pages[i].rows[j].cells[k] = new RowCell();
                        GameScreen.pageView.pages[i].rows[j].cells[k].type = reader.readByte();
                        GameScreen.pageView.pages[i].rows[j].cells[k].value = reader.readByte();
                        stringRefD = reader.readShort();
                        GameScreen.pageView.pages[i].rows[j].cells[k].text = reader.readString(stringRefD);
                        k++;
                    }
                    new StringBuffer(" counter=").append(i).append(" rowCount=").append(j).toString();
                    GameScreen.pageView.pages[i].rows[j].slotCount = reader.readByte();
                    int slotCount = GameScreen.pageView.pages[i].rows[j].slotCount;
                    GameScreen.pageView.pages[i].rows[j].slots = new MessageSlot[slotCount];
                    while (remaining - reader.getPosition() > 0 && reader.getPosition() > 0
                            && m < slotCount) {
                        GameScreen.pageView.pages[i].rows[j].slots[m] = new MessageSlot();
                        stringRefA = reader.readByte();
                        GameScreen.pageView.pages[i].rows[j].slots[m].text = reader.readString(stringRefA);
                        GameScreen.pageView.pages[i].rows[j].slots[m].icon.imageId = reader.readShort();
                        GameScreen.pageView.pages[i].rows[j].slots[m].icon.frame = reader.readInt();
                        GameScreen.pageView.pages[i].rows[j].slots[m].icon.x = reader.readInt();
                        GameScreen.pageView.pages[i].rows[j].slots[m].icon.y = reader.readInt();
                        GameScreen.pageView.pages[i].rows[j].slots[m].icon.width = reader.readInt();
                        GameScreen.pageView.pages[i].rows[j].slots[m].icon.height = reader.readInt();
                        m++;
                    }
                    if (GameScreen.pageView.pages[i].type == 5) {
                        GameScreen.pageView.pages[i].rows[j].cost = reader.readInt();
                        GameScreen.pageView.pages[i].rows[j].quantity = reader.readInt();
                        stringRefA = reader.readByte();
                        GameScreen.pageView.pages[i].rows[j].title = reader.readString(stringRefA);
                        stringRefB = reader.readByte();
                        GameScreen.pageView.pages[i].rows[j].detail = reader.readString(stringRefB);
                        int red = reader.readByte();
                        int green = reader.readByte();
                        int blue = reader.readByte();
                        GameScreen.pageView.pages[i].rows[j].color = GameScreen.toColor(red, green, blue);
                    }
                    j++;
                }
            } else {
                GameScreen.pageView.pages[i].icon.imageId = reader.readShort();
                GameScreen.pageView.pages[i].icon.frame = reader.readInt();
                GameScreen.pageView.pages[i].icon.x = reader.readInt();
                GameScreen.pageView.pages[i].icon.y = reader.readInt();
                GameScreen.pageView.pages[i].icon.width = reader.readInt();
                GameScreen.pageView.pages[i].icon.height = reader.readInt();
            }
        }
        GameScreen.pageView.returnState = GameScreen.getState();
        GameScreen.setState(15);
    }

    protected static final void readLanguageStrings(int remaining) {
        int i = 0;
        stringRefA = reader.readByte();
        String lang = reader.readString(stringRefA);
        GameScreen.dialog.title = lang;
        stringRefB = reader.readByte();
        String lang2 = reader.readString(stringRefB);
        GameScreen.dialog.message = lang2;
        GameScreen.dialog.id = reader.readInt();
        GameScreen.dialog.optionCount = reader.readShort();
        GameScreen.dialog.options = new String[GameScreen.dialog.optionCount];
        while (remaining - reader.getPosition() > 0 && i < GameScreen.dialog.optionCount) {
            stringRefC = reader.readByte();
            GameScreen.dialog.options[i] = reader.readString(stringRefC);
            i++;
        }
        if (GameScreen.getState() == 17) {
            GameScreen.refreshDialog();
        } else {
            GameScreen.dialog.returnState = GameScreen.getState();
            GameScreen.setState(17);
        }
    }

    protected static final void readLoginInfo() {
        stringRefA = reader.readByte();
        String userName = reader.readString(stringRefA);
        GameScreen.profileIcon.imageId = reader.readShort();
        GameScreen.profileIcon.frame = reader.readInt();
        GameScreen.profileIcon.x = reader.readInt();
        GameScreen.profileIcon.y = reader.readInt();
        GameScreen.profileIcon.width = reader.readInt();
        GameScreen.profileIcon.height = reader.readInt();
        if (!GameScreen.matchesText(userName, 0, "")) {
            GameScreen.applyIcon(GameScreen.profileIcon, false);
        }
    }

    protected static final void readArmingSets(int remaining) {
        int i = 0;
        GameScreen.resetSoundPlayer();
        stringRefA = reader.readByte();
        String modeA = reader.readString(stringRefA);
        GameScreen.soundPlayer.title = modeA;
        stringRefB = reader.readByte();
        String modeB = reader.readString(stringRefB);
        GameScreen.soundPlayer.subtitle = modeB;
        GameScreen.soundPlayer.entryCount = reader.readByte();
        GameScreen.soundPlayer.entries = new CodeEntry[GameScreen.soundPlayer.entryCount];
        while (remaining - reader.getPosition() > 0 && reader.getPosition() > 0
                && i < GameScreen.soundPlayer.entryCount) {
            GameScreen.soundPlayer.entries[i] = new CodeEntry();
            GameScreen.soundPlayer.entries[i].code = reader.readShort();
            stringRefA = reader.readByte();
            GameScreen.soundPlayer.entries[i].label = reader.readString(stringRefA);
            i++;
        }
        GameScreen.setState(16);
    }

    protected static final void readArmingPage() {
        GameScreen.releaseArmingPage(GameScreen.armingPage);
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
            GameScreen.armingPage.icon.imageId = reader.readShort();
            GameScreen.armingPage.icon.frame = reader.readInt();
            GameScreen.armingPage.icon.x = reader.readInt();
            GameScreen.armingPage.icon.y = reader.readInt();
            GameScreen.armingPage.icon.width = reader.readInt();
            GameScreen.armingPage.icon.height = reader.readInt();
            GameScreen.showArmingPage();
            GameScreen.setState(12);
        }
    }

    // Reads up to 50 items; flagged items are indexed by their slot
    protected static final void readArmingSetup(int remaining) {
        int i = 0;
        if (GameScreen.armingSetPage != null) {
            GameScreen.releaseArmingSetPage();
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
            GameScreen.armingSetPage.icon.imageId = reader.readShort();
            GameScreen.armingSetPage.icon.frame = reader.readInt();
            GameScreen.armingSetPage.icon.x = reader.readInt();
            GameScreen.armingSetPage.icon.y = reader.readInt();
            GameScreen.armingSetPage.icon.width = reader.readInt();
            GameScreen.armingSetPage.icon.height = reader.readInt();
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
                if (hasFlag && itemSlot >= 0 && itemSlot < GameScreen.armingSetPage.slotIndex.length) {
                    GameScreen.armingSetPage.slotIndex[itemSlot] = i + 1;
                }
                new StringBuffer(" unpack_ARMING_SET_PAGE.i=").append(i + 1).toString();
                i++;
            }
            GameScreen.showArmingSetPage();
            GameScreen.setState(13);
            GameScreen.loading = false;
        }
    }

    protected static final void readSystemConfig(int remaining) {
        int i = 0;
        if (GameScreen.systemConfig != null) {
            GameScreen.releaseSystemConfig();
        }
        GameScreen.systemConfig = new SystemConfig();
        if (GameScreen.systemConfig != null) {
            stringRefA = reader.readByte();
            GameScreen.systemConfig.name = reader.readString(stringRefA);
            GameScreen.systemConfig.health = reader.readInt();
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
            GameScreen.systemConfig.icon.imageId = reader.readShort();
            GameScreen.systemConfig.icon.frame = reader.readInt();
            GameScreen.systemConfig.icon.x = reader.readInt();
            GameScreen.systemConfig.icon.y = reader.readInt();
            GameScreen.systemConfig.icon.width = reader.readInt();
            GameScreen.systemConfig.icon.height = reader.readInt();
            GameScreen.systemConfig.skillCount = reader.readByte();
            GameScreen.systemConfig.color = GameScreen.toColor(red, green, blue);
            GameScreen.systemConfig.skills = new TextSlot[GameScreen.systemConfig.skillCount];
            while (remaining - reader.getPosition() > 0 && i < GameScreen.systemConfig.skillCount) {
                GameScreen.systemConfig.skills[i] = new TextSlot();
                stringRefA = reader.readByte();
                GameScreen.systemConfig.skills[i].text = reader.readString(stringRefA);
                GameScreen.systemConfig.skills[i].icon.imageId = reader.readShort();
                GameScreen.systemConfig.skills[i].icon.frame = reader.readInt();
                GameScreen.systemConfig.skills[i].icon.x = reader.readInt();
                GameScreen.systemConfig.skills[i].icon.y = reader.readInt();
                GameScreen.systemConfig.skills[i].icon.width = reader.readInt();
                GameScreen.systemConfig.skills[i].icon.height = reader.readInt();
                i++;
            }
            GameScreen.systemConfig.itemCount = reader.readByte();
            GameScreen.systemConfig.items = new LabelSlot[GameScreen.systemConfig.itemCount];
            for (int j = 0; j < GameScreen.systemConfig.itemCount; j++) {
                GameScreen.systemConfig.items[j] = new LabelSlot();
            }
            for (int k = 0; remaining - reader.getPosition() > 0 && k < GameScreen.systemConfig.itemCount; k++) {
                stringRefA = reader.readByte();
                GameScreen.systemConfig.items[k].label = reader.readString(stringRefA);
                GameScreen.systemConfig.items[k].type = reader.readByte();
                stringRefB = reader.readByte();
                GameScreen.systemConfig.items[k].detail = reader.readString(stringRefB);
                GameScreen.systemConfig.items[k].icon.imageId = reader.readShort();
                GameScreen.systemConfig.items[k].icon.frame = reader.readInt();
                GameScreen.systemConfig.items[k].icon.x = reader.readInt();
                GameScreen.systemConfig.items[k].icon.y = reader.readInt();
                GameScreen.systemConfig.items[k].icon.width = reader.readInt();
                GameScreen.systemConfig.items[k].icon.height = reader.readInt();
            }
            GameScreen.showSystemConfig();
            GameScreen.refreshSystemConfig();
            GameScreen.setState(14);
            GameScreen.loading = false;
        }
    }

    // Coordinates are shifted by 120 after reading
    protected static final void readDeviceTable(int remaining) {
        GameScreen.deviceTable = new DeviceTable();
        if (GameScreen.deviceTable != null) {
            GameScreen.deviceTable.type = reader.readByte();
            GameScreen.deviceTable.id = reader.readInt();
            stringRefA = reader.readByte();
            GameScreen.deviceTable.title = reader.readString(stringRefA);
            GameScreen.deviceTable.background = reader.readShort();
            GameScreen.deviceTable.rectCount = reader.readShort();
            GameScreen.deviceTable.markerCount = reader.readShort();
        }
        for (int i = 0; remaining - reader.getPosition() > 0 && i < 50 && i < GameScreen.deviceTable.rectCount; i++) {
            GameScreen.deviceTable.rects[i].left = reader.readShort();
            GameScreen.deviceTable.rects[i].top = reader.readShort();
            GameScreen.deviceTable.rects[i].right = reader.readShort();
            GameScreen.deviceTable.rects[i].bottom = reader.readShort();
            GameScreen.deviceTable.rects[i].left += 120;
            GameScreen.deviceTable.rects[i].top += 120;
            GameScreen.deviceTable.rects[i].right += 120;
            GameScreen.deviceTable.rects[i].bottom += 120;
        }
        for (int i = 0; remaining - reader.getPosition() > 0 && i < 50 && i < GameScreen.deviceTable.markerCount; i++) {
            GameScreen.deviceTable.markers[i].id = reader.readShort();
            GameScreen.deviceTable.markers[i].x = reader.readShort();
            GameScreen.deviceTable.markers[i].y = reader.readShort();
            GameScreen.deviceTable.markers[i].type = reader.readByte();
            stringRefA = reader.readByte();
            GameScreen.deviceTable.markers[i].name = reader.readString(stringRefA);
            stringRefB = reader.readByte();
            GameScreen.deviceTable.markers[i].description = reader.readString(stringRefB);
            GameScreen.deviceTable.markers[i].x += 120;
            GameScreen.deviceTable.markers[i].y += 120;
        }
        GameScreen.setState(20);
        GameScreen.loading = false;
    }

    protected static final void readRefreshState() {
        GameScreen.resetPlayerView();
        GameScreen.refreshStatus();
        if (GameScreen.getState() == 7) {
            GameScreen.setSubState(0);
        }
    }

    // Only handled in states 21 and 15
    protected static final void readPinCode() {
        if (GameScreen.getState() == 21 || GameScreen.getState() == 15) {
            GameScreen.promptText = null;
            GameScreen.schedule.optionCount = reader.readByte();
            GameScreen.schedule.value = reader.readInt();
            stringRefA = reader.readByte();
            GameScreen.promptText = reader.readString(stringRefA);
            GameScreen.loading = false;
            GameScreen.setState(21);
        }
    }
}
