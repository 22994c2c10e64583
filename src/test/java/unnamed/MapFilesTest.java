/*
 * Builds small .xym map and .xya model files byte by byte, stores them under the names a download
 * would use, and loads them through MapScreen.loadMap and HudRenderer.getModel. The tests read the
 * parsed structures and check fields from every section. The map is read through reflection
 * because its field is not public. They also check walkability relative to the scene bounds and
 * the defaults a model gets when its trailing sections are missing or zero.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;

import javax.imageio.ImageIO;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

import com.dranoto.xyol.j2me.RecordStoreCache;

/** The map (.xym) and model (.xya) loaders on small files built here, read from the record store as downloads are. */
public class MapFilesTest {

	@BeforeClass
	public static void game() throws Exception {
		Play.start();
	}

	static byte[] bytes(Object... parts) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (Object part : parts) {
			if (part instanceof String) {
				out.write(((String) part).getBytes("ISO-8859-1"));
			} else if (part instanceof byte[]) {
				out.write((byte[]) part);
			} else {
				// OutputStream.write(int) keeps only the low eight bits, so 0x82, 200 and -40 each
				// take one byte.
				out.write((Integer) part);
			}
		}
		return out.toByteArray();
	}

	static byte[] png(int w, int h) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB), "png", out);
		return out.toByteArray();
	}

	/** Grid rows of '.' (free, module 1) and '#' (blocked, module 2) as tile bytes. */
	static byte[] grid(String... rows) {
		// Every row must be as long as the first; cell (r, c) lands at r * width + c, so
		// grid("#.", "..") gives {0x82, 1, 1, 1}.
		byte[] tiles = new byte[rows.length * rows[0].length()];
		for (int i = 0; i < tiles.length; i++) {
			tiles[i] = (byte) (rows[i / rows[0].length()].charAt(i % rows[0].length()) == '#' ? 0x82 : 1);
		}
		return tiles;
	}

	/** A .xym file with no bitmaps, modules, animations, objects or NPCs. */
	static byte[] xym(String... rows) throws Exception {
		// Eight leading bytes, a bitmap count of 0, the WH width and height, the MD tiles, then
		// MOD, ANI, OBJ and NPC sections with a count of 0 each.
		return bytes(new byte[8], 0, "}WH{", rows[0].length(), rows.length, "}MD{", grid(rows),
				"}MOD{", 0, "}ANI{", 0, "}OBJ{", 0, "}NPC{", 0);
	}

	/** Stores the file as a download would and loads it as the map of a scene without bounds. */
	static void loadMap(int id, byte[] file) {
		RecordStoreCache.put(id + ".xym", file);
		// reset leaves the scene without bounds, so the whole grid counts.
		GameScreen.scene.reset();
		assertTrue(MapScreen.loadMap(id));
	}

	@Test
	public void theMapLoaderReadsEverySectionAndCellsCountFromTheSceneBounds() throws Exception {
		// The bitmap is stored as t1.xyp while the map names t1.png; the loader keeps the base
		// name "t1", as the path check shows.
		RecordStoreCache.put("t1.xyp", png(48, 24));
		// One bitmap 48x24 named t1.png. MOD holds two modules of five bytes, the second being
		// info 0x21 at x 200. ANI holds one animation of two frames. OBJ holds one object in row
		// 3. NPC holds two entries of three bytes, the second at column 1, row 2.
		RecordStoreCache.put("9100001.xym", bytes(new byte[8], 1, 48, 24, 7, "t1.png", 0, "}WH{", 5, 4, "}MD{",
				grid("#....", ".#...", "...##", "....."),
				"}MOD{", 2, 1, 0, 0, 24, 24, 0x21, 200, 24, 24, 24,
				"}ANI{", 1, 2, 1, 1, -12, 5, 0,
				"}OBJ{", 1, 0, 2, 3,
				"}NPC{", 2, 0, 4, 1, 0, 1, 2));
		GameScreen.scene.reset();
		GameScreen.scene.hasBounds = true;
		GameScreen.scene.minCol = 1;
		GameScreen.scene.minRow = 1;
		GameScreen.scene.maxCol = 3;
		GameScreen.scene.maxRow = 2;
		assertTrue(MapScreen.loadMap(9100001));

		Field field = MapScreen.class.getDeclaredField("map");
		field.setAccessible(true);
		MapData map = (MapData) field.get(null);
		assertEquals(1, map.bitmapCount);
		assertEquals("t1", map.bitmaps[0].path);
		assertEquals(48, map.bitmaps[0].width);
		assertEquals(48, ((Image) map.bitmaps[0].pixels).getWidth());
		assertEquals(5, map.cols);
		assertEquals(4, map.rows);
		// The pixel size comes from the bounds, not from the 5x4 grid: columns 1 to 3 give 3 * 24
		// = 72 and rows 1 to 2 give 48.
		assertEquals(3 * 24, map.pxWidth);
		assertEquals(2 * 24, map.pxHeight);
		assertEquals(2, map.moduleCount);
		assertEquals(0x21, map.modules[1].info);
		assertEquals(200, map.modules[1].srcX);
		assertEquals(24, map.modules[1].height);
		assertEquals(2, map.anims[0].frameCount);
		assertEquals(-12, map.anims[0].frames[0].items[0].offsetX);
		assertEquals(0, map.anims[0].frames[1].itemCount);
		assertEquals(3, map.objects[0].row);
		assertEquals(2, map.npcCount);
		assertEquals(1, map.npcs[1].col);
		assertEquals(2, map.npcs[1].row);

		// cells are relative to the bounds origin (1, 1): (0, 0) is the blocked grid cell (1, 1)
		assertFalse(MapScreen.isWalkable(0, 0));
		// The arguments are row, then column: (0, 1) is grid row 1, column 2, a '.'.
		assertTrue(MapScreen.isWalkable(0, 1));
		// Row 1, column 2 is grid row 2, column 3, the first '#' of "...##".
		assertFalse(MapScreen.isWalkable(1, 2));
		assertTrue(MapScreen.isWalkable(1, 1));
		// outside the bounds nothing is walkable, though the grid holds free cells there
		assertFalse(MapScreen.isWalkable(0, 3));
		assertFalse(MapScreen.isWalkable(2, 0));
	}

	static Model model(int id, byte[] file) {
		RecordStoreCache.put(id + ".xya", file);
		return HudRenderer.getModel(id);
	}

	@Test
	public void theModelLoaderReadsFramesPartsPosesBoundsAndHitFrames() throws Exception {
		// The two bytes after the first eight give the sheet id 0x1234, low byte first. HD holds
		// two rects of four bytes, IT two frames of four-byte parts, FR one pose of three (frame,
		// duration) pairs, BD the bounds top, bottom, left, right, and HT a count of 2 with ids 3
		// and 6.
		Model model = model(9100002, bytes(new byte[8], 0x34, 0x12, 0, 0,
				"}HD{}", 2, 0, 0, 16, 16, 200, 8, 24, 32,
				"}IT{}", 2, 2, 1, -5, 3, 1, 0, 0, 0, 0, 1, 0, 0, 2, 0,
				"}FR{}", 1, 3, 0, 4, 1, 250, 0, 1,
				"}BD{}", -40, 2, -10, 12, "}HT{}", 2, 3, 6,
				"}IM{", png(32, 40)));
		assertEquals(0x1234, model.sheetId);
		assertEquals(200, model.imageRects[1].originX);
		assertEquals(32, model.imageRects[1].height);
		assertEquals(2, model.modelFrameCount);
		assertEquals(2, model.modelFrames[0].count);
		assertEquals(-5, model.modelFrames[0].items[0].x);
		assertEquals(1, model.modelFrames[0].items[0].flip);
		assertEquals(2, model.modelFrames[1].items[0].y);
		assertEquals(1, model.poseCount);
		assertEquals(3, model.poses[0].count);
		assertEquals(250, model.poses[0].items[1].duration);
		assertEquals(-40, model.top);
		assertEquals(12, model.right);
		assertEquals(2, model.layerCount);
		assertEquals(6, model.layerIds[1]);
		assertEquals(40, ((Image) model.pixels).getHeight());
		// the pose's frame count and a frame's first part, its index wrapping round the pose
		assertEquals(3, GameScreen.getFrameCount(9100002, 0));
		// Pose 1 does not exist, so its frame count is 0.
		assertEquals(0, GameScreen.getFrameCount(9100002, 1));
		// Index 4 wraps to 4 % 3 = 1, whose pose entry names model frame 1, and that frame's first
		// part has y 2.
		assertEquals(2, HudRenderer.getFramePart(9100002, 0, 4).y);

		// all-zero bounds, and a file ending after the poses, give a 16x16 box on the feet and one hit frame 0
		Model zero = model(9100003, bytes(new byte[12], "}HD{}", 0, "}IT{}", 0, "}FR{}", 0,
				"}BD{}", 0, 0, 0, 0, "}HT{}", 0, "}IM{", png(8, 8)));
		// This file ends right after the poses, so its bounds and layers fall back to defaults,
		// and no image follows the IM tag.
		Model bare = model(9100004, bytes(new byte[12], "}HD{}", 0, "}IT{}", 0, "}FR{}", 0, "}IM{"));
		for (Model m : new Model[] {zero, bare}) {
			assertEquals(-16, m.top);
			assertEquals(0, m.bottom);
			assertEquals(-8, m.left);
			assertEquals(8, m.right);
		}
		// An HT count of 0 gives no layers, while a missing HT section gives one.
		assertEquals(0, zero.layerCount);
		assertEquals(1, bare.layerCount);
		assertNull(bare.pixels);
	}
}
