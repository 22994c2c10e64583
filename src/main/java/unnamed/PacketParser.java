package unnamed;

/**
 * Parses a queued server packet made of records, each an id, a length and a payload, and hands
 * each record to its ClientProtocolHandler method.
 */
public final class PacketParser extends GameScreen {
    private static DataStream reader = new DataStream();
    private static byte[] packetBytes = null;
    private static int serverId = 0;

    /**
     * Keeps the array as given; startTimer parses it on its next call.
     */
    public static void setPacketData(byte[] data, int code) {
        packetBytes = data;
        serverId = code;
    }

    /**
     * Returns 0 when no packet is queued and 1 after a packet has been parsed, even if parsing
     * stopped early.
     */
    public static int startTimer() {
        if (packetBytes == null) {
            return 0;
        }
        GameScreen.stopTimer(true);
        // Holds the packet's monitor for the whole parse.
        synchronized (packetBytes) {
            int dataLen = packetBytes.length;
            // The pending request survives only if every record id is one of 66, 120, 200, 220 or
            // 310.
            boolean keepRequest = GameScreen.pendingRequest;
            reader.setData(packetBytes);
            new StringBuffer("GameParser read data=").append(packetBytes.length).toString();
            // skip the two header values
            reader.readShort();
            reader.readShort();
            while (dataLen - reader.position() > 0) {
                int r_act_id = reader.readShort();
                // Any id of 0 ends parsing; only nonzero ids carry a length and payload.
                if (r_act_id != 0) {
                    int actLen = reader.readInt();
                    new StringBuffer("\n r_act_id=").append(r_act_id).toString();
                    new StringBuffer(" unpack.getPos()=").append(reader.position()).append(" act_len=").append(actLen).toString();
                    // A negative length, or one longer than the bytes left, stops parsing and
                    // drops the rest of the packet.
                    if (actLen < 0 || actLen > dataLen - reader.position()) {
                        break;
                    }
                    byte[] payload = reader.readBytes(reader.position(), actLen);
                    if (r_act_id != 66 && r_act_id != 120 && r_act_id != 200 && r_act_id != 220 && r_act_id != 310) {
                        keepRequest = false;
                    }
                    // Each handler reads only its own payload through the handler's reader, which is
                    // reset after the handler returns.
                    ClientProtocolHandler.reader.setData(payload);
                    switch (r_act_id) {
                        case 1:
                            ClientProtocolHandler.readPathList(actLen);
                            break;
                        case 3:
                            ClientProtocolHandler.readAlarmList(actLen);
                            break;
                        case 4:
                            ClientProtocolHandler.startTimer();
                            break;
                        case 9:
                            ClientProtocolHandler.startTimer();
                            break;
                        case 10:
                            ClientProtocolHandler.readSessionInfo();
                            break;
                        case 11:
                            ClientProtocolHandler.skipPacket();
                            // After record 11, the dialog is marked to be drawn again.
                            GameScreen.dialog.animTick = 0;
                            break;
                        case 15:
                            ClientProtocolHandler.readSystemState();
                            break;
                        case 16:
                            ClientProtocolHandler.readZoneList(actLen);
                            break;
                        case 17:
                            ClientProtocolHandler.readAreaSettings();
                            break;
                        case 20:
                            ClientProtocolHandler.readModeFlag();
                            break;
                        case 51:
                            ClientProtocolHandler.skipReserved();
                            break;
                        case 66:
                            ClientProtocolHandler.readDeviceState(actLen);
                            break;
                        case 68:
                            ClientProtocolHandler.skipPacketX();
                            break;
                        case 80:
                            ClientProtocolHandler.readCameraList(actLen);
                            break;
                        case 85:
                            ClientProtocolHandler.readSensorList(actLen);
                            break;
                        case 99:
                            ClientProtocolHandler.skipPacketY();
                            break;
                        case 100:
                            ClientProtocolHandler.readPanelLayout(actLen);
                            break;
                        case 115:
                            ClientProtocolHandler.skipPacketZ();
                            break;
                        case 120:
                            ClientProtocolHandler.readTimerValue();
                            break;
                        case 150:
                            ClientProtocolHandler.readBaseInfo();
                            break;
                        case 200:
                            ClientProtocolHandler.readHeaterStates(actLen);
                            break;
                        case 205:
                            ClientProtocolHandler.readZoneGroups(actLen);
                            // After record 205, the dialog is marked to be drawn again.
                            GameScreen.dialog.animTick = 0;
                            break;
                        case 220:
                            ClientProtocolHandler.readTouchSetup(actLen);
                            break;
                        case 230:
                            ClientProtocolHandler.readNotice();
                            break;
                        case 235:
                            ClientProtocolHandler.readCoordinates();
                            break;
                        case 300:
                            ClientProtocolHandler.readPosition();
                            break;
                        case 305:
                            ClientProtocolHandler.readDeviceUpdate();
                            break;
                        case 310:
                            ClientProtocolHandler.readMeterData();
                            break;
                        case 320:
                            ClientProtocolHandler.readOutputList(actLen);
                            break;
                        case 330:
                            ClientProtocolHandler.readRelayGroup(actLen);
                            break;
                        case 335:
                            ClientProtocolHandler.readScheduleList(actLen);
                            break;
                        case 500:
                            ClientProtocolHandler.readProgramList(actLen);
                            break;
                        case 501:
                            ClientProtocolHandler.readPlayerStats();
                            break;
                        case 503:
                            ClientProtocolHandler.readLevel();
                            break;
                        case 505:
                            ClientProtocolHandler.readThreshold();
                            break;
                        case 510:
                            ClientProtocolHandler.readRuleList(actLen);
                            break;
                        case 515:
                            ClientProtocolHandler.readCounter();
                            break;
                        case 520:
                        case 521:
                            ClientProtocolHandler.readEventList(actLen);
                            break;
                        case 590:
                            ClientProtocolHandler.readMessageList(actLen);
                            break;
                        case 600:
                            ClientProtocolHandler.readDeviceTree(actLen);
                            break;
                        case 650:
                            ClientProtocolHandler.readPresetIds();
                            break;
                        case 652:
                            ClientProtocolHandler.readLoginInfo();
                            break;
                        case 702:
                            ClientProtocolHandler.readLanguageStrings(actLen);
                            break;
                        case 706:
                            ClientProtocolHandler.readArmingPage();
                            break;
                        case 720:
                            ClientProtocolHandler.readRefreshState();
                            break;
                        case 730:
                            ClientProtocolHandler.readArmingSets(actLen);
                            break;
                        case 750:
                            ClientProtocolHandler.readArmingSetup(actLen);
                            break;
                        case 780:
                            ClientProtocolHandler.readSystemConfig(actLen);
                            break;
                        case 791:
                            ClientProtocolHandler.readDeviceTable(actLen);
                            break;
                        case 820:
                            ClientProtocolHandler.readPinCode();
                            break;
                        // Unknown ids are skipped, but they still clear the pending request and
                        // the retry counter below.
                        default:
                            break;
                    }
                    ClientProtocolHandler.reader.reset();
                    // Once an id outside the keep set is seen, pendingRequest is cleared after
                    // every later record as well.
                    if (!keepRequest) {
                        GameScreen.pendingRequest = false;
                    }
                    // Any parsed record, known or not, resets the retry count.
                    GameScreen.retryCounter = 0;
                    // A dialog with an action pending is drawn again after every record.
                    if (GameScreen.dialog.actionPending == 1 && GameScreen.dialog.animTick > 0) {
                        GameScreen.dialog.animTick = 0;
                    }
                    // An open popup menu with an action pending is closed after each record.
                    if (GameScreen.popupMenu.actionPending == 1 && GameScreen.popupMenu.mode > 0) {
                        GameScreen.closePopupMenu();
                    }
                    continue;
                }
                new StringBuffer("\n http data error r_act_id=").append(r_act_id).toString();
                // Only a zero id read with the reader at position 6 counts as a server error; a
                // request is marked pending again only for a known server id.
                if (reader.position() == 6) {
                    new StringBuffer("\n server error!!!! r_act_id=").append(r_act_id).toString();
                    if (GameScreen.isKnownCode(serverId)) {
                        GameScreen.pendingRequest = true;
                        GameScreen.checkRequestTimeout();
                    }
                }
                break;
            }
            // Clearing the queued packet makes later calls return 0 until setPacketData is called
            // again.
            reader.reset();
            packetBytes = null;
            return 1;
        }
    }
}
