package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import org.junit.Test;

import com.dranoto.xyol.j2me.RecordStoreCache;

public class DownloadJobTest {

	static void installerScanned() {
		Play.waitState(16);
		Play.waitFor(new Play.Condition() {
			public boolean holds() {
				// loadIndex reaches slotCount once every slot has been checked; slotCount > 0
				// keeps an empty list from passing at once.
				return GameScreen.mapPackList.slotCount > 0 && GameScreen.mapPackList.loadIndex == GameScreen.mapPackList.slotCount;
			}
		}, "the packs scanned");
	}

	static int fileListsAsked() {
		int n = 0;
		for (int i = 0; i < Play.server.acts().size(); i++) {
			n += Play.server.acts().get(i).actId == 702 ? 1 : 0;
		}
		return n;
	}

	@Test
	public void theInstallerFetchesAMissingPackAfterARetryAndGoesBack() throws Exception {
		Play.enterMap();
		Play.key(54); // the 3x3 grid
		Play.frames(10);
		Play.key(-4);
		Play.frames(5);
		Play.key(-2); // the centre cell: map packs
		Play.frames(5);
		Play.key(-5);
		Play.waitAct(730);
		installerScanned();
		assertEquals(3, GameScreen.mapPackList.slotCount);
		assertEquals(1, GameScreen.mapPackList.loadedCount); // the map entered
		// Any file that lands counts for the download page: let the badges and models come first.
		for (int n = -1, i = 0; i < 30 && n != Play.server.fetched().size(); i++) {
			n = Play.server.fetched().size();
			Play.frames(40);
		}

		int asked = fileListsAsked();
		Play.key(-5); // the first pack is there: nothing to ask
		Play.frames(10);
		assertEquals(asked, fileListsAsked());

		Play.key(-4);
		Play.key(-5); // the second pack
		Play.waitState(17);
		// p[0] of act 702 names the pack asked for, here the second.
		assertEquals(2, Play.server.lastAct(702).p[0]);
		Play.server.silent = true;
		Play.waitFor(new Play.Condition() {
			public boolean holds() {
				return GameScreen.downloadList.files != null;
			}
		}, "the file list");
		for (int i = 0; i < 20 && GameScreen.dialog.type == 0; i++) {
			HudRenderer.startTimer(0); // the 60 s wait for the file is over
			Play.frames(3);
		}
		assertEquals(702, GameScreen.dialog.closeAction);
		assertEquals(100, GameScreen.dialog.type);
		Play.server.silent = false;
		Play.frames(10);
		Play.key(-6); // retry
		installerScanned();
		// The retry stores 1000002.xym, and the rescan then counts two packs loaded.
		assertNotNull(RecordStoreCache.get("1000002.xym"));
		assertEquals(2, GameScreen.mapPackList.loadedCount);
	}
}
