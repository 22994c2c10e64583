/*
 * Starts the game and checks the reported screen height, the client version and the title state;
 * then key 5 (code 53) opens the main menu, state 1.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class StartJobTest {

	@Test
	public void theTitleReportsTheScreenAndAKeyOpensTheMainMenu() throws Exception {
		Play.start();
		assertEquals(320, GameScreen.displayHeight);
		assertEquals(101, GameScreen.clientVersion);
		Play.frames(5);
		assertEquals(0, GameScreen.getEngineState());
		Play.key(53);
		Play.waitState(1);
	}
}
