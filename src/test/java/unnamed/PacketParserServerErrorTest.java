/*
 * Checks that a reply whose first record id is 0 raises the notice only for a tracked act: act 3
 * leaves the dialog alone, while act 702 opens it, counts one retry and clears the pending
 * request.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;

/**
 * A reply whose first id is 0 is the server's error. The notice it raises needs the running game,
 * and the game's own loop may be the one that parses the reply.
 */
public class PacketParserServerErrorTest {

	private static void reply(int actId) {
		// the [u16][u16] header, then a zero id
		PacketParser.setPacketData(new byte[6], actId);
		PacketParser.parsePacket();
		// Three frames give the running game's loop time to open the notice before the asserts
		// read the dialog.
		Play.frames(3);
	}

	@Test
	public void aZeroFirstIdFailsOnlyATrackedRequestWithTheTimeoutNotice() throws Exception {
		Play.start();
		GameScreen.dialog.closeAction = 0;
		reply(3);
		assertEquals(0, GameScreen.dialog.closeAction);
		reply(702);
		assertEquals(101, GameScreen.dialog.closeAction);
		assertEquals(GameScreen.getStringResource(254), GameScreen.dialog.text);
		assertEquals(1, GameScreen.retryCounter);
		assertFalse(GameScreen.pendingRequest);
	}
}
