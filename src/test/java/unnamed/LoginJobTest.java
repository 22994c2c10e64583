package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

import com.dranoto.xyol.j2me.RecordStoreCache;

import standin.StandInServer;

public class LoginJobTest {

	static void login() {
		MainMenuJobTest.menu();
		// Left, then centre from the menu opens the login screen.
		Play.key(-3);
		Play.key(-5);
		Play.waitState(31);
		Play.frames(3);
	}

	static StandInServer.Act act(final int count) {
		Play.waitFor(new Play.Condition() {
			public boolean holds() {
				// The wait holds only at exactly count acts, so a step that sent two acts would
				// never match.
				return Play.server.acts().size() == count;
			}
		}, count + " acts");
		return Play.server.acts().get(count - 1);
	}

	static void typeBoth(String account, String password) {
		Play.key(-5); // account field
		Play.type(account, true);
		Play.key(-2);
		Play.key(-2); // password field
		Play.key(-5);
		Play.type(password, true);
		// The left soft key submits both fields.
		Play.key(-6);
	}

	static String[] stored(String key) {
		return new String[] {RecordStoreCache.getString(key), RecordStoreCache.getString(key + "_0"),
				RecordStoreCache.getString(key + "_1"), RecordStoreCache.getString(key + "_2")};
	}

	@Test
	public void logInStoresTheAccountAndItsHistoryAndChangesThePassword() throws Exception {
		Play.start();
		Play.key(53);
		login();
		Play.key(-6); // nothing stored, nothing typed: the message, nothing sent
		MainMenuJobTest.dialog(911);
		Play.key(-5);
		Play.key(-1); // the password button: change password, with nothing stored
		Play.key(-5);
		Play.key(-6);
		// The change sends account, old and new password in that order, as act 5 shows; with
		// nothing stored all three are empty.
		assertArrayEquals(new String[] {"", "", ""}, act(1).s); // sent, and refused
		MainMenuJobTest.dialog(1);
		Play.key(-5);
		Play.key(-7); // back to log in
		typeBoth("alpha1", "pass1");
		assertArrayEquals(new String[] {"alpha1", "pass1", ""}, act(2).s);
		assertEquals(2, act(2).actId);
		MainMenuJobTest.backToMenu();
		login();
		typeBoth("bravo2", "pass2");
		assertEquals("bravo2", act(3).s[0]);
		Play.waitState(2);
		// The key holds the current value and _0 to _2 hold the history, newest first: bravo2 is
		// both current and newest, alpha1 comes next, and the third slot is empty.
		assertArrayEquals(new String[] {"bravo2", "bravo2", "alpha1", null}, stored("ACCOUNT"));
		assertArrayEquals(new String[] {"pass2", "pass2", "pass1", null}, stored("PASSWORD"));

		MainMenuJobTest.backToMenu();
		login();
		Play.key(-2); // the account button: the saved accounts
		Play.key(-5);
		Play.key(-2); // second row
		Play.key(-5);
		Play.key(-6);
		// The second saved row is alpha1, and its stored password is sent with it.
		assertArrayEquals(new String[] {"alpha1", "pass1", ""}, act(4).s);
		MainMenuJobTest.backToMenu();

		login();
		Play.key(-1); // the password button: change password
		Play.key(-5);
		Play.key(-5);
		Play.type("pass3", true);
		Play.key(-6);
		StandInServer.Act change = act(5);
		// Act 9 is the password change, where act 2 was the log-in.
		assertEquals(9, change.actId);
		assertArrayEquals(new String[] {"alpha1", "pass1", "pass3"}, change.s);
		Play.waitFor(new Play.Condition() {
			public boolean holds() { // the notice follows the stored reply: a read while the game writes the store can miss
				return "The password is changed.".equals(GameScreen.dialog.text);
			}
		}, "the password change's notice");
		assertEquals("pass3", RecordStoreCache.getString("PASSWORD"));
		// After the change the engine stays on the login screen, state 31.
		assertEquals(31, GameScreen.getEngineState());
	}
}
