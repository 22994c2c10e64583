// Part of the game server's plain stand-in (see StandInServer): writes a response the way
// PacketParser and ClientProtocolHandler read it, little-endian, strings in GBK.
package standin;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;

final class Out {
	private final ByteArrayOutputStream records = new ByteArrayOutputStream();
	private ByteArrayOutputStream rec;
	private int recId;
	private int count;

	/** Starts record id; the one before is closed with its length. */
	Out rec(int id) {
		close();
		recId = id;
		rec = new ByteArrayOutputStream();
		return this;
	}

	Out u8(int v) {
		rec.write(v);
		return this;
	}

	Out u16(int v) {
		rec.write(v);
		rec.write(v >> 8);
		return this;
	}

	Out i32(int v) {
		u16(v);
		return u16(v >> 16);
	}

	/** A string behind a one-byte length. */
	Out str(String s) {
		byte[] b = gbk(s);
		u8(b.length);
		rec.write(b, 0, b.length);
		return this;
	}

	/** A string behind a two-byte length. */
	Out text(String s) {
		byte[] b = gbk(s);
		u16(b.length);
		rec.write(b, 0, b.length);
		return this;
	}

	/** A command the client sends back when chosen: its id and five arguments. */
	Out cmd(int id, int a1, int a2, int a3, int a4, int a5) {
		return u16(id).i32(a1).i32(a2).i32(a3).i32(a4).i32(a5);
	}

	Out cmd(int id) {
		return cmd(id, 0, 0, 0, 0, 0);
	}

	boolean isEmpty() {
		return count == 0 && rec == null;
	}

	/** The header (the act answered and the record count), the records, then id 0. */
	byte[] bytes(int actId) {
		close();
		ByteArrayOutputStream all = new ByteArrayOutputStream();
		write16(all, actId);
		write16(all, count);
		byte[] r = records.toByteArray();
		all.write(r, 0, r.length);
		write16(all, 0);
		return all.toByteArray();
	}

	private void close() {
		if (rec == null) {
			return;
		}
		byte[] b = rec.toByteArray();
		write16(records, recId);
		write16(records, b.length);
		write16(records, b.length >> 16);
		records.write(b, 0, b.length);
		rec = null;
		count++;
	}

	private static void write16(ByteArrayOutputStream o, int v) {
		o.write(v);
		o.write(v >> 8);
	}

	static byte[] gbk(String s) {
		try {
			return (s == null ? "" : s).getBytes("GBK");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}
}
