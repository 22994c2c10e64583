/*
 * Builds replies byte by byte in one reused buffer, hands them to PacketParser and reads the
 * static game fields the record handlers set. Each test pins one rule of the record loop: a
 * payload is bounded by its own length, a zero id or an impossible length stops parsing, and the
 * ids seen decide the pending-request flag.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;

import org.junit.Test;

/**
 * The reply's record loop and the little-endian reader under it, run on replies built here: a
 * [u16][u16] header, then records [u16 id][i32 len][len bytes].
 */
public class PacketParserTest {

	private final ByteArrayOutputStream out = new ByteArrayOutputStream();

	/**
	 * Writes the low bytes of value, least significant first, and returns this so calls chain;
	 * le(0x9234, 2) writes 34 92.
	 */
	private PacketParserTest le(int value, int bytes) {
		for (int i = 0; i < bytes; i++) {
			out.write(value >> (8 * i));
		}
		return this;
	}

	private PacketParserTest record(int id, int... payload) {
		le(id, 2).le(payload.length, 4);
		for (int b : payload) {
			out.write(b);
		}
		return this;
	}

	/**
	 * The buffer is reset once its bytes are handed over, so each reply is built from empty.
	 */
	private int parse(int actId) {
		PacketParser.setPacketData(out.toByteArray(), actId);
		out.reset();
		return PacketParser.parsePacket();
	}

	@Test
	public void eachRecordGetsItsOwnPayloadAndAnUnknownIdIsSkippedByItsLength() {
		GameScreen.retryCounter = 2;
		// 120: a length byte and that many bytes of text; 503: an unsigned little-endian short
		le(7, 2).le(8, 2).record(120, 3, 'a', 'b', 'c').record(999, 1, 2, 3, 4, 5).record(503, 0x34, 0x92);
		// parsePacket returns 1 for the reply just set. The five bytes of the unknown id 999 are
		// skipped by its length, so 503 still reads 34 92 as 0x9234.
		assertEquals(1, parse(100));
		assertEquals("abc", GameScreen.statusText);
		assertEquals(0x9234, GameScreen.mainTeam.viewWidth);
		assertEquals(0, GameScreen.retryCounter);
		assertEquals(0, PacketParser.parsePacket());
		// a handler reading past its payload gets 0 and the bytes that exist, never the next record's
		le(0, 4).record(503, 0x7F).record(120, 5, 'x', 'y').record(505, 0x11, 0x22);
		parse(100);
		// 503 reads a short from one byte, getting 0x7F with 0 for the absent high byte, and 120
		// claims five bytes of text but its payload holds only x and y.
		assertEquals(0x7F, GameScreen.mainTeam.viewWidth);
		assertEquals("xy", GameScreen.statusText);
		assertEquals(0x2211, GameScreen.mainTeam.viewHeight);
	}

	@Test
	public void aZeroIdOrALengthBeyondTheReplyEndsTheLoop() {
		GameScreen.mainTeam.viewWidth = 77;
		GameScreen.mainTeam.viewHeight = 0;
		// The zero id after 505 ends the loop, so the 503 record behind it never runs: viewHeight
		// takes 505's 1 and viewWidth keeps 77.
		le(0, 4).record(505, 1, 0).le(0, 2).record(503, 1, 0);
		assertEquals(1, parse(100));
		assertEquals(1, GameScreen.mainTeam.viewHeight);
		le(0, 4).le(503, 2).le(3, 4).le(5, 2);
		parse(100);
		// Length 3 with only two bytes left, and then length -1, each end the loop before 503
		// runs.
		le(0, 4).le(503, 2).le(-1, 4).le(5, 2);
		parse(100);
		assertEquals(77, GameScreen.mainTeam.viewWidth);
		// an empty reply and a bare header are parsed as nothing
		GameScreen.retryCounter = 2;
		assertEquals(1, parse(100));
		le(0, 4);
		assertEquals(1, parse(100));
		assertEquals(2, GameScreen.retryCounter);
	}

	@Test
	public void aPendingRequestSurvivesOnlyRepliesWhoseIdsAreAllInTheKeepSet() {
		GameScreen.pendingRequest = true;
		le(0, 4).record(120, 0).record(503, 0, 0).record(120, 0);
		parse(100);
		assertFalse(GameScreen.pendingRequest);
		GameScreen.pendingRequest = true;
		le(0, 4).record(120, 0).record(310, 0, 0, 0, 0);
		parse(100);
		assertTrue(GameScreen.pendingRequest);
	}
}
