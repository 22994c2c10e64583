/*
 * Registers from the main menu. The fields are filled through the system TextBox; a too-short
 * account shows message 911 and sends nothing, while a valid form sends act 6 and stores the
 * login.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

import com.dranoto.xyol.j2me.RecordStoreCache;

import standin.StandInServer;

public class RegisterJobTest {

	@Test
	public void registerSendsAct6WithTheTypedFieldsAndNothingForAShortOne() throws Exception {
		Play.start();
		Play.key(53);
		MainMenuJobTest.menu();
		Play.key(-1);
		Play.key(-5);
		Play.waitState(30);
		Play.frames(3);
		Play.key(-5); // account field
		Play.type("abc", true);
		Play.key(-2); // password field
		Play.key(-5);
		Play.type("secret", true);
		Play.key(-5);
		Play.type("other", false); // cancel keeps "secret"
		Play.key(-6); // a 3-character account: the message, nothing sent
		MainMenuJobTest.dialog(911);
		// No act has reached the server yet, so the short account was stopped on the client.
		assertEquals(0, Play.server.acts().size());
		Play.key(-5);
		Play.key(-1);
		Play.key(-5);
		// Key -1 goes back up to the account field, which now gets a seven-character name.
		Play.type("newhero", true);
		Play.key(-6);
		StandInServer.Act register = Play.waitAct(6);
		assertEquals(1, register.p[0]); // loginType 1: no account stored yet
		assertArrayEquals(new String[] {"newhero", "secret", ""}, register.s);
		Play.waitState(2);
		assertEquals("newhero", RecordStoreCache.getString("ACCOUNT"));
		assertEquals("secret", RecordStoreCache.getString("PASSWORD"));
		// State 2 was reached without any act 2 being sent.
		assertNull(Play.server.lastAct(2));
	}
}
