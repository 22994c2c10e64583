// Part of the game server's plain stand-in (see StandInServer): the resource files it serves,
// built at start-up in the formats the client reads (MapScreen.loadMap, HudRenderer.loadModel).
package standin;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import javax.imageio.ImageIO;

final class Files {
	static final int MAP_COLS = 16;
	static final int MAP_ROWS = 14;

	private final Map<String, byte[]> files = new HashMap<String, byte[]>();

	Files(World world) {
		byte[] tiles = png(72, 24, new Color[] {new Color(0x4a8c3a), new Color(0x777777), new Color(0x1d5c1d)});
		put("tiles.xyp", tiles);
		for (World.Place p : world.places) {
			put(p.mapId + ".xym", map(p));
			put((p.mapId - 1000000 + 1160000) + ".xyp", png(50, 50, new Color[] {new Color(0x3366cc)}));
		}
		// The badge of the map pack that has no map here (record 730 lists it).
		put((world.places.size() + 1 + 1160000) + ".xyp", png(50, 50, new Color[] {new Color(0x3366cc)}));
		put("160001.xyp", png(50, 50, new Color[] {new Color(0x6633cc)}));
		// the cloud that drifts past during a cloud trip
		put("5191000.xyp", png(84, 23, new Color[] {Color.WHITE}));
		// The character page shows the body's portrait by the body's id.
		for (int race = 1; race <= 3; race++) {
			put((World.BODY + race) + ".xyp", png(50, 50, new Color[] {new Color(0xcc9966)}));
		}
		// 2000000 stands in for any model not yet loaded; 99000xx are the map effects, 13000xx
		// and 14000xx the battle's, 15000xx the vehicles, 12000xx the bodies the stand-in sends.
		int[] models = {2000000, 9900002, 9900003, 9900004, 9900007, 9900011,
				1300001, 1300002, 1300003, 1300004, 1300005, 1300006,
				1400000, 1400001, 1400002, 1400003,
				1500001, 1500002, 1500003, 1500004, 1500005, 1500006,
				World.BODY + 1, World.BODY + 2, World.BODY + 3, World.NPC_BODY, World.MONSTER_BODY};
		for (int i = 0; i < models.length; i++) {
			put(models[i] + ".xya", model(i + 1, new Color(0x202020 + i * 0x070503)));
		}
	}

	private void put(String name, byte[] data) {
		files.put(name, data);
	}

	/**
	 * The file's bytes, or null when the stand-in has no such file. A server holds every model, so
	 * a model (<id>.xya) not made at start-up is made when it is first asked for.
	 */
	synchronized byte[] get(String name) {
		if (!files.containsKey(name) && name.matches("[0-9]+\\.xya")) {
			put(name, model(1, new Color(0x505050)));
		}
		return files.get(name);
	}

	/**
	 * A map: an 8-byte header, the bitmap table, the grid (bit 7 = blocked, low bits = module),
	 * the modules (bitmap/transform, source x, y, width, height), the animations, objects and NPC
	 * decorations (animation, column, row).
	 */
	private static byte[] map(World.Place p) {
		ByteArrayOutputStream o = new ByteArrayOutputStream();
		o.write(new byte[8], 0, 8);
		o.write(1);
		String path = "tiles";
		o.write(72);
		o.write(24);
		o.write(path.length() + 5);
		bytes(o, path + ".png");
		o.write(0);
		bytes(o, "}WH{");
		o.write(MAP_COLS);
		o.write(MAP_ROWS);
		bytes(o, "}MD{");
		for (int row = 0; row < MAP_ROWS; row++) {
			for (int col = 0; col < MAP_COLS; col++) {
				boolean edge = row == 0 || col == 0 || row == MAP_ROWS - 1 || col == MAP_COLS - 1;
				boolean rock = (col == 7 || col == 8) && (row == 8 || row == 9);
				o.write(edge || rock ? 0x81 : 0);
			}
		}
		bytes(o, "}MOD{");
		o.write(3);
		for (int m = 0; m < 3; m++) {
			o.write(0);
			o.write(m * 24);
			o.write(0);
			o.write(24);
			o.write(24);
		}
		bytes(o, "}ANI{");
		o.write(1);
		o.write(1);
		o.write(1);
		o.write(2);
		o.write(0);
		o.write(0);
		bytes(o, "}OBJ{");
		o.write(1);
		o.write(0);
		o.write(5);
		o.write(2);
		bytes(o, "}NPC{");
		o.write(1);
		o.write(0);
		o.write(p.npcCol + 1);
		o.write(p.npcRow);
		return o.toByteArray();
	}

	/**
	 * A model: an 8-byte header, the sheet id, two spare bytes, then the sections the loader skips
	 * a 5-byte tag before: image rects (source x, y, width, height), model frames (parts: rect,
	 * x, y, flip), ten poses (0..9, the battle's fighter states; refs: model frame, time),
	 * bounds (top, bottom, left, right), layers;
	 * then the PNG's length and the PNG.
	 */
	private static byte[] model(int sheetId, Color color) {
		ByteArrayOutputStream o = new ByteArrayOutputStream();
		o.write(new byte[8], 0, 8);
		o.write(sheetId);
		o.write(sheetId >> 8);
		o.write(0);
		o.write(0);
		bytes(o, "}HED{");
		o.write(1);
		o.write(0);
		o.write(0);
		o.write(24);
		o.write(32);
		bytes(o, "}ITM{");
		o.write(1);
		o.write(1);
		o.write(0);
		o.write(-12);
		o.write(-32);
		o.write(0);
		bytes(o, "}FRM{");
		o.write(10);
		for (int i = 0; i < 10; i++) {
			o.write(2);
			o.write(0);
			o.write(0);
			o.write(0);
			o.write(0);
		}
		bytes(o, "}BND{");
		o.write(-32);
		o.write(0);
		o.write(-12);
		o.write(12);
		bytes(o, "}LAY{");
		o.write(1);
		o.write(0);
		byte[] png = png(24, 32, new Color[] {color});
		o.write(png.length);
		o.write(png.length >> 8);
		o.write(png.length >> 16);
		o.write(png.length >> 24);
		o.write(png, 0, png.length);
		return o.toByteArray();
	}

	/** A PNG of equal-width blocks, one per colour. */
	static byte[] png(int w, int h, Color[] colors) {
		BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = img.createGraphics();
		for (int i = 0; i < colors.length; i++) {
			g.setColor(colors[i]);
			g.fillRect(i * w / colors.length, 0, w / colors.length, h);
		}
		g.dispose();
		ByteArrayOutputStream o = new ByteArrayOutputStream();
		try {
			ImageIO.write(img, "png", o);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		return o.toByteArray();
	}

	private static void bytes(ByteArrayOutputStream o, String s) {
		byte[] b = Out.gbk(s);
		o.write(b, 0, b.length);
	}
}
