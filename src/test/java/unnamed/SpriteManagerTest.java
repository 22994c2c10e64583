/*
 * Drives the effect pool directly, without the game loop. createSprite, setFrameCount and
 * addSprite place an effect; updateSprites advances a layer one step; removeIfDone drops a
 * finished effect of a given type. Each test starts from a cleared pool.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

/** The pool of 16 effects: one a type, played a layer at a time, removed when done. */
public class SpriteManagerTest {

	@Before
	public void emptyPool() {
		SpriteManager.clearSprites();
	}

	static Effect add(int type, int frames, int repeatCount, boolean removeOnDone) {
		// Every effect gets the same arguments apart from its type; only the frame count, repeats
		// and removal differ.
		Effect effect = SpriteManager.createSprite(type, 7, 0, 0, 10, 20);
		SpriteManager.setFrameCount(effect, frames);
		SpriteManager.addSprite(effect, repeatCount, removeOnDone);
		return effect;
	}

	@Test
	public void anEffectTakesItsTypesSlotOrTheFirstFreeOneAndASeventeenthTypeIsDropped() {
		add(1, 2, 0, false);
		Effect again = add(1, 2, 3, true);
		assertSame(again, SpriteManager.findSprite(1));
		assertEquals(3, again.repeatCount);
		assertTrue(again.removeOnDone);
		for (int type = 2; type <= 16; type++) {
			add(type, 2, 0, false);
		}
		// Types 1 to 16 fill all 16 slots, so type 17 finds none, and re-adding type 9 takes its
		// own slot again.
		add(17, 2, 0, false);
		assertNull(SpriteManager.findSprite(17));
		Effect replaced = add(9, 2, 0, false);
		assertSame(replaced, SpriteManager.findSprite(9));
		SpriteManager.clearSprites();
		assertNull(SpriteManager.findSprite(1));
	}

	@Test
	public void aLayersEffectsPlayTheirPassesAndAreRemovedWhenDone() {
		Effect once = add(1, 2, 0, true);
		Effect thrice = add(2, 2, 3, false);
		Effect forever = add(3, 1, -1, true);
		Effect above = add(4, 1, 0, true);
		above.layer = 1;
		add(9900011, 1, -1, false);
		GameScreen.pendingRequest = false;

		// once has two frames and no repeats: the first update moves it to frame 1, and the second
		// finishes it and, with removeOnDone set, removes it.
		SpriteManager.updateSprites(0);
		assertEquals(1, once.frame);
		assertFalse(SpriteManager.removeIfDone(2));
		// the busy indicator lives only while a request is pending
		assertNull(SpriteManager.findSprite(9900011));
		SpriteManager.updateSprites(0);
		assertNull(SpriteManager.findSprite(1));
		for (int i = 0; i < 3; i++) {
			SpriteManager.updateSprites(0);
		}
		assertFalse(thrice.finished);
		SpriteManager.updateSprites(0);
		// thrice plays two frames three times, six updates in all, so it is unfinished after five
		// and finished after the sixth, yet it stays until removeIfDone.
		assertTrue(thrice.finished);
		assertSame(thrice, SpriteManager.findSprite(2));
		assertTrue(SpriteManager.removeIfDone(2));
		assertNull(SpriteManager.findSprite(2));

		assertSame(forever, SpriteManager.findSprite(3));
		assertFalse(forever.finished);
		// above sits on layer 1, so updates of layer 0 leave its frame at 0.
		assertEquals(0, above.frame);
		assertSame(above, SpriteManager.findSprite(4));
	}
}
