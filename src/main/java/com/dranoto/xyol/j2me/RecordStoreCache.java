/*
 * Provides key-value persistence over MIDP RecordStores. Each logical store is a pair: a data
 * store holding the values and a store named with an "idx" suffix whose record 1 holds a
 * serialized table from key to record id. Every static operation opens a pair (creating missing
 * stores), loads the whole index, does one read or write and closes both stores again. Byte values
 * are spread over ten stores by the first character of the key, while strings always go to
 * "xyol_kv".
 */
package com.dranoto.xyol.j2me;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreFullException;
import javax.microedition.rms.RecordStoreNotFoundException;
import javax.microedition.rms.RecordStoreNotOpenException;

public final  class RecordStoreCache {
	
	//index store name = [recordStoreName]idx	real store name = recordStoreName
	private RecordStore dataStore = null;
	private RecordStore indexStore = null;
	private Hashtable index = null;
	private boolean dirty = false;
	/**
	 * Keys starting with '1' to '9' use the first nine names in order; all other keys use the
	 * last.
	 */
	private static String[] recordNames = new String[]{ 
		"xyol_res_1",
		"xyol_res_2",
		"xyol_res_3",
		"xyol_res_4",
		"xyol_res_5",
		"xyol_res_6",
		"xyol_res_7",
		"xyol_res_8",
		"xyol_res_9",
		"xyol_res_0"
	};
	
	/**
	 * Opening creates any store that does not exist yet, so every listed name is opened, closed
	 * (an open store can't be deleted) and then deleted. A failure on the index store does not stop the loop.
	 */
	public static final void deleteAll(){
		for (int i = 0; i < recordNames.length; i++) {
			try {
				RecordStoreCache rsc = RecordStoreCache.open(recordNames[i],false);
				if (rsc != null)
					rsc.closeStores();
				RecordStore.deleteRecordStore(recordNames[i]);
				try {
					RecordStore.deleteRecordStore(recordNames[i]+"idx");
				} catch (Exception e) {
					e.printStackTrace();
				}
			} catch (RecordStoreNotFoundException e) {
				e.printStackTrace();
			} catch (RecordStoreNotOpenException e) {
				e.printStackTrace();
			} catch (RecordStoreException e) {
				e.printStackTrace();
			}
		}
		System.gc();
	}
	private static final String recordStoreName(String key){
		// "3abc" maps to index 2, xyol_res_3. Null, empty or one-character keys, and keys starting
		// with any other character, go to xyol_res_0.
		if(key==null || key.length()<=1){
			return recordNames[recordNames.length -1];
		}
		char c = key.charAt(0);
		if(c>='1' && c<='9'){
			return recordNames[c-'1'];
		}
		return recordNames[recordNames.length -1];
	}
	public static final void put(String key,byte[] value) {
		RecordStoreCache store = RecordStoreCache.open(recordStoreName(key),false);
		if (store == null) {
			return;
		}
		try {
			store.writeRecord(key, value);
		} catch (RecordStoreNotOpenException e) {
			e.printStackTrace();
		} catch (RecordStoreFullException e) {
			e.printStackTrace();
		} catch (RecordStoreException e) {
			e.printStackTrace();
		} finally {
			// Both stores are closed on success and on failure.
			if (store != null) store.closeStores();
		}
	}

	public static final byte[] get(String key) {
		byte[] ret = null;

		RecordStoreCache store = RecordStoreCache.open(recordStoreName(key),false);
		if (store != null) {
			ret = store.readValue(key);
			store.closeStores();
		}

		return ret;
	}
	
	public static final boolean contains(String key){
		RecordStoreCache store = RecordStoreCache.open(recordStoreName(key),false);
		if (store == null) {
			return false;
		}
		boolean ret = false;
		// Only the index is consulted; the data record itself is not read.
		ret = store.index.containsKey(key);
		store.closeStores();
		return ret;
	}
	public static final String getString(String key) {
		String ret = null;
		RecordStoreCache rsc=null;
		try {
			rsc =RecordStoreCache.open("xyol_kv",false);
			
			byte[] result = rsc.readValue(key);
			if (result != null) {
				// Bytes are decoded with the platform default encoding; an absent key yields null.
				ret = new String(result);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally{
			if (rsc != null)
				rsc.closeStores();
		}
		return ret;
	}

	public static final boolean putString(String key, String value) {
		RecordStoreCache rsc = null;
		try {
			rsc =RecordStoreCache.open("xyol_kv",false);
			rsc.writeRecord(key, value.getBytes());
			return true;
		} catch (Exception e) {
			e.printStackTrace();
		} finally{
			if (rsc != null)
				rsc.closeStores();
		}
		return true;
	}

	private RecordStoreCache(String name,boolean deleteIfExists) throws RecordStoreFullException,RecordStoreNotFoundException,RecordStoreException{
		super( );
		// true creates the store if missing, which is why merely opening a name creates both
		// stores.
		this.dataStore=RecordStore.openRecordStore(name,true);
		try {
			this.indexStore=RecordStore.openRecordStore(name+"idx",true);
		} catch (RecordStoreException e) {
			// The data store is closed before rethrowing, so a failed index open does not leave it
			// open.
			this.dataStore.closeRecordStore();
			throw e;
		}
		this.index = loadIndex( );
		this.dirty = deleteIfExists;
		long start=System.currentTimeMillis();
	}
	
	
	private static final RecordStoreCache open(String name,boolean deleteIfExists) {
		try {
			// Any RMS failure is turned into null; every caller checks for null or catches the
			// resulting exception.
			return new RecordStoreCache(name,false);
		} catch (RecordStoreFullException e) {

		} catch (RecordStoreNotFoundException e) {

		} catch (RecordStoreException e) {

		}
		return null;
	}
	
	private final int writeRecord(String key, byte[] value) throws RecordStoreException {
		if(dirty) dirty=false;
		int record;
		byte[] buf = value;
		// A new key gets a fresh record and the index is saved right away, so data and index stay
		// in step; an existing key is overwritten in place and its id is unchanged.
		if (!index.containsKey(key)) {
			record = dataStore.addRecord(buf, 0, buf.length);
			index.put(key, new Integer(record));
			if(!dirty)saveIndex();
		} else {
			Integer id=(Integer) index.get(key);
			try {
				record=id.intValue();
				dataStore.setRecord(id.intValue(), buf, 0, buf.length);
			} catch (Exception e) {
				// the stored record is unusable: drop it from the index and add a fresh one
				// (added first: if the store is too full for it, the key keeps its old value)
				record=dataStore.addRecord(buf, 0, buf.length);
				index.remove(key);
				saveIndex();
				index.put(key, new Integer(record));
				if(!dirty) saveIndex();
			}
		}
		return record;
	}

	private final void closeStores() {
		try {
			this.dataStore.closeRecordStore( );

			this.indexStore.closeRecordStore( );
		} catch (Exception e) {
			e.printStackTrace( );
		}
	}
	private final byte[] readValue(String key){
		if (this.index.containsKey(key)){
			return readRecord(((Integer)this.index.get(key)).intValue( ));
		}
		return null;
	}

	private final byte[] readRecord(int id) {
		byte[] buf =null;
		try {
			buf =dataStore.getRecord(id);
		} catch (Exception e) {
			e.printStackTrace( );
		}
		return buf;
	}

	private Hashtable loadIndex( ) {
		Hashtable index = new Hashtable( );
		try {
			// Index format: a short entry count, then for each entry a UTF key and a short record
			// id, all in record 1. An empty store gives an empty table, and a read error keeps the
			// entries read so far.
			if (this.indexStore.getNumRecords() <= 0) {
				return index;
			}
			byte[] buf = this.indexStore.getRecord(1);
			if(buf==null){
				return index;
			}
			ByteArrayInputStream bais = new ByteArrayInputStream(buf);
			DataInputStream dis = new DataInputStream(bais);
			
			short size = dis.readShort();
			for (int i = 0; i < size; i++) {
				String key= dis.readUTF();
				short record= dis.readShort();
				index.put(key, new Integer(record));
			}
			dis.close( );
			bais.close( );
		} catch (Exception e) {
			e.printStackTrace( );
		}
		return index;
	}
	
	/**
	 * The whole table is rewritten on every save, in the same format loadIndex reads.
	 */
	private final void saveIndex() {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(baos);
		
		try {
			dos.writeShort(this.index.size());
			Enumeration e = index.keys();
			while (e.hasMoreElements()) {
				String key = (String) e.nextElement();
				Integer id = (Integer) index.get(key);
				dos.writeUTF(key);
				dos.writeShort(id.shortValue());
			}
			dos.flush( );
			byte[] buf = baos.toByteArray();

			// In an empty index store the first save adds the record, which RMS numbers 1; later
			// saves overwrite record 1.
			if (indexStore.getNumRecords() == 0) {
				indexStore.addRecord(buf, 0, buf.length);
			} else {
				indexStore.setRecord(1, buf, 0, buf.length);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
