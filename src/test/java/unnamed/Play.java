/*
 * Drives one running game from the tests. start launches the server and the MIDlet; every other
 * helper either feeds input through the emulator's DisplayAccess or polls the game's static fields
 * and the server's act log. Input helpers end with a short sleep, and waits poll against a
 * deadline whose failure reports the engine state.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextBox;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.device.ui.CommandUI;

import standin.StandInServer;

/**
 * Plays the game as a player does: the stand-in server on 127.0.0.1, reached through the JVM's proxy
 * setting, and the MIDlet started by MicroEmulator's headless host on a 240x320 screen; keys, taps and
 * the system TextBox go in through the emulator's display. One game a JVM (surefire forks per class).
 */
final class Play {
	static StandInServer server;

	static void start() throws Exception {
		server = new StandInServer();
		server.start(0);
		// The proxy properties are set before the MIDlet starts, so its HTTP connections go to the
		// local server's port.
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.port()));
		Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system", "--resizableDevice", "240", "320",
				"com.dranoto.xyol.j2me.XYOL_MIDlet"});
		waitState(0);
	}

	static DisplayAccess display() {
		return MIDletBridge.getMIDletAccess().getDisplayAccess();
	}

	static void key(int code) {
		DisplayAccess display = display(); // a key that exits leaves no display to release it on
		// Each key is a full press and release, followed by three frames for the game to act on
		// it.
		display.keyPressed(code);
		display.keyReleased(code);
		frames(3);
	}

	static void tap(int x, int y) {
		display().pointerPressed(x, y);
		display().pointerReleased(x, y);
		frames(3);
	}

	/** Types into the system TextBox that the game opened, and presses its first command (OK) or its second (cancel). */
	static void type(String text, boolean ok) {
		waitFor(new Condition() {
			public boolean holds() {
				return display().getCurrent() instanceof TextBox;
			}
		}, "the TextBox");
		Displayable box = display().getCurrent();
		((TextBox) box).setString(text);
		Vector commands = display().getCurrentUI().getCommandsUI();
		Command command = ((CommandUI) commands.elementAt(ok ? 0 : 1)).getCommand();
		display().commandAction(command, box);
		frames(3);
	}

	interface Condition {
		boolean holds();
	}

	static void waitFor(Condition condition, String what) {
		// Polls every 20 ms for up to 15 seconds; the AssertionError names what was awaited and
		// the engine state at that moment.
		long end = System.currentTimeMillis() + 15000;
		while (!condition.holds()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("waited in vain for " + what + " (engine state " + GameScreen.getEngineState() + ")");
			}
			sleep(20);
		}
	}

	static void waitState(final int state) {
		waitFor(new Condition() {
			public boolean holds() {
				return GameScreen.getEngineState() == state;
			}
		}, "engine state " + state);
		// Two more frames let the new state draw before the caller goes on.
		frames(2);
	}

	static StandInServer.Act waitAct(final int actId) {
		waitFor(new Condition() {
			public boolean holds() {
				// lastAct matches any earlier act with this id, so an act sent before the call
				// satisfies the wait at once.
				return server.lastAct(actId) != null;
			}
		}, "act " + actId);
		return server.lastAct(actId);
	}

	/** Starts a fresh game and quick-starts it from the title through the main menu to the zone list [2]. */
	static void quickStart() throws Exception {
		start();
		// 53 is the MIDP code of key 5, which leaves the title for state 1.
		key(53);
		waitState(1);
		frames(5);
		key(-5);
		waitState(2);
	}

	/**
	 * Starts a fresh game and quick-starts it from the title through the main menu, the first zone
	 * and the first role onto the first map (state 7, phase 0), the map file downloaded on the way.
	 */
	static void enterMap() throws Exception {
		quickStart();
		frames(5);
		key(-5);
		waitState(4);
		long end = System.currentTimeMillis() + 60000;
		while (server.lastAct(5) == null || GameScreen.getEngineState() != 7 || GameScreen.phase != 0
				|| GameScreen.scene.enterTime == 0) { // state 7 comes once before the map loads, then again after it
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("the map was not reached (engine state " + GameScreen.getEngineState() + ")");
			}
			// The key is pressed again on every pass until act 5 has been sent, so a press the
			// game did not take is retried.
			if (server.lastAct(5) == null) {
				key(-5);
			}
			frames(5);
		}
		frames(5);
	}

	/** Lets the game's own 50 ms frame loop run a few frames. */
	static void frames(int count) {
		// Sleeps 60 ms a frame, a little longer than the 50 ms loop.
		sleep(60L * count);
	}

	private static void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			// An interrupt becomes an AssertionError, so callers need no throws clause.
			throw new AssertionError(e);
		}
	}
}
