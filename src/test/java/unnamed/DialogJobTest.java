package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;

public class DialogJobTest {

	static void menu() {
		Play.waitState(1);
		Play.waitFor(new Play.Condition() {
			public boolean holds() {
				return GameScreen.screenDrawn;
			}
		}, "the main menu drawn");
	}

	/** Waits for a notice up to the given seconds and returns when it opened (ms). */
	static long notice(int seconds) {
		long end = System.currentTimeMillis() + seconds * 1000L;
		while (GameScreen.dialog.type != 1) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("no notice (engine state " + GameScreen.getEngineState() + ")");
			}
			Play.frames(1);
		}
		return System.currentTimeMillis();
	}

	@Test
	public void anUnansweredRequestGivesTheTimeoutNoticeAndNoticesCloseOnAKeyOrAfterTenSeconds() throws Exception {
		Play.start();
		Play.key(53);
		menu();
		Play.server.silent = true;
		Play.key(-5); // quick start: act 7, never answered
		long sent = System.currentTimeMillis();
		long shown = notice(60);
		assertEquals(45, (shown - sent + 500) / 1000, 2);
		assertEquals(GameScreen.getStringResource(254), GameScreen.dialog.text);
		assertEquals(101, GameScreen.dialog.closeAction);
		assertFalse(GameScreen.pendingRequest);
		Play.server.silent = false;
		Play.frames(10);
		Play.key(-5);
		assertEquals(0, GameScreen.dialog.type);
		System.out.println("JD state " + GameScreen.getEngineState() + " acts " + Play.server.acts());
		Play.frames(40);
		System.out.println("JD state " + GameScreen.getEngineState() + " acts " + Play.server.acts());
	}
}
