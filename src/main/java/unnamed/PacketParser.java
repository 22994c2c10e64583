package unnamed;

/**
 * Parses a queued server packet made of records, each an id, a length and a payload, and hands
 * each record to ActionHandler.
 */
public final class PacketParser extends GameScreen {
    private static ByteReader reader = new ByteReader();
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
            boolean keepRequest = GameScreen.requestPending;
            reader.setData(packetBytes);
            new StringBuffer("GameParser read data=").append(packetBytes.length).toString();
            // skip the two header values
            reader.readByte();
            reader.readByte();
            while (dataLen - reader.position() > 0) {
                int r_act_id = reader.readByte();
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
                    // Each handler reads only its own payload through payloadReader, which is
                    // reset after the handler returns.
                    ActionHandler.payloadReader.setData(payload);
                    switch (r_act_id) {
                        case 1:
                            ActionHandler.onAction1(actLen);
                            break;
                        case 3:
                            ActionHandler.onAction3(actLen);
                            break;
                        case 4:
                            ActionHandler.onAction4And9();
                            break;
                        case 9:
                            ActionHandler.onAction4And9();
                            break;
                        case 10:
                            ActionHandler.onAction10();
                            break;
                        case 11:
                            ActionHandler.onAction11();
                            // After record 11, the request state value is cleared.
                            GameScreen.requestState.value = 0;
                            break;
                        case 15:
                            ActionHandler.onAction15();
                            break;
                        case 16:
                            ActionHandler.onAction16(actLen);
                            break;
                        case 17:
                            ActionHandler.onAction17();
                            break;
                        case 20:
                            ActionHandler.onAction20();
                            break;
                        case 51:
                            ActionHandler.onAction51();
                            break;
                        case 66:
                            ActionHandler.onAction66(actLen);
                            break;
                        case 68:
                            ActionHandler.onAction68();
                            break;
                        case 80:
                            ActionHandler.onAction80(actLen);
                            break;
                        case 85:
                            ActionHandler.onAction85(actLen);
                            break;
                        case 99:
                            ActionHandler.onAction99();
                            break;
                        case 100:
                            ActionHandler.onAction100(actLen);
                            break;
                        case 115:
                            ActionHandler.onAction115();
                            break;
                        case 120:
                            ActionHandler.onAction120();
                            break;
                        case 150:
                            ActionHandler.onAction150();
                            break;
                        case 200:
                            ActionHandler.onAction200(actLen);
                            break;
                        case 205:
                            ActionHandler.onAction205(actLen);
                            // After record 205, the request state value is cleared.
                            GameScreen.requestState.value = 0;
                            break;
                        case 220:
                            ActionHandler.onAction220(actLen);
                            break;
                        case 230:
                            ActionHandler.onAction230();
                            break;
                        case 235:
                            ActionHandler.onAction235();
                            break;
                        case 300:
                            ActionHandler.onAction300();
                            break;
                        case 305:
                            ActionHandler.onAction305();
                            break;
                        case 310:
                            ActionHandler.onAction310();
                            break;
                        case 320:
                            ActionHandler.onAction320(actLen);
                            break;
                        case 330:
                            ActionHandler.onAction330(actLen);
                            break;
                        case 335:
                            ActionHandler.onAction335(actLen);
                            break;
                        case 500:
                            ActionHandler.onAction500(actLen);
                            break;
                        case 501:
                            ActionHandler.onAction501();
                            break;
                        case 503:
                            ActionHandler.onAction503();
                            break;
                        case 505:
                            ActionHandler.onAction505();
                            break;
                        case 510:
                            ActionHandler.onAction510(actLen);
                            break;
                        case 515:
                            ActionHandler.onAction515();
                            break;
                        case 520:
                        case 521:
                            ActionHandler.onAction520Or521(actLen);
                            break;
                        case 590:
                            ActionHandler.onAction590(actLen);
                            break;
                        case 600:
                            ActionHandler.onAction600(actLen);
                            break;
                        case 650:
                            ActionHandler.onAction650();
                            break;
                        case 652:
                            ActionHandler.onAction652();
                            break;
                        case 702:
                            ActionHandler.onAction702(actLen);
                            break;
                        case 706:
                            ActionHandler.onAction706();
                            break;
                        case 720:
                            ActionHandler.onAction720();
                            break;
                        case 730:
                            ActionHandler.onAction730(actLen);
                            break;
                        case 750:
                            ActionHandler.onAction750(actLen);
                            break;
                        case 780:
                            ActionHandler.onAction780(actLen);
                            break;
                        case 791:
                            ActionHandler.onAction791(actLen);
                            break;
                        case 820:
                            ActionHandler.onAction820();
                            break;
                        // Unknown ids are skipped, but they still clear the pending request and
                        // the idle counter below.
                        default:
                            break;
                    }
                    ActionHandler.payloadReader.reset();
                    // Once an id outside the keep set is seen, requestPending is cleared after
                    // every later record as well.
                    if (!keepRequest) {
                        GameScreen.requestPending = false;
                    }
                    // Any parsed record, known or not, resets the idle count.
                    GameScreen.idleTicks = 0;
                    // With request status 1, a positive value is cleared after every record.
                    if (GameScreen.requestState.status == 1 && GameScreen.requestState.value > 0) {
                        GameScreen.requestState.value = 0;
                    }
                    // When the queue value is 1 and its status is positive, pending items are
                    // flushed after each record.
                    if (GameScreen.queueState.value == 1 && GameScreen.queueState.status > 0) {
                        GameScreen.flushPending();
                    }
                    continue;
                }
                new StringBuffer("\n http data error r_act_id=").append(r_act_id).toString();
                // Only a zero id read with the reader at position 6 counts as a server error; a
                // request is marked pending again only for a known server id.
                if (reader.position() == 6) {
                    new StringBuffer("\n server error!!!! r_act_id=").append(r_act_id).toString();
                    if (GameScreen.isKnownCode(serverId)) {
                        GameScreen.requestPending = true;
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
