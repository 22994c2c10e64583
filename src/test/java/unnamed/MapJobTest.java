package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import standin.StandInServer;

public class MapJobTest {

	static Actor hero() {
		return GameScreen.playerMover.actor;
	}

	/** Taps the centre of a map cell and waits until the hero's route there (whole cells) has ended. */
	static void tapCell(int col, int row) {
		// toScreenX and toScreenY turn map pixels into screen coordinates under the current
		// camera.
		Play.tap(MapScreen.toScreenX(col * 24 + 12), MapScreen.toScreenY(row * 24 + 12));
		Play.waitFor(new Play.Condition() {
			public boolean holds() {
				// A pathIndex below zero means no route is left, and action 0 means the hero is
				// standing.
				return GameScreen.playerMover.pathIndex < 0 && hero().action == 0;
			}
		}, "the end of the route");
	}

	/** Waits (the map file may be downloaded first) until the hero walks on the given map again. */
	static void waitMap(int mapId) {
		long end = System.currentTimeMillis() + 60000;
		// All three must hold: the map id switches before the state and the phase are back to
		// walking.
		while (MapScreen.getMapId() != mapId || GameScreen.getEngineState() != 7 || GameScreen.phase != 0) {
			assertTrue("map " + mapId + " not reached", System.currentTimeMillis() < end);
			Play.frames(5);
		}
	}

	/** Talks with the nearest NPC (FIRE, the act given), reads its two lines, picks a choice (2 Goodbye, 3 cloud). */
	static StandInServer.Act talk(int act, int choice) {
		Play.key(-5);
		Play.waitFor(new Play.Condition() {
			public boolean holds() {
				return GameScreen.phase == 4 && GameScreen.transition.dirty != 0;
			}
		}, "the talk");
		StandInServer.Act opened = Play.waitAct(act);
		// Two FIRE presses read the two lines, then one or two downs reach choice 2 or 3 before
		// FIRE picks it; each key waits for the talk to redraw.
		for (int key : choice == 2 ? new int[] {-5, -5, -2, -5} : new int[] {-5, -5, -2, -2, -5}) {
			Play.waitFor(new Play.Condition() {
				public boolean holds() {
					return GameScreen.transition.dirty != 0;
				}
			}, "the talk's next line or choice");
			Play.key(key);
		}
		Play.waitFor(new Play.Condition() {
			public boolean holds() {
				return GameScreen.phase == 0;
			}
		}, "the talk to close");
		// Act 205 carries the NPC id from the opening act, then the choice twice.
		assertArrayEquals(new int[] {opened.p[0], choice, choice, 0, 0}, Play.server.lastAct(205).p);
		return opened;
	}

	@Test
	public void walksByKeyAndTapTalksToNpcsAndTravelsByPortalAndByCloud() throws Exception {
		Play.enterMap();
		assertTrue(Play.server.fetched().contains("1000001.xym"));
		assertEquals(1000001, MapScreen.getMapId());
		// The hero starts at (60, 156), in column 2, row 6.
		assertEquals(60, hero().x);
		assertEquals(156, hero().y);

		// by key: right is held until the hero stands in column 3, two cells from the Elder
		Play.display().keyPressed(-4);
		Play.waitFor(new Play.Condition() {
			public boolean holds() {
				// 3 * 24 = 72 is the left edge of column 3.
				return hero().x >= 3 * 24;
			}
		}, "the walk to the right");
		Play.display().keyReleased(-4);
		Play.frames(5);
		int x = hero().x;
		assertTrue(x > 60);
		assertEquals(156, hero().y);
		// the nearest NPC in reach (the Elder, cell 5,4) carries the marker
		Effect marker = GameScreen.getEffect(9900002);
		// The marker's pixel position over 24 gives the Elder's cell (5, 4).
		assertEquals(5, marker.x / 24);
		assertEquals(4, marker.y / 24);

		// leaving the map phase (the item menu, left soft key) sends the position with 208
		Play.key(-6);
		Play.waitFor(new Play.Condition() {
			public boolean holds() {
				// p[1] != 60 skips an earlier 208 sent from the start position and waits for the
				// one that carries the new x.
				return GameScreen.phase == 1 && Play.server.lastAct(208).p[1] != 60;
			}
		}, "act 208");
		// Act 208 reads 0, x, y, 10000 and the map id.
		assertArrayEquals(new int[] {0, x, 156, 10000, 1000001}, Play.server.lastAct(208).p);
		Play.frames(10);
		Play.key(-7);
		Play.waitFor(new Play.Condition() {
			public boolean holds() {
				return GameScreen.phase == 0;
			}
		}, "the map phase");
		assertEquals(5001, talk(205, 2).p[0]);

		// a tap on the blocked rock (cells 7-8, rows 8-9) routes to a free cell beside it
		tapCell(7, 8);
		int col = hero().x / 24;
		int row = hero().y / 24;
		// isWalkable takes the row first, then the column.
		assertTrue(MapScreen.isWalkable(row, col));
		assertTrue(col >= 6 && col <= 9 && row >= 7 && row <= 10 && !(col >= 7 && col <= 8 && row >= 8 && row <= 9));

		// by tap (A* route) next to the Pedlar; the camera follows the hero to the middle
		tapCell(8, 4);
		assertEquals(8, hero().x / 24);
		assertEquals(4, hero().y / 24);
		assertEquals(120, MapScreen.toScreenX(hero().x));
		assertEquals(5002, talk(206, 2).p[0]);

		// the portal: fade (state 5), act 201 to the next map, its file downloaded, then walking there
		Play.tap(MapScreen.toScreenX(13 * 24 + 12), MapScreen.toScreenY(6 * 24 + 12));
		Play.waitState(5);
		assertEquals(1000002, Play.waitAct(201).p[0]);
		waitMap(1000002);
		assertTrue(Play.server.fetched().contains("1000002.xym"));
		// The hero arrives at the centre of column 12, 12 * 24 + 12 = 300, with y unchanged.
		assertEquals(12 * 24 + 12, hero().x);
		assertEquals(156, hero().y);

		// cloud travel, the Elder's third choice (record 330): the hero flies off, the fade [5], the clouds [6],
		// act 201 to the place behind the portal, and the hero arrives back on map 1000001
		tapCell(6, 4);
		talk(205, 3);
		Play.waitState(5);
		Play.waitState(6);
		Play.waitFor(new Play.Condition() {
			public boolean holds() {
				return Play.server.lastAct(201).p[0] == 1000001;
			}
		}, "act 201 to map 1000001");
		waitMap(1000001);
	}
}
