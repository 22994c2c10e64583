/*
 * Walks the role screen. An empty slot leads to the create screen without sending an act, the
 * chosen grid cell goes out as act 390, and the new role then appears in slot 2 and is entered
 * with act 5 carrying its id.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class RoleJobTest {

	static void waitForInput() {
		Play.waitFor(new Play.Condition() {
			public boolean holds() {
				// Keys are pressed only after the transition passes step 15, the screen is drawn
				// and no request is pending.
				return GameScreen.transition.step > 15 && GameScreen.screenDrawn && !GameScreen.pendingRequest;
			}
		}, "the role screen to take input");
	}

	@Test
	public void anEmptySlotLeadsToCreateWhoseGridCellIsSentAnd5SelectsTheNewRole() throws Exception {
		Play.quickStart();
		Play.frames(5);
		Play.key(-5);
		Play.waitState(4);
		waitForInput();
		// the stand-in's two roles fill slots 0 and 1; the third RIGHT stays on the last slot, which is
		// empty: choosing it sends nothing and leads to the create screen
		Play.key(-4);
		Play.key(-4);
		Play.key(-4);
		assertEquals(2, GameScreen.selected);
		Play.key(-5);
		Play.waitState(3);
		assertNull(Play.server.lastAct(5));
		waitForInput();
		// to the grid's first cell (the third UP stays there), then one down and one column right
		for (int key : new int[] {-1, -1, -1, -2, -4}) {
			Play.key(key);
		}
		Play.key(-5);
		assertArrayEquals(new int[] {1, 5, 0, 0, 101}, Play.waitAct(390).p);
		Play.waitState(4);
		RoleInfo created = GameScreen.roleList.entries[2];
		assertTrue(created.id > 0);
		waitForInput();
		// Two RIGHT presses reach slot 2, where the created role was placed.
		Play.key(-4);
		Play.key(-4);
		Play.key(-5);
		assertArrayEquals(new int[] {created.id, 0, 0, 0, 101}, Play.waitAct(5).p);
	}
}
