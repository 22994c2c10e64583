package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.lang.reflect.Field;
import java.util.List;

import org.junit.Test;

import standin.StandInServer;

public class BattleJobTest {

	@Test
	public void walkingIntoTheMonsterOpensTheBattleWhoseCommandsSkillsAndItemsAreSentPlayedBackAndEndBackOnTheMap()
			throws Exception {
		Play.enterMap();
		Actor goblin = null;
		for (int i = 0; i < GameScreen.actorCount; i++) {
			if (GameScreen.actors[i].category == 1) {
				goblin = GameScreen.actors[i];
			}
		}
		// The player taps the monster and walks into it (no battle starts in the first 5 s on a map).
		for (int i = 0; i < 30 && Play.server.lastAct(500) == null; i++) {
			if (GameScreen.getEngineState() == 7) {
				int bottom = GameScreen.layoutState.height - 10;
				Play.tap(Math.max(10, Math.min(230, GameScreen.toScreenX(goblin.x) + (i % 3 - 1) * 6)),
						Math.max(40, Math.min(bottom, GameScreen.toScreenY(goblin.y) - 8)));
			}
			Play.frames(10);
		}
		Play.waitAct(500);
		assertEquals(goblin.id, Play.server.lastAct(500).p[0]);
		Play.waitState(10);
		waitPhase(3);
		Fighter enemy = GameScreen.mainTeam.units[0];
		assertEquals("Goblin", enemy.label);
		assertEquals(60, enemy.hp);

		// Round 1 by keys: the first command (attack) and the first living target.
		Play.key(-5);
		waitPhase(4);
		Play.key(-5);
		// Between this attack and round 2's skill, only the second and fourth values change, from
		// 1 and 0 to 2 and 2.
		assertFighters(1, new int[] {6001, 1, 1, 0, 0});
		waitPhase(3);
		// The goblin drops by 25 a round in this script: 60, 35, then 10.
		assertEquals(35, enemy.hp);
		assertEquals(92, GameScreen.mainTeam.units[4].hp);

		// Round 2 by taps: the skill entry (row 1), the player's one skill, then the monster.
		Play.tap(120, 104 + 16 + 9);
		waitPhase(5);
		Play.tap(160, 140);
		waitPhase(4);
		Play.tap(enemy.screenX, enemy.screenY - 16);
		assertFighters(2, new int[] {6001, 2, 1, 2, 0});
		waitPhase(3);
		assertEquals(2, GameScreen.ruleSet.entries[0].kind);
		assertEquals(2, GameScreen.ruleSet.entries[0].level);
		assertEquals(10, enemy.hp);

		// Round 3: the third entry lists three rows, 16 px apart from y 134, whose counts came in no
		// record 650, so taps on row 1 (its middle and its top) are refused and nothing is sent; back,
		// then the item entry (row 3) opens the server's bag page, whose button hands the item to the
		// battle, aimed at the player himself.
		Play.key(-2);
		Play.key(-2);
		Play.key(-5);
		waitPhase(6);
		// Row 1 spans y 150 to 166, so 134+18+9 = 161 is its middle and 134+16+1 = 151 its top;
		// after both taps the phase is still 6 and only two 508 batches exist.
		Play.tap(160, 134 + 18 + 9);
		Play.tap(160, 134 + 16 + 1);
		Play.frames(5);
		assertEquals(6, phase());
		assertEquals(2, count(508));
		Play.key(-7);
		waitPhase(3);
		// Three presses of -2 move from the first entry down to row 3, the item entry, whose
		// choice sends act 700 and opens engine state 15.
		Play.key(-2);
		Play.key(-2);
		Play.key(-2);
		Play.key(-5);
		Play.waitAct(700);
		Play.waitState(15);
		Play.waitFor(new Play.Condition() {
			public boolean holds() {
				return GameScreen.screenState == 202;
			}
		}, "the bag page's intro");
		Play.key(-5);
		Play.waitState(10);
		waitPhase(7);
		Play.key(-5);
		assertFighters(3, new int[] {4, 3, 0, 901, 0});

		// The last round ends the battle: its result lines come one notice at a time.
		Play.waitFor(new Play.Condition() {
			public boolean holds() {
				return GameScreen.dialog.type != 0;
			}
		}, "the first result notice");
		assertEquals("You won.", GameScreen.dialog.text);
		Play.key(-5);
		Play.waitFor(new Play.Condition() {
			public boolean holds() {
				return "Experience +30".equals(GameScreen.dialog.text) && GameScreen.dialog.type != 0;
			}
		}, "the second result notice");
		Play.key(-5);
		waitPhase(12);
		Play.key(-5);
		Play.waitAct(310);
		Play.waitState(7);
	}

	/** Waits for the nth 508 batch and checks its first action (one fighter, so the other three are 0). */
	private static void assertFighters(final int n, int[] first) {
		Play.waitFor(new Play.Condition() {
			public boolean holds() {
				return count(508) >= n;
			}
		}, "batch " + n);
		StandInServer.Act batch = Play.server.lastAct(508);
		assertEquals(1, batch.type);
		assertEquals(1, batch.count);
		int[] sent = new int[5];
		System.arraycopy(batch.fighters, 0, sent, 0, 5);
		assertArrayEquals(first, sent);
		// Positions 5 to 19 of the 20-value batch must be zero because only one fighter acted.
		for (int i = 5; i < 20; i++) {
			assertEquals(0, batch.fighters[i]);
		}
	}

	private static int count(int actId) {
		int n = 0;
		List<StandInServer.Act> acts = Play.server.acts();
		for (StandInServer.Act a : acts) {
			if (a.actId == actId) {
				n++;
			}
		}
		return n;
	}

	private static int phase() {
		try {
			// phase is a private static field, so reflection reads it with a null instance; any
			// failure becomes an AssertionError.
			Field f = BattleScreen.class.getDeclaredField("phase");
			f.setAccessible(true);
			return f.getInt(null);
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	private static void waitPhase(final int phase) {
		Play.waitFor(new Play.Condition() {
			public boolean holds() {
				// A phase counts only once no request is pending, and two more frames pass before
				// the test acts.
				return phase() == phase && !GameScreen.pendingRequest;
			}
		}, "battle phase " + phase + " (now " + phase() + ")");
		Play.frames(2);
	}
}
