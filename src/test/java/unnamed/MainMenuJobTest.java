/*
 * Steps through the main menu's cross of entries. Centre is quick register or the stored log-in,
 * and up, left, down and right lead to the other screens. The test checks acts and record store
 * contents along the way. menu, backToMenu and dialog are sync points that the other job tests
 * share. Input is sent only after the menu's first full draw, and dialog waits for a fully grown
 * box with a given close action.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.microemu.MIDletBridge;

import com.dranoto.xyol.j2me.RecordStoreCache;

import standin.StandInServer;

public class MainMenuJobTest {

	/** The menu takes input once its first full draw is done. */
	static void menu() {
		Play.waitState(1);
		Play.waitFor(new Play.Condition() {
			public boolean holds() {
				return GameScreen.screenDrawn;
			}
		}, "the main menu drawn");
	}

	/** From the zone list, back to the title and on to the menu (the key's release may already pass the title). */
	static void backToMenu() {
		Play.waitState(2);
		Play.key(-7);
		Play.waitFor(new Play.Condition() {
			public boolean holds() {
				return GameScreen.getEngineState() != 2;
			}
		}, "the title");
		// Key 53 goes from the title to the menu; if the key's release already passed the title,
		// no press is needed.
		if (GameScreen.getEngineState() == 0) {
			Play.key(53);
		}
		menu();
	}

	static void dialog(final int code) {
		Play.waitFor(new Play.Condition() {
			public boolean holds() {
				return GameScreen.dialog.type != 0 && GameScreen.dialog.closeAction == code
						&& GameScreen.dialog.openHeight >= GameScreen.dialog.height;
			}
		}, "dialog " + code);
	}

	@Test
	public void quickStartThenTheCrossOpensRegisterLoginRepairAndExit() throws Exception {
		Play.start();
		Play.key(53);
		menu();
		Play.key(-5); // centre, nothing stored: quick register
		Play.waitAct(7);
		backToMenu();
		// Quick register has stored the account by the time the zone list is left.
		String account = RecordStoreCache.getString("ACCOUNT");
		assertNotNull(account);
		Play.key(-5); // centre again: the stored account logs in
		StandInServer.Act login = Play.waitAct(2);
		assertEquals(account, login.s[0]);
		backToMenu(); // the reply is stored by then: a read while the game writes the store can miss
		assertEquals(RecordStoreCache.getString("PASSWORD"), login.s[1]);

		// (120, 200) lies on the up entry, selection 2; the second tap on it opens state 30.
		Play.tap(120, 200); // up: a tap selects, a second one confirms
		assertEquals(2, GameScreen.selected);
		Play.tap(120, 200);
		Play.waitState(30);
		Play.key(-7);
		menu();
		Play.key(-3); // left
		Play.key(-5);
		Play.waitState(31);
		Play.key(-7);
		menu();

		// A one-byte map file stands for a download, so that repair can be seen removing it.
		RecordStoreCache.put("1000001.xym", new byte[] {1});
		Play.key(-2); // down: repair asks first; cancel keeps the stores
		Play.key(-5);
		dialog(920);
		Play.key(-7);
		assertNotNull(RecordStoreCache.get("1000001.xym"));
		Play.key(-2);
		Play.key(-5);
		dialog(920);
		Play.key(-6);
		dialog(911);
		assertNull(RecordStoreCache.get("1000001.xym"));
		// Repair removes the map file but keeps the stored account.
		assertEquals(account, RecordStoreCache.getString("ACCOUNT"));
		Play.key(-5);

		Play.key(-4); // right: exit
		Play.key(-5);
		Play.waitFor(new Play.Condition() {
			public boolean holds() {
				// isLauncher turns true once the MIDlet is destroyed and the emulator is back at
				// its launcher.
				return MIDletBridge.getMIDletContext().isLauncher();
			}
		}, "the MIDlet destroyed");
	}
}
