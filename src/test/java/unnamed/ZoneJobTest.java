/*
 * Quick-starts to the zone list, presses down past the end of the list, chooses a zone and checks
 * the parameters of act 3.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ZoneJobTest {

	@Test
	public void theListStartsAtTheFirstOfTheTwoZonesAndTheChosenOneIsSentWithTheScreenSize() throws Exception {
		Play.quickStart();
		assertEquals(0, GameScreen.selected);
		Play.frames(5);
		// the second DOWN steps past the last of the two zones and stays on it
		Play.key(-2);
		Play.frames(5);
		Play.key(-2);
		Play.frames(5);
		Play.key(-5);
		// Zone 2, then 0, the 240x320 screen, and 101, the clientVersion that StartJobTest
		// asserts.
		assertArrayEquals(new int[] {2, 0, 240, 320, 101}, Play.waitAct(3).p);
		Play.waitState(4);
	}
}
