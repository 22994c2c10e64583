/*
 * Tests GameScreen.computePath on small maps loaded through MapFilesTest. route places the actor
 * and goal at pixels inside the given 24 px cells, for example col 3 as x 3*24+5 = 77. walk then
 * replays the directions, checking that each cell is walkable and that the walk ends on the goal.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

/** The A* route on maps loaded by MapScreen, walked with its walkability as the map screen walks it. */
public class AutoRouterTest {

	@BeforeClass
	public static void game() throws Exception {
		Play.start();
	}

	/** Asks for a route from cell (col, row) to cell (goalCol, goalRow) (pixels inside the cells), over an old route. */
	static Mover route(int col, int row, int goalCol, int goalRow) {
		Mover mover = new Mover();
		// The old route of 4s and stepCount 3 must both be overwritten; a new route has to carry
		// its own 0 terminator.
		java.util.Arrays.fill(mover.route, 4);
		mover.actor.x = col * 24 + 5;
		mover.actor.y = row * 24 + 20;
		mover.actor.targetX = goalCol * 24 + 20;
		mover.actor.targetY = goalRow * 24 + 1;
		mover.stepCount = 3;
		GameScreen.computePath(mover);
		return mover;
	}

	/** Walks the route's steps (1 up, 2 down, 3 left, 4 right, ended by 0) on walkable cells; returns the step count. */
	static int walk(Mover mover, int col, int row, int goalCol, int goalRow) {
		// A found route leaves pathIndex and stepCount at 0 and the actor's action at 2.
		assertEquals(0, mover.pathIndex);
		assertEquals(2, mover.actor.action);
		assertEquals(0, mover.stepCount);
		int steps = 0;
		for (; mover.route[steps] != 0; steps++) {
			int dir = mover.route[steps];
			row += dir == 1 ? -1 : dir == 2 ? 1 : 0;
			col += dir == 3 ? -1 : dir == 4 ? 1 : 0;
			assertTrue("step " + steps + " onto " + col + "," + row, MapScreen.isWalkable(row, col));
		}
		assertEquals(goalCol, col);
		assertEquals(goalRow, row);
		return steps;
	}

	@Test
	public void theRouteIsTheShortestWayAroundBlockedCells() throws Exception {
		MapFilesTest.loadMap(9200001, MapFilesTest.xym(
				"..........",
				".####.###.",
				".#......#.",
				".#.####.#.",
				".#.#..#.#.",
				"...#.##.#.",
				"####......"));
		// a dearer way to an open cell must not replace a cheaper one (that gave 19 and 22 steps here)
		assertEquals(17, walk(route(0, 4, 9, 4), 0, 4, 9, 4));
		assertEquals(20, walk(route(0, 2, 4, 4), 0, 2, 4, 4));
	}

	@Test
	public void noRouteToAnEnclosedCellOrPast88StepsAndNoneNeededWithinTheCell() throws Exception {
		MapFilesTest.loadMap(9200002, MapFilesTest.xym(
				"......",
				".###..",
				".#.#..",
				".###.#"));
		// Cell (2,2) is walled on all four sides, so pathIndex is -1 and the route is empty.
		Mover none = route(0, 0, 2, 2);
		assertEquals(-1, none.pathIndex);
		assertEquals(0, none.route[0]);
		// Start and goal in one cell need no steps.
		Mover here = route(4, 2, 4, 2);
		assertEquals(0, here.pathIndex);
		assertEquals(0, here.route[0]);

		StringBuilder line = new StringBuilder();
		for (int i = 0; i < 90; i++) {
			line.append('.');
		}
		MapFilesTest.loadMap(9200003, MapFilesTest.xym(line.toString(), line.toString()));
		// 88 steps along the first row still fit, but goal (88,1) needs 88 + 1 = 89, more than the
		// route allows, so it gets no route.
		assertEquals(88, walk(route(0, 0, 88, 0), 0, 0, 88, 0));
		assertEquals(-1, route(0, 0, 88, 1).pathIndex);
	}
}
