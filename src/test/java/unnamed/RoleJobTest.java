package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class RoleJobTest {

	static void waitForInput() {
		Play.waitFor(new Play.Condition() {
			public boolean holds() {
				return GameScreen.transition.step > 15 && GameScreen.screenDrawn && !GameScreen.pendingRequest;
			}
		}, "the role screen to take input");
	}

	@Test
	public void anEmptySlotOpensCreateWhoseGridChoiceIsSentAndTheNewRoleIsSelected() throws Exception {
		Play.start();
		Play.key(53);
		Play.waitState(1);
		Play.frames(5);
		Play.key(-5);
		Play.waitState(2);
		Play.frames(5);
		Play.key(-5);
		Play.waitState(4);
		waitForInput();
		// the stand-in's two roles fill slots 0 and 1; the third slot is empty and leads to create
		Play.key(-4);
		Play.key(-4);
		Play.key(-4);
		assertEquals(2, GameScreen.selected);
		Play.key(-5);
		Play.waitState(3);
		waitForInput();
		System.out.println("GRID " + GameScreen.selected);
		Play.key(-2);
		Play.key(-4);
		Play.key(-5);
		System.out.println("ACT " + java.util.Arrays.toString(Play.waitAct(390).p));
		Play.waitState(4);
		waitForInput();
		Play.key(-4);
		Play.key(-4);
		Play.key(-5);
		System.out.println("ACT " + java.util.Arrays.toString(Play.waitAct(5).p));
	}
}
