/*
 * Travels by the world map twice: first to the second place, checking act 232 and map 1000002,
 * then backing out with act 100, which leaves the map unchanged.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Job 13: the world map, opened from the 3x3 grid; travel to a chosen place (act 232), or back (100). */
public class WorldMapJobTest {

	static void openWorldMap() {
		// Keys 6 and 4 (codes 54 and 52) open the grid and pick the world map, which sends act 791
		// and enters state 20.
		Play.key(54);
		Play.frames(10);
		Play.key(52);
		Play.waitAct(791);
		Play.waitState(20);
		Play.waitFor(new Play.Condition() {
			public boolean holds() {
				return GameScreen.screenDrawn;
			}
		}, "the world map drawn");
	}

	/** Waits for the map; its file comes between the models the map asks for, which takes a while. */
	static void waitMap(int mapId) {
		long end = System.currentTimeMillis() + 90000;
		while (GameScreen.getEngineState() != 7 || MapScreen.getMapId() != mapId) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("map " + mapId + " not entered (engine state " + GameScreen.getEngineState() + ")");
			}
			Play.frames(5);
		}
	}

	@Test
	public void choosingTheSecondPlaceTravelsThereAndBackKeepsThePlace() throws Exception {
		Play.enterMap();
		openWorldMap();
		Play.key(-4);
		Play.key(-5);
		assertEquals(2, Play.waitAct(232).p[0]);
		waitMap(1000002);

		Play.frames(10);
		openWorldMap();
		Play.key(-7);
		Play.waitAct(100);
		waitMap(1000002);
	}
}
