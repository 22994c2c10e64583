/*
 * Tests RecordStoreCache on in-memory record stores; each test installs a fresh
 * MemoryRecordStoreManager, so stores never carry over between tests. The cases cover which store
 * a key lands in, overwrites, the separate string store and deleteAll. ShortDevice either refuses
 * to open stores or reports little free room, to check that failures do not escape to the caller
 * and that the old value is kept.
 */
package com.dranoto.xyol.j2me;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreNotFoundException;

import org.junit.Before;
import org.junit.Test;
import org.microemu.app.Common;
import org.microemu.util.MemoryRecordStoreManager;
import org.microemu.util.RecordStoreImpl;

public class RecordStoreCacheTest {

	@Before
	public void freshMemoryStores() {
		new Common(null).setRecordStoreManager(new MemoryRecordStoreManager());
	}

	@Test
	public void theKeysFirstDigitPicksTheStoreAndOthersShareTheLast() throws Exception {
		// A leading digit picks store xyol_res_<digit>; "x" and "abc" share store 0 with "0abc",
		// which is why store 0 ends up with three records.
		RecordStoreCache.put("3abc", new byte[] {1, 2});
		RecordStoreCache.put("x", new byte[] {3});
		RecordStoreCache.put("abc", new byte[] {4});
		RecordStoreCache.put("0abc", new byte[] {5});
		String[] stores = RecordStore.listRecordStores();
		Arrays.sort(stores);
		// Each resource store has an idx companion, so two digits give four store names.
		assertEquals(Arrays.asList("xyol_res_0", "xyol_res_0idx", "xyol_res_3", "xyol_res_3idx"), Arrays.asList(stores));
		assertEquals(3, RecordStore.openRecordStore("xyol_res_0", false).getNumRecords());
	}

	@Test
	public void putGetContainsAndOverwriteInPlace() {
		assertFalse(RecordStoreCache.contains("5map.xym"));
		assertNull(RecordStoreCache.get("5map.xym"));
		RecordStoreCache.put("5map.xym", new byte[] {1, 2, 3});
		RecordStoreCache.put("5other", new byte[] {9});
		// Writing the same key again replaces only its bytes; 5other keeps its own.
		RecordStoreCache.put("5map.xym", new byte[] {4});
		assertTrue(RecordStoreCache.contains("5map.xym"));
		assertArrayEquals(new byte[] {4}, RecordStoreCache.get("5map.xym"));
		assertArrayEquals(new byte[] {9}, RecordStoreCache.get("5other"));
	}

	@Test
	public void stringsLiveInTheirOwnStore() throws Exception {
		assertNull(RecordStoreCache.getString("ACCOUNT"));
		assertTrue(RecordStoreCache.putString("ACCOUNT", "玩家一"));
		RecordStoreCache.putString("ACCOUNT", "player2");
		assertEquals("player2", RecordStoreCache.getString("ACCOUNT"));
		// contains looks only at resources, not strings; the second putString replaced the first,
		// leaving one record in xyol_kv.
		assertFalse(RecordStoreCache.contains("ACCOUNT"));
		assertEquals(1, RecordStore.openRecordStore("xyol_kv", false).getNumRecords());
	}

	@Test
	public void deleteAllEmptiesTheResourceStoresButNotTheStrings() {
		RecordStoreCache.put("1a.xyp", new byte[] {1});
		RecordStoreCache.put("9b.xya", new byte[] {2});
		RecordStoreCache.putString("PASSWORD", "secret");
		// deleteAll empties both resource stores, while the xyol_kv string survives.
		RecordStoreCache.deleteAll();
		assertFalse(RecordStoreCache.contains("1a.xyp"));
		assertNull(RecordStoreCache.get("9b.xya"));
		assertEquals("secret", RecordStoreCache.getString("PASSWORD"));
	}

	/** A device short of storage: no store opens while it refuses, and a record must fit the room left. */
	static class ShortDevice extends MemoryRecordStoreManager {
		boolean refuses;
		/**
		 * Starts at the largest int, so stores behave normally until a test lowers it.
		 */
		int room = Integer.MAX_VALUE;

		public RecordStore openRecordStore(String name, boolean create) throws RecordStoreNotFoundException {
			if (refuses) {
				throw new RecordStoreNotFoundException(name);
			}
			return super.openRecordStore(name, create);
		}

		public int getSizeAvailable(RecordStoreImpl store) {
			return room;
		}
	}

	private static ShortDevice shortDevice() {
		ShortDevice device = new ShortDevice();
		new Common(null).setRecordStoreManager(device);
		return device;
	}

	@Test
	public void aStoreThatDoesNotOpenThrowsNothingAtTheCaller() {
		// With every open refused, each call must return quietly; the test passes as long as
		// nothing throws.
		shortDevice().refuses = true;
		RecordStoreCache.put("5map.xym", new byte[] {1});
		assertNull(RecordStoreCache.getString("ACCOUNT"));
		RecordStoreCache.putString("ACCOUNT", "player2");
		RecordStoreCache.deleteAll();
	}

	@Test
	public void anOverwriteThatDoesNotFitKeepsTheOldValue() {
		ShortDevice device = shortDevice();
		RecordStoreCache.put("5map.xym", new byte[] {1, 2, 3});
		// Four bytes of room cannot hold the ten-byte record, so the overwrite fails and the three
		// old bytes must still read back once room is restored.
		device.room = 4;
		RecordStoreCache.put("5map.xym", new byte[10]);
		device.room = Integer.MAX_VALUE;
		assertArrayEquals(new byte[] {1, 2, 3}, RecordStoreCache.get("5map.xym"));
	}
}
