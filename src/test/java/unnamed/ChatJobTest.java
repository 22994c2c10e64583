/*
 * Opens the chat composer from the message log twice. The first time no text is typed: the test
 * checks that no act 260 is sent and that the notice closes on a key. The second time it types a
 * line and checks the act's text, channel and source. It also checks the two-entry log that the
 * reply rebuilds.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

import standin.StandInServer;

/** Job 9: a chat line composed from the message log through the TextBox and sent with act 260. */
public class ChatJobTest {

	static void openComposer() {
		// Key 42 brings up the message log; waitPhase(5) holds until that phase, and the left soft
		// key then moves on to the composer state 21.
		Play.key(42);
		PanelsJobTest.waitPhase(5);
		Play.key(-6);
		Play.waitState(21);
		// Like the main menu, the composer takes keys only after it has drawn a full frame.
		Play.waitFor(new Play.Condition() {
			public boolean holds() {
				return GameScreen.screenDrawn;
			}
		}, "the composer drawn");
	}

	@Test
	public void theTypedLineReachesTheServerAsAct260AndTheMapComesBack() throws Exception {
		Play.enterMap();
		// An empty line is not sent: a notice says so, and the composer closes back to the map.
		openComposer();
		Play.key(-6);
		Play.waitState(7);
		Play.frames(5);
		assertEquals(1, GameScreen.dialog.type);
		assertNull(Play.server.lastAct(260));
		Play.frames(10);
		Play.key(-5);
		Play.frames(5);
		assertEquals(0, GameScreen.dialog.type);

		openComposer();
		// Centre focuses the text box before the line is typed.
		Play.key(-5);
		Play.type("hello there", true);
		assertEquals("hello there", GameScreen.tabState.inputText);
		Play.key(-6);
		StandInServer.Act act = Play.waitAct(260);
		assertEquals("hello there", act.s[0]);
		// p[0] is the channel currently shown in the layout state, so the line is filed under the
		// open tab.
		assertEquals(GameScreen.layoutState.channel, act.p[0]);
		assertEquals(0, act.p[1]); // composed from the message log (phase 5)
		Play.waitState(7);
		// Record 66 in the reply: the log holds the stand-in's login line and the typed one, on its tab.
		Play.waitFor(new Play.Condition() {
			public boolean holds() {
				return GameScreen.layoutState.entryCount == 2;
			}
		}, "the line in the log");
		LogEntry line = GameScreen.layoutState.entries[1];
		assertEquals("hello there", line.text);
		assertEquals(GameScreen.playerMover.actor.name, line.sender);
		assertEquals(act.p[0], line.category);
		assertEquals(0, GameScreen.layoutState.entries[0].category);
	}
}
