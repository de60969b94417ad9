/*
 * Shows queued strings one after another as text sprites scrolling across the title bar. enqueue
 * adds a string and sets pending. The thread, polling every 25 ms, then makes the marquee visible
 * and asks Painter for marquee frames, each of which calls draw. Once draw finishes the last
 * queued message it clears pending, and the thread hides the marquee with a full redraw.
 */
package org.valbetro.midp.msn.ui;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;

/**
 * This class handles the display and animation of a
 * marquee that can be shown and hidden at runtime/anytime.
 *
 */
public final class Marquee implements Runnable {

	private static boolean visible   = false;

	private static Thread thread;

	private static int pending       = 0;
	private static Vector messages   = new Vector();
	private static Sprite current    = null;

	private static int scrollX       = 0;
	private static int spriteOffset  = 0;

	private Marquee() {

		thread = new Thread(this);

		thread.start();
	}

	public static void start() {
		new Marquee();
	}

	public static boolean isVisible() {
		return visible;
	}

	private static void setVisible(boolean nv) {
		visible = nv;
	}

	public static synchronized void draw(Graphics g) {

		int width = MainUi.getContactScreen().getWidth();

		// A null queue entry ends the run at once by clearing pending.
		if (current == null) {

			Object o = messages.elementAt(0);

			messages.removeElementAt(0);

			if (o == null) {

				pending = 0;

				return;
			}

			current  = UiResources.createTextSprite((String) o, 2);
			scrollX  = width;
			spriteOffset = 0;
		}

		if (current != null) {

			// The sprite first slides in from the right edge 2 pixels per frame. Once it reaches x
			// 0, the reference pixel moves 2 pixels into the sprite each frame, so the text
			// scrolls off to the left. Example: a 100-pixel sprite is dropped on the frame its
			// offset reaches 100, since 102 exceeds 100.
			scrollX = ((scrollX>0)?(scrollX-2):scrollX);

			if ((spriteOffset + 2) > current.getWidth()) {

				// this message has finished, so
				// lets get the next one...
				current = null;

				if (messages.size() == 0) {

					pending = 0;
				}

				return;
			}

			current.defineReferencePixel(spriteOffset, 0);
			current.setRefPixelPosition(scrollX, 5);
			current.paint(g);

			spriteOffset = (scrollX <= 0) ? (spriteOffset + 2) : 0;
		}
	}

	public static synchronized void enqueue(String text) {

		messages.addElement(text);

		pending = 1;
	}

	public void run() {

		while (true) {

			if (isVisible()) {
				if (pending == 0) {
					setVisible(false);
					Painter.render(Painter.MODE_ALL);
				}
				else {
					Painter.render(Painter.MODE_MARQUEE);
				}
			}
			else {
				if (pending != 0) {
					setVisible(true);
					Painter.render(Painter.MODE_MARQUEE);
				}
			}

			try {
				Thread.sleep(25);
			}
			catch (Exception ex) { }
		}
	}
}
