// Part of the game server's plain stand-in (see StandInServer): the accounts, roles and places it
// keeps in memory, and the records it answers each act with, laid out as ClientProtocolHandler
// reads them. Command ids it puts into menus are its own choice: the client sends them back.
package standin;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

final class World {
	static final int BODY = 1200000;
	static final int NPC_BODY = 1200011;
	static final int MONSTER_BODY = 1200021;
	static final int NPC_TALK = 5001;
	static final int NPC_TALK_B = 5002;
	static final int MONSTER = 6001;
	/** The one skill the player's fighter knows (its effect model 1400002 is served). */
	static final int SKILL = 2;
	/** The battle's bag (act 700) and the one item in it. */
	static final int BAG = 700;
	static final int POTION = 901;

	/** The commands the stand-in's menu offers; each answers with the record of the same id. */
	static final int ATTRIBUTES = 706;
	static final int EQUIPMENT = 750;
	static final int CHARACTER = 780;
	static final int WORLD_MAP = 791;
	static final int MAP_PACKS = 730;
	static final int PAGE = 600;
	static final int PAGE_SUBMIT = 601;
	/** Rest: a popup menu (record 16), then a confirm dialog (record 15 type 2), then a notice. */
	static final int REST_MENU = 770;
	static final int REST_ASK = 771;
	static final int REST = 772;

	static final class Place {
		final int mapId;
		final String name;
		final int spawnCol;
		final int portalCol;
		final int npcCol = 5;
		final int npcRow = 4;
		int portalTo;

		Place(int mapId, String name, int spawnCol, int portalCol) {
			this.mapId = mapId;
			this.name = name;
			this.spawnCol = spawnCol;
			this.portalCol = portalCol;
		}
	}

	static final class Role {
		int id;
		String name;
		int race;
		int level = 1;
		int exp;
		int points = 5;
		int[] stats = {5, 5, 5, 5, 5};
		int hp = 100;
		int mp = 40;
		/** Whether item 801+i is worn (in slot i). */
		boolean[] worn = {true, true, false};
	}

	/** A line of a user's message log: its tab (the chat channel), the time, who said it and what. */
	static final class Line {
		final int category;
		final String time = new SimpleDateFormat("HH:mm").format(new Date());
		final String sender;
		final String text;

		Line(int category, String sender, String text) {
			this.category = category;
			this.sender = sender;
			this.text = text;
		}
	}

	static final class User {
		int id;
		String account;
		String password;
		String session;
		List<Role> roles = new ArrayList<Role>();
		Role role;
		Place place;
		int monsterHp;
		boolean monsterDown;
		/** The world map is open: act 100 then goes back to the same place. */
		boolean worldMap;
		List<Line> log = new ArrayList<Line>();
	}

	final List<Place> places = new ArrayList<Place>();
	private final Map<String, User> byAccount = new HashMap<String, User>();
	private final Map<Integer, User> byId = new HashMap<Integer, User>();
	private int nextId = 10001;
	private User last;

	World() {
		Place a = new Place(1000001, "Meadow", 2, 13);
		Place b = new Place(1000002, "Hillside", 12, 2);
		a.portalTo = b.mapId;
		b.portalTo = a.mapId;
		places.add(a);
		places.add(b);
	}

	synchronized byte[] answer(StandInServer.Act act, String zoneUrl) {
		Out out = new Out();
		// A user id the stand-in did not hand out (0 before record 1 is read) means the last login.
		User u = byId.containsKey(act.userId) ? byId.get(act.userId) : last;
		switch (act.actId) {
		case 7:
			login(out, register("guest" + nextId, String.valueOf(100000 + nextId * 7 % 900000)), zoneUrl);
			break;
		case 6:
		case 2:
			User known = byAccount.get(act.s[0]);
			if (known != null && !known.password.equals(act.s[1])) {
				message(out, act.actId == 6 ? "This account is taken." : "Wrong password.");
			} else {
				login(out, known != null ? known : register(act.s[0], act.s[1]), zoneUrl);
			}
			break;
		case 9:
			known = byAccount.get(act.s[0]);
			if (known == null || !known.password.equals(act.s[1]) || act.s[2].length() < 4) {
				message(out, "The password was not changed.");
			} else {
				known.password = act.s[2];
				out.rec(4).str(known.account).str(known.password);
				message(out, "The password is changed.");
			}
			break;
		case 3:
			if (u != null) {
				if (u.roles.isEmpty()) {
					addRole(u, 1, "Pilgrim" + u.id % 100);
					addRole(u, 2, "Ranger" + u.id % 100);
				}
				roles(out, u);
			}
			break;
		case 390:
		case 392:
			if (u != null) {
				if (u.roles.size() < 3) {
					addRole(u, act.p[0], (act.actId == 390 ? "Hero" : "Heroine") + (u.roles.size() + 1));
				}
				roles(out, u);
			}
			break;
		case 5:
			if (u != null && !u.roles.isEmpty()) {
				u.role = u.roles.get(0);
				for (Role r : u.roles) {
					if (r.id == act.p[0]) {
						u.role = r;
					}
				}
				u.place = places.get(0);
				player(out, u);
				scene(out, u);
				menu(out);
				items(out);
			}
			break;
		case 201:
		case 100:
			// The client asks for the next scene after a portal's fade: 201 names the target map;
			// otherwise the stand-in's places have one portal each. Act 100 from the world map is its back.
			if (u != null && u.place != null) {
				if (act.actId != 100 || !u.worldMap) {
					u.place = place(act.p[0]) != null ? place(act.p[0]) : place(u.place.portalTo);
				}
				u.worldMap = false;
				scene(out, u);
			}
			break;
		case 232:
			if (u != null && u.role != null && place(mapId(act.p[0])) != null) {
				u.place = place(mapId(act.p[0]));
				u.worldMap = false;
				scene(out, u);
			}
			break;
		case 200:
		case 207:
		case 208:
		case 230:
			// Background traffic: an empty list of nearby players is all there is to say.
			out.rec(200).u8(0);
			break;
		case 205:
		case 206:
			talk(out, act, u);
			break;
		case 66:
			if (u != null) {
				log(out, u);
			}
			break;
		case 260:
			if (u != null && u.role != null) {
				out.rec(120).str(u.role.name + ": " + act.s[0]);
				u.log.add(new Line(act.p[0], u.role.name, act.s[0]));
				log(out, u);
			}
			break;
		case 500:
			if (u != null && u.role != null) {
				battle(out, u);
			}
			break;
		case 508:
			if (u != null && u.role != null) {
				round(out, u, act);
			}
			break;
		case ATTRIBUTES:
			if (u != null && u.role != null) {
				attributes(out, u.role);
			}
			break;
		case 721:
			if (u != null && u.role != null) {
				// p1 is the page's id; p2..p5 are the points given to the first four stats.
				Role r = u.role;
				for (int i = 0; i < 4; i++) {
					int add = Math.max(0, Math.min(act.p[i + 1], r.points));
					r.stats[i] += add;
					r.points -= add;
				}
				stats(out, r);
				attributes(out, r);
			}
			break;
		case EQUIPMENT:
			if (u != null && u.role != null) {
				equipment(out, u.role);
			}
			break;
		case 732:
			if (u != null && u.role != null) {
				Role r = u.role;
				for (int i = 0; i < r.worn.length; i++) {
					if (act.p[0] == 0 ? act.p[1] == i : act.p[0] == 801 + i) {
						r.worn[i] = act.p[0] != 0;
					}
				}
				equipment(out, r);
			}
			break;
		case CHARACTER:
			if (u != null && u.role != null) {
				character(out, u.role);
			}
			break;
		case WORLD_MAP:
			if (u != null) {
				u.worldMap = true;
			}
			worldMap(out);
			break;
		case MAP_PACKS:
			// The installer always shows three packs side by side: a third pack has no map here.
			out.rec(730).str("Map packs").str("Maps to keep on the phone").u8(places.size() + 1);
			for (Place p : places) {
				out.u16(p.mapId - 1000000).str(p.name);
			}
			out.u16(places.size() + 1).str("Far lands");
			break;
		case 702:
			fileList(out, act.p[0]);
			break;
		case PAGE:
			page(out);
			break;
		case REST_MENU:
			out.rec(16).u16(0).u16(0).u8(2).str("Rest here").cmd(REST_ASK).str("Not now").cmd(0);
			break;
		case REST_ASK:
			out.rec(15).u16(1).u8(2).text("Rest until morning?").str("Yes").cmd(REST).str("No").cmd(0).i32(0);
			break;
		case REST:
			message(out, "You rest.");
			break;
		case PAGE_SUBMIT:
			message(out, "Saved: " + act.s[0] + act.s[1] + act.s[2]);
			break;
		case BAG:
			bag(out);
			break;
		default:
			break;
		}
		if (out.isEmpty()) {
			// Any record will do as an answer; 51 carries nothing.
			out.rec(51);
		}
		return out.bytes(act.actId);
	}

	private User register(String account, String password) {
		User u = new User();
		u.id = nextId++;
		u.account = account;
		u.password = password;
		u.session = "s" + u.id + "x" + Long.toHexString(System.nanoTime() & 0xffffff);
		byAccount.put(account, u);
		byId.put(u.id, u);
		return u;
	}

	private void login(Out out, User u, String zoneUrl) {
		last = u;
		if (u.log.isEmpty()) {
			u.log.add(new Line(0, "System", "Welcome, " + u.account + "."));
		}
		out.rec(4).str(u.account).str(u.password);
		// Record 1, the zone list: the user id, a byte that when non-zero makes the client pick the
		// first zone by itself (0: the list is shown), then per zone: id, name, state, load, the
		// zone's server URL, the name's colour and a note.
		out.rec(1).i32(u.id).u8(0);
		String[] names = {"East Zone", "West Zone"};
		int[] colors = {0x33ff33, 0xffcc00};
		for (int i = 0; i < names.length; i++) {
			out.u8(i + 1).str(names[i]).u8(1).u8(0).str(zoneUrl);
			out.u8(colors[i] >> 16).u8(colors[i] >> 8 & 255).u8(colors[i] & 255).str("");
		}
	}

	private void addRole(User u, int race, String name) {
		Role r = new Role();
		r.id = u.id * 10 + u.roles.size() + 1;
		r.name = name;
		r.race = Math.max(1, Math.min(3, race));
		u.roles.add(r);
	}

	/** Record 3: the session id (as the title), then up to three roles. */
	private void roles(Out out, User u) {
		out.rec(3).text(u.session).u8(u.roles.size()).str("");
		for (Role r : u.roles) {
			out.i32(r.id).str(r.name).u16(r.level).str("Level " + r.level);
			out.i32(BODY + r.race).i32(0).u8(r.race).str(places.get(0).name);
		}
	}

	/** Records 305 and 501: who the player is, and the player's numbers. */
	private void player(Out out, User u) {
		Role r = u.role;
		out.rec(305).i32(r.id).str(r.name).u16(0).u8(1).i32(0).i32(BODY + r.race).i32(0).i32(0);
		stats(out, r);
	}

	private static void stats(Out out, Role r) {
		out.rec(501).i32(r.hp).i32(100).i32(r.mp).i32(40).i32(500);
		out.u16(r.level).i32(r.level * 100).i32(r.exp).u16(r.points).u8(r.race);
	}

	/**
	 * Record 100, the scene: map id, bounds (none), title, spawn point and the portal (image, open,
	 * label, text, place, target map, level needed); record 205, the NPCs and the monster; record
	 * 200, no other players.
	 */
	private void scene(Out out, User u) {
		Place p = u.place;
		u.monsterDown = false;
		u.role.hp = 100;
		Place to = place(p.portalTo);
		out.rec(100).i32(p.mapId).u8(0).u8(0).u8(0).u8(0).u8(0).str(p.name).u8(0);
		out.u16(p.spawnCol * 24 + 12).u16(6 * 24 + 12).u8(1);
		out.u16(1).u8(0).str(to.name).u8(0).text("").u16(p.portalCol * 24).u16(6 * 24).i32(to.mapId).u16(0);
		npcs(out, u);
		out.rec(200).u8(0);
	}

	/** Record 205: the NPCs (talked to with 205 and 206) and, until beaten, the monster. */
	private static void npcs(Out out, User u) {
		Place p = u.place;
		out.rec(205).u8(u.monsterDown ? 2 : 3);
		npc(out, NPC_TALK, "Elder", 2, p.npcCol, p.npcRow, NPC_BODY);
		npc(out, NPC_TALK_B, "Pedlar", 4, p.npcCol + 4, p.npcRow, NPC_BODY);
		if (!u.monsterDown) {
			npc(out, MONSTER, "Goblin", 1, 10, 10, MONSTER_BODY);
		}
	}

	private static void npc(Out out, int id, String name, int category, int col, int row, int body) {
		out.i32(id).str(name).u16(category).i32(0).u16(col * 24).u16(row * 24).i32(body).i32(0);
		out.u8(1).i32(0).text("").u8(0).u8(0).u8(0);
	}

	/**
	 * Record 85, the 3x3 grid: each cell an id, a label, a grade and the command it sends (its
	 * arguments are 1: the client takes a cell with a zero size for empty).
	 */
	private static void menu(Out out) {
		out.rec(85);
		String[] labels = {"Attributes", "Equipment", "Character", "World map", "Map packs", "Notice board", "Rest"};
		int[] cmds = {ATTRIBUTES, EQUIPMENT, CHARACTER, WORLD_MAP, MAP_PACKS, PAGE, REST_MENU};
		for (int i = 0; i < cmds.length; i++) {
			out.u16(i + 1).str(labels[i]).u8(1).cmd(cmds[i], 1, 1, 1, 1, 1);
		}
	}

	/**
	 * Record 80, the item menu: per entry an id, a label, the id of the entry it sits under (0: the
	 * first column), a kind and its command (0: the entry opens its column). Record 320, the status
	 * list: per row an amount, a text mode, the text, shown on the player's tab (1), a kind and its
	 * command.
	 */
	private static void items(Out out) {
		out.rec(80);
		out.u16(1).str("Character").u16(0).u8(0).cmd(CHARACTER);
		out.u16(2).str("Maps").u16(0).u8(0).cmd(0);
		out.u16(3).str("World map").u16(2).u8(0).cmd(WORLD_MAP);
		out.u16(4).str("Map packs").u16(2).u8(0).cmd(MAP_PACKS);
		out.rec(320).u8(2);
		out.u16(1).u8(0).str("Attributes").u8(1).u8(0).cmd(ATTRIBUTES);
		out.u16(1).u8(0).str("Equipment").u8(1).u8(0).cmd(EQUIPMENT);
	}

	/**
	 * Record 335, NPC talk: lines, then choices (command, id, type, label, value); the value comes
	 * back as the second number of act 205. Choice 2 ends the talk with a type 9 page; so does
	 * choice 3, which then sends record 330, a cloud trip (target map, a note, the vehicle model, the
	 * start point, the followers: id, name, three numbers not read, level, amount, limit) to the
	 * place behind the portal.
	 */
	private static void talk(Out out, StandInServer.Act act, User u) {
		int choice = act.actId == 205 ? act.p[1] : 0;
		out.rec(335).u16(act.p[0]).i32(choice).str(act.p[0] == NPC_TALK_B ? "Pedlar" : "Elder");
		if (choice == 2 || choice == 3) {
			out.u8(9).u16(0).u8(0);
			if (choice == 3 && u != null && u.place != null) {
				out.rec(330).i32(u.place.portalTo).str("").i32(1500001).u16(u.place.spawnCol * 24 + 12).u16(6 * 24 + 12).u8(1);
				out.i32(1).str("Crane").u8(0).u8(0).u16(0).i32(1).i32(0).i32(0);
			}
			return;
		}
		out.u8(2).u16(0).u8(2);
		out.u8(1).text(choice == 1 ? "The goblin east of here bites." : "Welcome, traveller.");
		out.u8(2).text(choice == 1 ? "Take care." : "Walk through the glowing gate to travel.");
		out.cmd(0).u16(1).u8(0).str("Tell me more").u8(1);
		out.cmd(0).u16(2).u8(0).str("Goodbye").u8(2);
		out.cmd(0).u16(3).u8(0).str("Fly by cloud").u8(3);
	}

	/**
	 * Record 500: the battle (type 1, command mask 0 = all seven commands, no event, normal speed,
	 * no camera box, the two names), with the player in slot 4 and the monster in slot 0. Per
	 * fighter: slot, id, type, owner, name, level, hp, mp, status, body model, skills, item, exp.
	 */
	private static void battle(Out out, User u) {
		Role r = u.role;
		u.monsterHp = 60;
		out.rec(500).u8(1).u8(0).u8(0).u8(0).u8(0).u8(0).str(r.name).str("Goblin").u8(2);
		fighter(out, 0, MONSTER, 1, "Goblin", 1, u.monsterHp, 60, 0, 0, MONSTER_BODY);
		fighter(out, 4, r.id, 0, r.name, r.level, r.hp, 100, r.mp, 40, BODY + r.race);
	}

	private static void fighter(Out out, int slot, int id, int type, String name, int level, int hp, int maxHp,
			int mp, int maxMp, int body) {
		out.u8(slot).u16(id % 65536).u8(0).u8(type).u16(0).str(name).u16(level);
		out.i32(hp).i32(maxHp).i32(mp).i32(maxMp).u8(0).i32(body).i32(0).i32(0);
		out.u8(slot == 4 ? SKILL : 0).u8(0).u8(0).u8(0).u8(0).i32(0);
	}

	/**
	 * Record 510 answers the 508 batch: one stage per blow (kind 1, or 2 for command 2 with the skill
	 * in FD1_p4; actor, target, the hp change)
	 * and each fighter's hp and mp after the round; once the monster falls, record 590 ends the
	 * battle with its result lines, 501 gives the new numbers and 205 the NPCs without it.
	 */
	private static void round(Out out, User u, StandInServer.Act act) {
		Role r = u.role;
		int damage = act.fighters[1] == 0 ? 0 : 25;
		u.monsterHp = Math.max(0, u.monsterHp - damage);
		boolean won = u.monsterHp == 0;
		if (!won) {
			r.hp = Math.max(1, r.hp - 8);
		}
		out.rec(510).u8(won ? 1 : 2);
		boolean skill = act.fighters[1] == 2;
		stage(out, skill ? 2 : 1, skill ? act.fighters[3] : 1, 4, 0, -damage);
		if (!won) {
			stage(out, 1, 1, 0, 4, -8);
		}
		out.u8(2);
		out.u8(0).u16(0).i32(u.monsterHp).i32(0);
		out.u8(4).u16(0).i32(r.hp).i32(r.mp);
		if (won) {
			r.exp += 30;
			u.monsterDown = true;
			out.rec(590).u8(1).u16(0).u8(0).u8(2).text("You won.").text("Experience +30");
			stats(out, r);
			npcs(out, u);
		}
	}

	/** One stage: kind 1 (a blow) or 2 (a skill, level = its id), actor, target, no text, side 0, one unit touched. */
	private static void stage(Out out, int kind, int level, int actor, int target, int hp) {
		out.u8(kind).u8(actor).u8(target).u16(level).str("").u8(0).u8(0).str("").u8(1);
		out.u8(target).u8(0).i32(hp).i32(0);
	}

	/** Record 706, the attribute page: the five stats and the points left to spend. */
	private static void attributes(Out out, Role r) {
		out.rec(706).i32(r.id).str(r.name).u16(r.level).u8(0).u8(r.race).i32(r.points);
		for (int s : r.stats) {
			out.u16(s);
		}
		out.str("Spend points on your attributes.").i32(r.hp).i32(r.mp).i32(r.exp).u16(0).u16(0).u16(0).cmd(0);
	}

	private static final String[] ITEMS = {"Staff", "Robe", "Ring"};

	/**
	 * Record 750, the equipment page: stats, then the items (worn flag, id, name, slot, value,
	 * level, quality, text, note, state). Act 732 wears item 801+i, or with 0 takes off a slot.
	 */
	private static void equipment(Out out, Role r) {
		out.rec(750).str("Equipment").u16(r.id % 65536).u8(0);
		for (int s : r.stats) {
			out.u16(s);
		}
		out.u16(0).cmd(0);
		for (int i = 0; i < ITEMS.length; i++) {
			out.u8(r.worn[i] ? 1 : 0).i32(801 + i).str(ITEMS[i]).u8(i).i32(10 * (i + 1));
			out.u8(1).u8(1).str("+" + (i + 1) + " to all").text("").u8(0);
		}
	}

	/** Record 780, the character page: name, the body model it shows, mp, exp, title, level, ... */
	private static void character(Out out, Role r) {
		out.rec(780).str(r.name).i32(BODY + r.race).i32(r.mp).i32(r.exp).str("Novice").u8(r.level).u16(0).u8(r.race);
		out.str("").u8(r.race).u16(r.stats[0]).u16(r.stats[1]).u16(r.stats[2]).u16(r.stats[3]).u8(r.points);
		out.u8(255).u8(255).u8(255).cmd(0);
		out.u8(1).str("Strike").cmd(0);
		out.u8(1).str("Level").u8(0).str(String.valueOf(r.level)).cmd(0);
	}

	/** Record 791, the world map: each place a marker whose id comes back with act 232. */
	private void worldMap(Out out) {
		out.rec(791).u8(0).i32(1).str("World").u16(0).u16(1).u16(places.size());
		out.u16(0).u16(0).u16(100).u16(100);
		for (int i = 0; i < places.size(); i++) {
			Place p = places.get(i);
			out.u16(p.mapId - 1000000).u16(20 + i * 60).u16(40 + i * 30).u8(0).str(p.name).str("");
		}
	}

	/**
	 * Record 702, the files of a map pack (pack id or map id; all packs when unknown), and the
	 * badge image id (1160000 + pack).
	 */
	private void fileList(Out out, int pack) {
		List<String> names = new ArrayList<String>();
		// The tiles come first, so that they are stored when a map file lands and is loaded.
		names.add("tiles.xyp");
		for (Place p : places) {
			if (p.mapId == mapId(pack) || place(mapId(pack)) == null) {
				names.add(p.mapId + ".xym");
			}
		}
		out.rec(702).str("Download").str("Fetching the map files.").i32(1160000 + mapId(pack) % 1000000);
		out.u16(names.size());
		for (String n : names) {
			out.str(n);
		}
	}

	/**
	 * Record 600, a server-built page: tab 1 holds a text, an input field (type 30) and a button
	 * (type 50) that sends PAGE_SUBMIT with the typed text; tab 2 holds twenty rows, more than the view shows.
	 */
	private static void page(Out out) {
		// The initial tab counts from 1: the client steps back one from it.
		out.rec(600).u16(1).str("Notice board").u8(0).u8(1).cmd(0).u8(2);
		out.u8(0).u8(1).str("Note").u8(0).u16(3);
		out.u8(10).u8(0).text("Leave a note:");
		out.u8(30).u8(0).text("").cmd(0, 16, 16, 0, 0, 0);
		out.u8(50).u8(0).text("Send").cmd(PAGE_SUBMIT);
		out.u8(0).u8(2).str("News").u8(0).u16(20);
		for (int i = 1; i <= 20; i++) {
			out.u8(1).u8(0).u8(1).text("News " + i).u8(1).str("Read").cmd(PAGE_SUBMIT, i, 0, 0, 0, 0);
		}
	}

	/** Record 600 for the battle's item entry (act 700): one button whose first value is the item used. */
	private static void bag(Out out) {
		out.rec(600).u16(BAG).str("Bag").u8(0).u8(1).cmd(0).u8(1);
		out.u8(0).u8(1).str("Items").u8(0).u16(1);
		out.u8(50).u8(0).text("Potion").cmd(0, POTION, 0, 0, 0, 0);
	}

	/**
	 * Record 66, the message log: the unread tabs (bits 8, 1, 2, 4 for tabs 0, 1, 4, 5), a byte, then
	 * per line: its tab, active, time, sender, text, icon type, icon shown, link text.
	 */
	private static void log(Out out, User u) {
		int[] bits = {8, 1, 0, 0, 2, 4};
		int unread = 0;
		for (Line l : u.log) {
			unread |= l.category >= 0 && l.category < bits.length ? bits[l.category] : 0;
		}
		out.rec(66).u8(unread).u8(0);
		for (Line l : u.log) {
			out.u16(l.category).i32(1).str(l.time).str(l.sender).str(l.text).u8(0).i32(0).str("");
		}
	}

	/** Record 15, a notice (dialog type 1) with one OK button. */
	private static void message(Out out, String text) {
		out.rec(15).u16(1).u8(1).text(text).str("OK").cmd(0).str("").cmd(0).i32(0);
	}

	/** A map id from a pack id (1 for map 1000001) or from a map id. */
	private static int mapId(int id) {
		return id < 1000000 ? 1000000 + id : id;
	}

	private Place place(int mapId) {
		for (Place p : places) {
			if (p.mapId == mapId) {
				return p;
			}
		}
		return null;
	}
}
