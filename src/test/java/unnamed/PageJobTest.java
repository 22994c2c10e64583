/*
 * Walks the two-tab page end to end. Keys and a tap switch tabs, a row command and a button each
 * send act 601, and the text typed in the TextBox reaches the button's act. sent filters the
 * server's act log, and closeNotice dismisses the notice that answers each act.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

import standin.StandInServer;

public class PageJobTest {

	/**
	 * Collects every recorded act with this id in send order, unlike Play.waitAct, which returns
	 * only the last.
	 */
	static List<StandInServer.Act> sent(int actId) {
		List<StandInServer.Act> acts = new ArrayList<StandInServer.Act>();
		for (StandInServer.Act a : Play.server.acts()) {
			if (a.actId == actId) {
				acts.add(a);
			}
		}
		return acts;
	}

	/** Waits for the notice that answers act 601 and closes it with a key. */
	static void closeNotice() {
		// The closing key is pressed only once the notice is type 1 and fully open, with
		// openHeight at least its height.
		Play.waitFor(() -> GameScreen.dialog.type == 1 && GameScreen.dialog.openHeight >= GameScreen.dialog.height,
				"the notice");
		Play.key(-5);
		Play.waitFor(() -> GameScreen.dialog.type == 0, "the notice closed");
	}

	@Test
	public void thePageSwitchesTabsTakesTheTypedTextAndSendsItsRowAndButtonCommands() throws Exception {
		Play.enterMap();
		CharacterJobTest.openCell(54, 15);
		Play.waitFor(() -> GameScreen.screenState == 202, "the page drawn");
		assertEquals(2, GameScreen.pageView.panelCount);
		assertEquals(0, GameScreen.pageView.selectedPanel);

		// The second tab (rows), its second row, the row's one command.
		CharacterJobTest.keys(-4, -2, -5);
		assertEquals(1, GameScreen.pageView.selectedPanel);
		assertEquals(2, Play.waitAct(601).p[0]);
		closeNotice();
		// Down the rows until the view scrolls; the text edit below lays the page out again.
		Row firstRow = GameScreen.pageView.panels[1].rows[0];
		int firstRowY = firstRow.y;
		// Presses down at most 20 times, stopping as soon as scrollOffset leaves 0.
		for (int n = 0; n < 20 && GameScreen.pageView.panels[1].scrollOffset == 0; n++) {
			Play.key(-2);
		}
		assertTrue(GameScreen.pageView.panels[1].scrollOffset < 0);

		// The first tab by a tap on the tab strip; its field through the TextBox.
		Play.tap(84, 34);
		assertEquals(0, GameScreen.pageView.selectedPanel);
		Play.key(-5);
		Play.type("Hello", true);
		// A second edit, cancelled, leaves the text as it was.
		Play.key(-5);
		Play.type("Oops", false);
		CharacterJobTest.keys(-2, -5);
		// The row command already sent one act 601, so the button's is the second, and get(1)
		// holds its text.
		Play.waitFor(() -> sent(601).size() == 2, "the button's act 601");
		assertEquals("Hello", sent(601).get(1).s[0]);
		closeNotice();
		assertEquals("the scrolled rows keep their places", firstRowY, firstRow.y);

		// Key -7 leaves the page, and the test ends once act 310 is sent and the engine is back in
		// state 7.
		Play.key(-7);
		Play.waitAct(310);
		Play.waitState(7);
	}
}
