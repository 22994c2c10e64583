/*
 * MIDlet entry point that publishes itself, its Display and one GameView through static fields.
 * startApp creates the display and the screen only once, so resuming after a pause shows the same
 * screen.
 */
package com.dranoto.xyol.j2me;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class XYOL_MIDlet extends MIDlet {

	public static XYOL_MIDlet instance = null;

	public static Display display = null;

	public static GameView screen = null;

	// 构造函数
	public XYOL_MIDlet() {
		instance = this;
	}

	// 应用程序启动
	public void startApp() {
		if (display == null) {
			display = Display.getDisplay(this);
		}
		if (screen == null) {
			screen = new GameView();
		}

		display.setCurrent(screen);
	}

	// 程序暂停
	public void pauseApp() {
	}

	// 退出程序
	public void destroyApp(boolean unconditional) {
		notifyDestroyed();
	}
}
