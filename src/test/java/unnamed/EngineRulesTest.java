package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import unnamed.ProtocolHandlerTest.Rec;

public class EngineRulesTest {

	@BeforeClass
	public static void start() throws Exception {
		Play.start();
	}

	@Before
	public void mainMenu() {
		// A test that ended at the title, for example after the disconnect, is brought back to the
		// menu before the next one runs.
		if (GameScreen.getEngineState() != 1) {
			Play.frames(10);
			Play.key(53);
			MainMenuJobTest.menu();
		}
	}

	/** A key's release (game key code) or a tap, as GameView hands them to the engine. */
	static void release(int key) {
		ServiceLocator.postInput(0, 1, key, key);
	}

	static void press(int key) {
		ServiceLocator.postInput(0, 0, key, key);
	}

	static void tap(int x, int y) {
		ServiceLocator.postInput(0, 2, x, y);
	}

	static void dialogOpen() {
		Play.waitFor(() -> GameScreen.dialog.type != 0 && GameScreen.dialog.openHeight >= GameScreen.dialog.height,
				"the dialog open");
	}

	static void answered() {
		Play.waitFor(() -> !GameScreen.pendingRequest, "the answer");
	}

	static void popupOpen() {
		Play.waitFor(() -> GameScreen.popupMenu.mode == 2, "the popup open");
	}

	@Test
	public void dialogKeysWaitForTheOpenBoxMoveTheChoiceAndSendTheChosenAction() {
		// Engine's own confirm box has no button chosen yet, and takes no key while it opens.
		Engine.openMessageBox("Sure?", "", 961, 1, 2, 3, 4, 5);
		release(17);
		assertFalse(GameScreen.pendingRequest);
		dialogOpen();
		release(20); // fire with no button chosen
		assertEquals(2, GameScreen.dialog.type);
		assertFalse(GameScreen.pendingRequest);
		release(15); // the second button: fire closes, nothing sent
		release(20);
		assertEquals(0, GameScreen.dialog.type);
		assertFalse(GameScreen.pendingRequest);
		Engine.openMessageBox("Sure?", "", 961, 1, 2, 3, 4, 5);
		dialogOpen();
		release(17); // the left soft key confirms
		// The five ints given to openMessageBox after the code 961 come back as the act's
		// parameters.
		assertArrayEquals(new int[] {1, 2, 3, 4, 5}, Play.waitAct(961).p);
		answered();
		release(18); // the right soft key closes
		assertEquals(0, GameScreen.dialog.type);

		// The server's three-button box: the choice stops at the third; the second sends the cancel action.
		feedDialog(4);
		dialogOpen();
		assertEquals(0, GameScreen.dialog.selection);
		// Three presses from 0 end at 2: the choice does not wrap past the last button.
		release(15);
		release(15);
		release(15);
		assertEquals(2, GameScreen.dialog.selection);
		// One step back selects the second button, whose command is the cancel action 963.
		release(14);
		release(20);
		assertArrayEquals(new int[] {7, 8, 9, 10, 11}, Play.waitAct(963).p);
		answered();
		release(15);
		release(20); // the third closes
		assertEquals(0, GameScreen.dialog.type);
		// The two-action box of type 3: the right soft key sends its cancel action and leaves the box to the answer.
		feedDialog(3);
		dialogOpen();
		release(18);
		Play.waitFor(() -> Play.server.acts().stream().filter(a -> a.actId == 963).count() == 2, "the second cancel");
		answered();
		assertEquals(3, GameScreen.dialog.type);
		Engine.closeDialog();
	}

	private static void feedDialog(int type) {
		// Record 15 reads a u16, the type byte and the text, then two labelled commands of an id
		// and five ints each, then an i32.
		ProtocolHandlerTest.feed(15, new Rec().u16(0).u8(type).text("Choose").str("A").cmd(962, 1, 1, 1, 1, 1).str("B")
				.cmd(963, 7, 8, 9, 10, 11).i32(0));
	}

	/** Opens the server's popup over a screen that has done its repaint (a repaint request closes a popup). */
	private static void feedPopup(int x, int y) {
		GameScreen.screenState = 100;
		Rec r = new Rec().u16(x).u16(y).u8(3);
		r.str("One").cmd(0, 0, 0, 0, 0, 0).str("Two").cmd(964, 1, 2, 3, 4, 5).str("Three").cmd(965, 6, 7, 8, 9, 10);
		ProtocolHandlerTest.feed(16, r);
	}

	@Test
	public void popupKeysWrapAndActOnARowWithACommandAndTapsChooseBeforeTheyAct() {
		feedPopup(0, 0); // no place given: the default one
		// With x and y both 0 the popup sits at x 85 and 50 px above the middle of the display.
		assertEquals(85, GameScreen.popupMenu.x);
		assertEquals(GameScreen.halfDisplayHeight - 50, GameScreen.popupMenu.y);
		popupOpen();
		press(12); // up from the first row: the last
		assertEquals(2, GameScreen.popupMenu.selected);
		popupOpen();
		press(13); // down from the last row: the first
		assertEquals(0, GameScreen.popupMenu.selected);
		popupOpen();
		press(20); // the first row has no command
		assertFalse(GameScreen.pendingRequest);
		press(13);
		popupOpen();
		press(20);
		assertArrayEquals(new int[] {1, 2, 3, 4, 5}, Play.waitAct(964).p);
		answered();
		Play.waitFor(() -> GameScreen.popupMenu.mode == 0, "the popup closed by the answer");

		// The next popup opens too (the action of the last one is done). Rows are 17 px from 3 px
		// below the top: y 40 puts the third row at 77..94.
		feedPopup(20, 40);
		popupOpen();
		// y 85 falls in the third row and x 50 inside the menu; the first tap only selects that
		// row.
		tap(50, 85);
		assertEquals(2, GameScreen.popupMenu.selected);
		assertFalse(GameScreen.pendingRequest);
		popupOpen();
		tap(200, 85); // outside: closed, nothing sent
		assertEquals(0, GameScreen.popupMenu.mode);
		assertFalse(GameScreen.pendingRequest);
		feedPopup(20, 40);
		popupOpen();
		tap(50, 85);
		popupOpen();
		tap(50, 85);
		assertArrayEquals(new int[] {6, 7, 8, 9, 10}, Play.waitAct(965).p);
		answered();
		Play.frames(3);
		press(18);
	}

	@Test
	public void pageStatesWithoutTheirPageAreRefused() {
		// With the three page objects null, each of states 12 to 14 is refused and the engine
		// stays in state 1.
		GameScreen.armingPage = null;
		GameScreen.equipMenu = null;
		GameScreen.characterInfo = null;
		for (int state = 12; state <= 14; state++) {
			Engine.setState(state);
			assertEquals(1, Engine.getState());
		}
	}

	/** Sets the request timer's start back past its 45 s, so the next frame finds the request unanswered. */
	private static void timeOut() throws Exception {
		Field start = GameScreen.class.getDeclaredField("timerStartMillis");
		start.setAccessible(true);
		// The field holds an int, hence the cast; going back 46000 ms puts the start 1 s past the
		// 45 s limit.
		start.setInt(null, (int) System.currentTimeMillis() - 46000);
		dialogOpen();
	}

	@Test
	public void theFourthUnansweredRequestInARowDisconnectsAndAnAnswerRestartsTheCount() throws Exception {
		Play.server.silent = true;
		try {
			// Requests 1 to 3 time out, and record 51 answers before request 4. Requests 4 to 7
			// then time out four in a row, and the seventh disconnects instead of showing notice
			// 254.
			for (int n = 1; n <= 7; n++) {
				if (n == 4) {
					ProtocolHandlerTest.feed(51, new Rec()); // an answer between
				}
				GameScreen.sendCommandArgs(966, 0, 0, 0, 0, 0, true);
				assertTrue(GameScreen.pendingRequest);
				// Waiting until the link holds act 966 makes sure the request is queued before its
				// timer start is moved back.
				Play.waitFor(() -> ServiceLocator.getServerLink().getCurrentActId() == 966, "the request queued");
				timeOut();
				assertFalse(GameScreen.pendingRequest);
				if (n < 7) {
					assertEquals("notice " + n, GameScreen.getStringResource(254), GameScreen.dialog.text);
					assertEquals(101, GameScreen.dialog.closeAction);
					release(20);
					assertEquals(0, GameScreen.dialog.type);
				}
			}
			assertEquals(GameScreen.getStringResource(255), GameScreen.dialog.text);
			// A current act id of 0 shows that the link has been dropped.
			assertEquals(0, ServiceLocator.getServerLink().getCurrentActId()); // disconnected
			release(20); // closing it goes back to the title
			assertEquals(0, GameScreen.getEngineState());
		} finally {
			Play.server.silent = false;
		}
	}

	@Test
	public void aResentRequestCountsItsResendsUntilAFreshSend() {
		GameScreen.sendCommandArgs(967, 0, 0, 0, 0, 0, true);
		// Each retry of the same request raises the count (1, then 2), and a fresh send resets it,
		// so the next retry returns 1 again.
		assertEquals(1, GameScreen.retryLastCommand());
		assertEquals(2, GameScreen.retryLastCommand());
		GameScreen.sendCommandArgs(967, 0, 0, 0, 0, 0, true);
		assertEquals(1, GameScreen.retryLastCommand());
		// The link must drain every copy and its answer so that the next test starts with no
		// request pending.
		Play.waitFor(() -> ServiceLocator.getServerLink().getCurrentActId() == 0, "all sent");
		Play.frames(20);
		answered();
	}

	@Test
	public void aStateChangedInsideAFrameFreesTheOtherScreensAtItsEnd() {
		// A fresh RoleList stands for a screen the main menu does not own, so the state change has
		// to free it.
		GameScreen.roleList = new RoleList(); // the role list, not shown in the main menu
		Engine.showNotice("Bye");
		GameScreen.dialog.closeAction = 99; // closing goes to the title
		GameScreen.dialog.openedAt -= 11000; // the notice closes itself in the next frame
		// The state changes inside a frame and the other screens are freed at that frame's end, so
		// two more frames pass before roleList is checked.
		Play.waitFor(() -> GameScreen.getEngineState() == 0, "the title");
		Play.frames(2);
		assertNull(GameScreen.roleList);
	}

	@Test
	public void theZoneListPagesOnlyOnToAPageThatHoldsZones() {
		// Record 1 reads an i32 and a byte, then ten zone entries, each an id, a name, two bytes,
		// a string, three 255 bytes and a string.
		Rec zones = new Rec().i32(1).u8(0);
		for (int id = 1; id <= 10; id++) {
			zones.u8(id).str("Zone " + id).u8(1).u8(0).str("").u8(255).u8(255).u8(255).str("");
		}
		ProtocolHandlerTest.feed(1, zones);
		Play.waitState(2);
		for (int page = 0; page < 2; page++) {
			Play.waitFor(() -> GameScreen.screenDrawn, "the list drawn");
			Play.key(-4); // the next page, once: the second page is the last of ten zones
		}
		Play.waitFor(() -> GameScreen.screenDrawn, "the list drawn");
		// On the last page the right strip has no page holding zones to go to, so the selection
		// stays at 5.
		Play.tap(200, 265 + GameScreen.yOffset); // the right paging strip
		assertEquals(5, GameScreen.selected);
		MainMenuJobTest.backToMenu();
	}
}
