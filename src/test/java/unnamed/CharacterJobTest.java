package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

import standin.StandInServer;

public class CharacterJobTest {

	/** Opens the map's 3x3 grid (key 6) and picks a cell by its digit key. */
	static void openCell(int digitKey, int state) {
		// The grid takes the digit only once overlay mode is 1, so the wait has to sit between the
		// two keys.
		Play.key(54);
		Play.waitFor(() -> GameScreen.overlay.mode == 1, "the grid");
		Play.key(digitKey);
		Play.waitState(state);
	}

	/** Waits until the screen has slid open (it takes no input before). */
	static void waitOpen(Play.Condition open) {
		Play.waitFor(open, "the panel open");
		// Two more frames let the opened panel settle before any key is sent.
		Play.frames(2);
	}

	static void keys(int... codes) {
		for (int code : codes) {
			Play.key(code);
		}
	}

	@Test
	public void pointsAreSpentAndConfirmedAnItemIsWornAndTheInfoScreenOpensAndCloses() throws Exception {
		Play.enterMap();

		openCell(49, 12);
		waitOpen(() -> GameScreen.armingPage.panelWidth == 119);
		assertEquals(5, GameScreen.armingPage.freePoints);
		// Three points to the first stat, then five to the second, where only two are left.
		keys(-4, -4, -4, -2, -4, -4, -4, -4, -4);
		assertEquals(0, GameScreen.armingPage.freePoints);
		// The left soft key asks for the confirm dialog; a second press, once the box has fully
		// grown, sends act 721.
		Play.key(-6);
		Play.waitFor(() -> GameScreen.dialog.type == 2 && GameScreen.dialog.openHeight >= GameScreen.dialog.height,
				"the confirm dialog");
		Play.key(-6);
		StandInServer.Act points = Play.waitAct(721);
		// The act carries the page id, then the points given to each stat: 3, the capped 2, and 0
		// for the third.
		assertEquals(GameScreen.armingPage.id, points.p[0]);
		assertEquals(3, points.p[1]);
		assertEquals(2, points.p[2]);
		assertEquals(0, points.p[3]);
		// The page is rebuilt from the reply, so the wait is on the new strength 8 and the end of
		// the pending request.
		Play.waitFor(() -> !GameScreen.pendingRequest && GameScreen.armingPage.strength == 8, "the new page");
		assertEquals(7, GameScreen.armingPage.agility);
		// The confirm dialog may still stand over the new page: right soft closes it.
		if (GameScreen.dialog.type != 0) {
			Play.key(-7);
		}
		waitOpen(() -> GameScreen.armingPage.panelWidth == 119);
		Play.key(-7);
		Play.waitState(7);

		openCell(50, 13);
		waitOpen(() -> GameScreen.equipMenu.slotReveal >= 90);
		// Slot 3 holds nothing, so taking its item off sends nothing.
		keys(-2, -2, -2, -5, -5);
		Play.frames(5);
		// lastAct gives null while no act with that id has been sent.
		assertNull(Play.server.lastAct(732));
		// Back to the slots; slot 2, its list, the ring.
		keys(-7, -1, -5, -2, -5);
		StandInServer.Act worn = Play.waitAct(732);
		// The ring's id 803 and slot 2 are sent; slotItemIds[2] is then checked against the page
		// rebuilt from the reply.
		assertEquals(803, worn.p[0]);
		assertEquals(2, worn.p[1]);
		Play.waitFor(() -> !GameScreen.pendingRequest && GameScreen.equipMenu.slotItemIds[2] == 3, "the ring worn");
		waitOpen(() -> GameScreen.equipMenu.slotReveal >= 90);
		Play.key(-7);
		Play.waitState(7);

		openCell(51, 14);
		waitOpen(() -> GameScreen.characterInfo.panelWidth == 112);
		assertEquals(GameScreen.playerMover.actor.name, GameScreen.characterInfo.name);
		Play.key(-7);
		Play.waitState(7);
	}
}
