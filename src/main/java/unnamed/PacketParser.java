/*
 * setPacketData queues a byte array and the act id of the request behind it, and parsePacket
 * consumes it. parsePacket stops the GameScreen timer and skips two header shorts. It then reads
 * records one by one, gives each payload to ClientProtocolHandler through that class's shared
 * reader, and dispatches on the id. After each record it updates shared GameScreen state:
 * pendingRequest, retryCounter, the dialog's animTick and the popup menu. A zero id, or a length
 * that does not fit, ends parsing. The queued array is then dropped, so each packet is parsed
 * once.
 */
package unnamed;

/**
 * Parses a queued server packet made of records, each an id, a length and a payload, and hands
 * each record to its ClientProtocolHandler method.
 */
public final class PacketParser extends GameScreen {
    /**
     * One reader shared by all calls. It is pointed at the queued array at the start of parsing
     * and reset at the end.
     */
    private static DataStream reader = new DataStream();
    private static byte[] packetBytes = null;
    /**
     * Used only when a zero record id is read, to decide whether the request is marked pending
     * again.
     */
    private static int requestActId = 0;

    /**
     * Keeps the array as given; parsePacket parses it on its next call.
     */
    public static void setPacketData(byte[] data, int actId) {
        packetBytes = data;
        requestActId = actId;
    }

    /**
     * Returns 0 when nothing is queued. Otherwise it returns 1, even when parsing stops early on a
     * bad length or a zero id, and the records before that point stay applied.
     */
    public static int parsePacket() {
        if (packetBytes == null) {
            return 0;
        }
        // The timer is stopped before any record changes GameScreen state.
        GameScreen.stopTimer(true);
        // The lock is on the queued array object itself, so it only excludes code synchronizing on
        // that same array.
        synchronized (packetBytes) {
            int dataLen = packetBytes.length;
            // keepRequest starts as the current pendingRequest and can only turn false. If
            // pendingRequest is true and the records are 66 then 120, it stays true. If the
            // records are 66 then 4, it is cleared after record 4. If it starts false, clearing it
            // changes nothing.
            boolean keepRequest = GameScreen.pendingRequest;
            reader.setData(packetBytes);
            new StringBuffer("GameParser read data=").append(packetBytes.length).toString();
            // skip the two header values
            reader.readShort();
            reader.readShort();
            // Each pass consumes one record. The loop ends when no unread bytes remain, when a
            // length check fails or when a zero id is read.
            while (dataLen - reader.position() > 0) {
                int r_act_id = reader.readShort();
                if (r_act_id != 0) {
                    int actLen = reader.readInt();
                    new StringBuffer("\n r_act_id=").append(r_act_id).toString();
                    new StringBuffer(" unpack.getPos()=").append(reader.position()).append(" act_len=").append(actLen).toString();
                    // Rejects a negative length or one larger than the bytes left after the length
                    // field. For example, with dataLen 20, position 10 and actLen 12, 12 > 10, so
                    // parsing stops before reading past the end.
                    if (actLen < 0 || actLen > dataLen - reader.position()) {
                        break;
                    }
                    byte[] payload = reader.readBytes(reader.position(), actLen);
                    // Ids 66, 120, 200, 220 and 310 leave a pending request as it is. Any other
                    // id, including unknown ones, clears keepRequest.
                    if (r_act_id != 66 && r_act_id != 120 && r_act_id != 200 && r_act_id != 220 && r_act_id != 310) {
                        keepRequest = false;
                    }
                    // Each handler reads only its own payload through the handler's reader, which is
                    // reset after the handler returns.
                    ClientProtocolHandler.reader.setData(payload);
                    // Handlers that read a variable number of entries get actLen. Ids 4 and 9
                    // share readAccount, and ids 520 and 521 share readReserveTeam.
                    switch (r_act_id) {
                        case 1:
                            ClientProtocolHandler.readServerList(actLen);
                            break;
                        case 3:
                            ClientProtocolHandler.readRoleList(actLen);
                            break;
                        case 4:
                            ClientProtocolHandler.readAccount();
                            break;
                        case 9:
                            ClientProtocolHandler.readAccount();
                            break;
                        case 10:
                            ClientProtocolHandler.readSessionInfo();
                            break;
                        case 11:
                            ClientProtocolHandler.skipRecord11();
                            // After record 11, the dialog is marked to be drawn again.
                            GameScreen.dialog.animTick = 0;
                            break;
                        case 15:
                            ClientProtocolHandler.readMessageBox();
                            break;
                        case 16:
                            ClientProtocolHandler.readPopupMenu(actLen);
                            break;
                        case 17:
                            ClientProtocolHandler.readValueStepper();
                            break;
                        case 20:
                            ClientProtocolHandler.readPageResult();
                            break;
                        case 51:
                            ClientProtocolHandler.skipRecord51();
                            break;
                        case 66:
                            ClientProtocolHandler.readMessageLog(actLen);
                            break;
                        case 68:
                            ClientProtocolHandler.skipRecord68();
                            break;
                        case 80:
                            ClientProtocolHandler.readCommandMenu(actLen);
                            break;
                        case 85:
                            ClientProtocolHandler.readGridMenu(actLen);
                            break;
                        case 99:
                            ClientProtocolHandler.skipRecord99();
                            break;
                        case 100:
                            ClientProtocolHandler.readMapInfo(actLen);
                            break;
                        case 115:
                            ClientProtocolHandler.skipRecord115();
                            break;
                        case 120:
                            ClientProtocolHandler.readStatusText();
                            break;
                        case 150:
                            ClientProtocolHandler.readBaseInfo();
                            break;
                        case 200:
                            ClientProtocolHandler.readNearbyActors(actLen);
                            break;
                        case 205:
                            ClientProtocolHandler.readNpcs(actLen);
                            // After record 205, the dialog is marked to be drawn again.
                            GameScreen.dialog.animTick = 0;
                            break;
                        case 220:
                            ClientProtocolHandler.readParty(actLen);
                            break;
                        case 230:
                            ClientProtocolHandler.readNotice();
                            break;
                        case 235:
                            ClientProtocolHandler.readRouteTarget();
                            break;
                        case 300:
                            ClientProtocolHandler.readTrackPoint();
                            break;
                        case 305:
                            ClientProtocolHandler.readPlayerInfo();
                            break;
                        case 310:
                            ClientProtocolHandler.readPlayerPosition();
                            break;
                        case 320:
                            ClientProtocolHandler.readPartyRows(actLen);
                            break;
                        case 330:
                            ClientProtocolHandler.readTravelGroup(actLen);
                            break;
                        case 335:
                            ClientProtocolHandler.readNpcTalk(actLen);
                            break;
                        case 500:
                            ClientProtocolHandler.readBattleStart(actLen);
                            break;
                        case 501:
                            ClientProtocolHandler.readPlayerStats();
                            break;
                        case 503:
                            ClientProtocolHandler.readViewWidth();
                            break;
                        case 505:
                            ClientProtocolHandler.readViewHeight();
                            break;
                        case 510:
                            ClientProtocolHandler.readBattleRound(actLen);
                            break;
                        case 515:
                            ClientProtocolHandler.readTurnSignal();
                            break;
                        case 520:
                        case 521:
                            ClientProtocolHandler.readReserveTeam(actLen);
                            break;
                        case 590:
                            ClientProtocolHandler.readBattleResults(actLen);
                            break;
                        case 600:
                            ClientProtocolHandler.readServerPage(actLen);
                            break;
                        case 650:
                            ClientProtocolHandler.readPresetIds();
                            break;
                        case 652:
                            ClientProtocolHandler.readServerCommand();
                            break;
                        case 702:
                            ClientProtocolHandler.readDownloadList(actLen);
                            break;
                        case 706:
                            ClientProtocolHandler.readAttributePage();
                            break;
                        case 720:
                            ClientProtocolHandler.readRefreshState();
                            break;
                        case 730:
                            ClientProtocolHandler.readMapPackList(actLen);
                            break;
                        case 750:
                            ClientProtocolHandler.readEquipment(actLen);
                            break;
                        case 780:
                            ClientProtocolHandler.readCharacterInfo(actLen);
                            break;
                        case 791:
                            ClientProtocolHandler.readWorldMap(actLen);
                            break;
                        case 820:
                            ClientProtocolHandler.readChatTarget();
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
                    // Moves on to the next record. Only a zero id leaves the loop from this point.
                    continue;
                }
                new StringBuffer("\n http data error r_act_id=").append(r_act_id).toString();
                // Only a zero id read with the reader at position 6 counts as a server error; a
                // request is marked pending again only for a known act id.
                if (reader.position() == 6) {
                    new StringBuffer("\n server error!!!! r_act_id=").append(r_act_id).toString();
                    if (GameScreen.isKnownCode(requestActId)) {
                        GameScreen.pendingRequest = true;
                        GameScreen.checkRequestTimeout();
                    }
                }
                // A zero id always ends parsing, whatever the position. Any bytes after it are
                // ignored.
                break;
            }
            // Clearing packetBytes makes the next call return 0 until setPacketData queues new
            // data.
            reader.reset();
            packetBytes = null;
            return 1;
        }
    }
}
