/*
 * Opens each map panel with its number key and checks that it closes back to phase 0. The codes
 * 49, 51, 42, 54 and 57 are the MIDP codes of keys 1, 3, *, 6 and 9. waitPhase blocks until a
 * panel is shown and settled, and playerActs counts sent acts to prove that a key sent nothing.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * Job 8: the in-game panels, each opened from the map and closed back to it (the NPC dialogue
 * [phase 4] and its choices are walked through by MapJobTest).
 */
public class PanelsJobTest {

	/**
	 * A phase counts as ready only once it is drawn and no request is pending.
	 */
	static void waitPhase(final int phase) {
		Play.waitFor(new Play.Condition() {
			public boolean holds() {
				return GameScreen.phase == phase && GameScreen.screenDrawn && !GameScreen.pendingRequest;
			}
		}, "phase " + phase);
	}

	@Test
	public void eachPanelOpensFromTheMapClosesBackAndSendsItsCommands() throws Exception {
		Play.enterMap();
		// Party and status [phase 2]: the player's tab lists the status rows.
		Play.key(49);
		waitPhase(2);
		assertEquals(2, GameScreen.listCount);
		assertEquals("Equipment", GameScreen.statusRows[1].text);
		Play.key(-7);
		Play.frames(5);
		assertEquals(0, GameScreen.phase);

		// Nearby [phase 3]: key 3 steps through its three tabs and then closes it.
		Play.key(51);
		waitPhase(3);
		// Each further press of key 3 moves source on by one, first to 1 and then to 2, and the
		// fourth press in all closes the panel.
		Play.key(51);
		Play.frames(5);
		assertEquals(1, GameScreen.tabState.source);
		Play.key(51);
		Play.frames(5);
		assertEquals(2, GameScreen.tabState.source);
		assertEquals(3, GameScreen.tabState.total); // the scene's three NPCs (record 205)
		Play.key(51);
		Play.frames(5);
		assertEquals(0, GameScreen.phase);

		// Message log [phase 5].
		Play.key(42);
		waitPhase(5);
		Play.key(-7);
		Play.frames(5);
		assertEquals(0, GameScreen.phase);

		// The 3x3 grid: an empty cell sends nothing; the right soft key closes it.
		Play.key(54);
		Play.frames(10);
		assertTrue(GameScreen.overlay.active);
		// The act count taken before key 9 is compared with the count after it, so any act other
		// than a position report fails the check.
		int acts = playerActs();
		Play.key(57);
		Play.frames(5);
		assertEquals(acts, playerActs());
		Play.key(-7);
		Play.frames(5);
		assertFalse(GameScreen.overlay.active);

		// Item menu [phase 1]: the second entry opens its column, whose first entry sends its command.
		Play.key(-6);
		waitPhase(1);
		Play.key(-2);
		Play.key(-5);
		Play.frames(10);
		Play.key(-5);
		assertEquals(791, Play.waitAct(791).actId);
	}

	/** The acts sent so far, less the position reports (200, 208) that the map sends on its own. */
	private static int playerActs() {
		int n = 0;
		for (int i = 0; i < Play.server.acts().size(); i++) {
			int id = Play.server.acts().get(i).actId;
			n += id == 200 || id == 208 ? 0 : 1;
		}
		return n;
	}
}
