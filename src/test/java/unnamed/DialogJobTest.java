package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;

public class DialogJobTest {

	static void waitFor(final int dialogType, final int popupMode, int seconds) {
		// seconds * 1000L widens to long before multiplying, so the deadline cannot overflow int.
		long end = System.currentTimeMillis() + seconds * 1000L;
		while (GameScreen.dialog.type != dialogType || GameScreen.popupMenu.mode != popupMode
				|| GameScreen.dialog.openHeight < GameScreen.dialog.height) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("waited in vain for dialog " + dialogType + " / popup " + popupMode);
			}
			Play.frames(1);
		}
	}

	/** The grid's seventh cell (row 3, column 1): the stand-in's rest menu, act 770. */
	static void rest() {
		Play.key(54);
		Play.frames(10);
		Play.key(-2);
		Play.frames(5);
		Play.key(-2);
		Play.frames(5);
		// The cells count row by row in the 3x3 grid, so two downs from cell 0 land on 6.
		assertEquals(6, GameScreen.overlay.cursor);
		Play.key(-5);
	}

	@Test
	public void popupAndConfirmSendTheirCommandsNoticesCloseAndAnUnansweredRequestTimesOut() throws Exception {
		Play.enterMap();
		rest();
		waitFor(0, 2, 15); // the popup menu
		assertEquals(2, GameScreen.popupMenu.count);
		Play.key(-5);
		waitFor(2, 0, 15); // its first item asked to confirm
		// Act 771 is the popup item's request; the confirm box it brings holds action 772, which
		// is sent only once the box is accepted.
		assertEquals(771, Play.server.lastAct(771).actId);
		assertEquals(772, GameScreen.dialog.confirmAction.id);
		Play.key(-5);
		waitFor(1, 0, 15); // the confirmed command's notice closes by itself after ten seconds
		long shown = System.currentTimeMillis();
		assertEquals(772, Play.server.lastAct(772).actId);
		while (GameScreen.dialog.type == 1 && System.currentTimeMillis() - shown < 15000) {
			Play.frames(1);
		}
		// Adding 500 ms before dividing rounds to the nearest second; the delta of 1 accepts 9 to
		// 11.
		assertEquals(10, (System.currentTimeMillis() - shown + 500) / 1000, 1);

		Play.server.silent = true;
		rest(); // never answered
		long sent = System.currentTimeMillis();
		waitFor(1, 0, 60);
		// The unanswered request gives up after about 45 s, with a 2 s margin either way.
		assertEquals(45, (System.currentTimeMillis() - sent + 500) / 1000, 2);
		assertEquals(GameScreen.getStringResource(254), GameScreen.dialog.text);
		assertEquals(101, GameScreen.dialog.closeAction);
		assertFalse(GameScreen.pendingRequest);
		Play.key(-5); // a key closes a notice
		assertEquals(0, GameScreen.dialog.type);
		Play.server.silent = false;
	}
}
