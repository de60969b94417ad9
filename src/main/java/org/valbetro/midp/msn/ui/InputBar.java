/*
 * Holds the typed text of one shared input bar and draws it over the bottom bar of the contact
 * screen. start() launches a thread that wakes every 250 ms and adds to an idle counter. The
 * thread shows the bar once typing has reset that counter. It hides the bar after more than five
 * seconds without typing and asks Painter to repaint.
 */
package org.valbetro.midp.msn.ui;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

import org.valbetro.midp.widgets.ListCanvas;

/**
 * Stuff for drawing the input bar and holding its text.
 *
 */
public final class InputBar implements Runnable {

	private static boolean visible  = false;
	private static Thread thread;
	private static StringBuffer text = new StringBuffer();

	/** Holds the idle time of the input bar. */
	private static int idleTime = 5 * 1000;

	private InputBar() {

		thread = new Thread(this);
		thread.start();
	}

	public static void start() {
		new InputBar();
	}

	public static boolean isVisible() {
		return visible;
	}

	public static synchronized void setVisible(boolean nv) {

		visible  = nv;
		// Showing restarts the idle count at zero. Hiding pushes the count five seconds further,
		// so the thread does not show the bar again until append or backspace resets it.
		idleTime = nv ? 0 : (idleTime + (5 * 1000));
	}

	public static void draw(Graphics g) {

		Font f  = ListCanvas.getDefaultFont();
		int bottomBarHeight = ListCanvas.getBottomBarHeight();
		int height = MainUi.getContactScreen().getHeight();
		int width = MainUi.getContactScreen().getWidth();

		g.setColor(255, 255, 255);
		g.fillRect(4, (height - bottomBarHeight + 4), (width - 8), f.getHeight());
		g.setColor(0, 0, 0);
		g.setFont(f);

		String t = text.toString();
		int ts = f.stringWidth(t);

		// Leading characters are dropped until the text fits, so the end being typed stays in
		// view.
		while (ts > (width - 10)) {
			t = t.substring(1);
			ts = f.stringWidth(t);
		}

		g.drawString(t, 5, (height - bottomBarHeight + 5),
						 Graphics.LEFT | Graphics.TOP);
	}

	public static synchronized void backspace() {

		if (text.length() > 0) {
			text = text.deleteCharAt(text.length() - 1);
			idleTime = 0;
		}
	}

	public static void clear() {
		text.delete(0, text.length());
	}

	public static synchronized void append(char c) {

		if (Spinner.isActive()) {
			return;
		}

		text = text.append(c);
		idleTime = 0;
	}

	public static String getText() {
		return text.toString();
	}

	public void run() {

		while (true) {

			if (isVisible()) {
				if (idleTime > (5 * 1000)) {
					setVisible(false);
					Painter.render(Painter.MODE_ALL);
				}
				else {
					Painter.render(Painter.MODE_REPAINT);
				}
			}
			else {
				// Starting at 5000 ms, the bar stays hidden until a keystroke drops the count
				// below five seconds.
				if (idleTime < (5 * 1000)) {
					setVisible(true);
					Painter.render(Painter.MODE_REPAINT);
				}
			}

			try {
				Thread.sleep(250);
			}
			catch (Exception ex) { }

			synchronized (InputBar.class) {
				idleTime += 250; // quarter second
			}
		}
	}
}
