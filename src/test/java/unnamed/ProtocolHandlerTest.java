/*
 * Feeds single hand-built records into the running game and checks what each handler stores: the
 * login history, the role list, the message log, a battle batch and a moving actor. Rec writes
 * little-endian fields, and feed wraps one payload in a reply and waits for the frame loop to
 * consume it.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

import org.junit.BeforeClass;
import org.junit.Test;

import com.dranoto.xyol.j2me.RecordStoreCache;

import standin.StandInServer;

public class ProtocolHandlerTest {

	/** A record payload as the server writes it: little-endian, strings behind their length. */
	static final class Rec {
		final ByteArrayOutputStream b = new ByteArrayOutputStream();

		Rec u8(int v) {
			b.write(v);
			return this;
		}

		Rec u16(int v) {
			// Fields nest: u16 is two u8 calls and i32 is two u16 calls, so i32(0x01020304) writes
			// 04 03 02 01.
			return u8(v).u8(v >> 8);
		}

		Rec i32(int v) {
			return u16(v).u16(v >> 16);
		}

		Rec str(String s) {
			u8(s.length());
			b.write(s.getBytes(), 0, s.length());
			return this;
		}

		Rec text(String s) {
			u16(s.length());
			b.write(s.getBytes(), 0, s.length());
			return this;
		}

		Rec cmd(int id, int a, int b, int c, int d, int e) {
			return u16(id).i32(a).i32(b).i32(c).i32(d).i32(e);
		}
	}

	/** Hands one record to the game as ServerConnection does, and waits until its frame loop has parsed it. */
	static void feed(int recordId, Rec payload) {
		byte[] p = payload.b.toByteArray();
		// The reply is the u16 pair 0, 1, then the single record [u16 id][i32 len][payload], then
		// a trailing zero id that ends the record loop.
		Rec packet = new Rec().u16(0).u16(1).u16(recordId).i32(p.length);
		packet.b.write(p, 0, p.length);
		PacketParser.setPacketData(packet.u16(0).b.toByteArray(), 0);
		// The game's frame loop does the parsing, and packetBytes reads null once it has, so the
		// test polls that private field by reflection.
		Play.waitFor(() -> {
			try {
				Field f = PacketParser.class.getDeclaredField("packetBytes");
				f.setAccessible(true);
				return f.get(null) == null;
			} catch (Exception e) {
				throw new AssertionError(e);
			}
		}, "record " + recordId + " parsed");
		Play.frames(2);
	}

	@BeforeClass
	public static void start() throws Exception {
		// One game serves the whole class, so each test sees whatever state the earlier tests
		// left, such as the stored logins.
		Play.start();
	}

	static void login(int recordId, String account, String password) {
		feed(recordId, new Rec().str(account).str(password));
	}

	static String[] history(String key) {
		return new String[] {RecordStoreCache.getString(key), RecordStoreCache.getString(key + "_0"),
				RecordStoreCache.getString(key + "_1"), RecordStoreCache.getString(key + "_2")};
	}

	@Test
	public void theLoginRecordsKeepTheLastThreeDifferentLoginsNewestFirst() {
		login(4, "ann", "p1");
		login(9, "bob", "p2");
		login(4, "bob", "p2"); // the same as the newest: not stored twice
		assertArrayEquals(new String[] {"bob", "bob", "ann", null}, history("ACCOUNT"));
		login(9, "bob", "p3"); // the same account with a new password counts as another login
		login(4, "cat", "p4"); // the oldest falls out
		assertArrayEquals(new String[] {"cat", "cat", "bob", "bob"}, history("ACCOUNT"));
		// bob/p2 and bob/p3 both stay while ann is dropped, so a login is told apart by its
		// account and password together.
		assertArrayEquals(new String[] {"p4", "p4", "p3", "p2"}, history("PASSWORD"));
	}

	static Rec roles(int count) {
		Rec r = new Rec().text("session").u8(count).str("");
		for (int i = 1; i <= count; i++) {
			// Role i gets id 100 + i and level i, so the third entry checked below is 103 at level
			// 3.
			r.i32(100 + i).str("Role" + i).u16(i).str("info").i32(2000000).i32(0).u8(1).str("Meadow");
		}
		return r;
	}

	@Test
	public void theRoleRecordShowsAtMostThreeRolesAndWithoutRolesOpensCreate() {
		// selected starts at 5 so that the handler's reset to 0 shows; four roles lead to state 4,
		// and none lead to state 3.
		GameScreen.selected = 5;
		feed(3, roles(4));
		assertEquals(4, GameScreen.getEngineState());
		assertEquals(0, GameScreen.selected);
		assertEquals(103, GameScreen.roleList.entries[2].id);
		assertEquals("Role3", GameScreen.roleList.entries[2].name);
		assertEquals(3, GameScreen.roleList.entries[2].level);
		feed(3, roles(0));
		assertEquals(3, GameScreen.getEngineState());
	}

	@Test
	public void theLogRecordFillsTheMessageLogInTheRecordsFieldOrder() {
		Rec log = new Rec().u8(9).u8(0);
		// Each entry is written in the order its fields are asserted: u16 category, i32 active,
		// time, sender, text, u8 iconType, i32 iconShown and link text.
		log.u16(1).i32(1).str("12:00").str("Ann").str("hi").u8(5).i32(1).str("Sword");
		log.u16(4).i32(0).str("12:01").str("Bob").str("yo").u8(0).i32(0).str("");
		feed(66, log);
		assertEquals(2, GameScreen.layoutState.entryCount);
		assertEquals(9, GameScreen.layoutState.unreadFlags);
		LogEntry first = GameScreen.layoutState.entries[0];
		assertArrayEquals(new Object[] {1, 1, "12:00", "Ann", "hi", 5, 1, "Sword"}, new Object[] {first.category,
				first.active, first.time, first.sender, first.text, first.iconType, first.iconShown, first.linkText});
		assertEquals(4, GameScreen.layoutState.entries[1].category);
		assertEquals(0, GameScreen.layoutState.entries[1].active);
	}

	@Test
	public void theBattleBatchSendsSlotFourAndTheOtherReadyFightersInSlotOrder() throws Exception {
		for (int slot = 4; slot < 8; slot++) {
			Fighter unit = GameScreen.mainTeam.units[slot];
			unit.spriteId = slot == 7 ? 0 : 1; // slot 7 is empty
			unit.state = slot == 4 || slot == 5 ? 7 : 0; // slot 4 counts even in state 7, slot 5 does not
			unit.action.id = 99; // x is not sent
			unit.action.y = slot;
			unit.action.width = 10 + slot;
			unit.action.height = 20 + slot;
			unit.action.rowCount = 30 + slot;
			unit.action.colCount = 40 + slot;
		}
		// launchActions is private, so it is called by reflection; of the slots set above, only 4
		// and 6 pass its checks.
		Method launch = BattleScreen.class.getDeclaredMethod("launchActions");
		launch.setAccessible(true);
		launch.invoke(null);
		StandInServer.Act batch = Play.waitAct(508);
		assertEquals(2, batch.count);
		// Five values per fighter (y, width, height, rowCount and colCount) for four places: slot
		// 4, slot 6, and then two zeroed places.
		assertArrayEquals(new int[] {4, 14, 24, 34, 44, 6, 16, 26, 36, 46, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0}, batch.fighters);
	}

	@Test
	public void anActorAlreadyNearbyKeepsItsPlaceAndWalksToTheNewOne() {
		Play.waitFor(() -> !GameScreen.pendingRequest, "no answer still to come"); // its packet would take this one's place
		Mover near = GameScreen.movers[0];
		near.actor.id = 77;
		near.actor.x = 36;
		near.actor.y = 60;
		Rec r = new Rec().u8(1).i32(77).str("Ann").u8(1).u8(5).u8(0).u16(0).i32(2000000).i32(0).i32(0).i32(0);
		feed(200, r.u16(130).u16(60)); // three cells to the right
		assertEquals(near, GameScreen.movers[0]);
		// The same Mover stays at 36, 60, and only its target becomes 132, 60 from the sent 130,
		// 60.
		assertArrayEquals(new int[] {36, 60, 132, 60}, new int[] {near.actor.x, near.actor.y, near.actor.targetX, near.actor.targetY});
		near.actor.id = 0;
	}
}
