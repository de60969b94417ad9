package org.valbetro.midp.msn.ui;

import javax.microedition.lcdui.Graphics;

/**
 * This class renders a spinner animation
 * with filling colors.
 *
 */
public final class Spinner implements Runnable {

	private static Thread thread;

	// filling amount (degrees out of 360)
	private static int angle = 360;
	private static boolean active = false;

	/**
	 * Each start() replaces the static thread with a new running one.
	 */
	private Spinner() {

		// create thread
		thread = new Thread(this);

		// start thread
		thread.start();
	}

	public static void start() {
		new Spinner();
	}

	public static void draw(Graphics graphics) {

		int width  = MainUi.getContactScreen().getWidth();
		int height = MainUi.getContactScreen().getHeight();
		int size   = UiResources.getFont().getHeight() * 2;

		graphics.setColor(200, 200, 200);
		graphics.fillArc((width >> 1) - (size >> 1),
						 (height >> 1) - (size >> 1), size, size, 0, 360);

		graphics.setColor(175, 175, 175);
		graphics.fillArc((width >> 1) - (size >> 1), (height >> 1) - (size >> 1),
						 size, size, 90, angle);

		// The filled arc shrinks 5 degrees per frame and then jumps back to 360. A full cycle is
		// 73 frames, about 7.3 s at the 100 ms frame delay.
		angle = (angle - 5) >= 0 ? (angle - 5) : 360;
	}

	public static void stop() {
		active = false;
	}

	public static boolean isActive() {
		return active;
	}

	public static void wake() {

		if (active) {
			return;
		}

		active = true;

		// notify needs the monitor of the thread object that run() waits on.
		synchronized (thread) {
			try {
				thread.notify();
			}
			catch (Exception ex) { }
		}
	}

	public void run() {

		while (true) {

			if (!active) {

				// When idle, one full redraw clears the spinner before the thread blocks until
				// wake(), unless a wake() came since the check above.
				synchronized (thread) {
					Painter.render(Painter.MODE_ALL);
					try {
						if (!active) thread.wait();
					}
					catch (Exception ex) { }
				}
			}
			else {

				Painter.render(Painter.MODE_SPINNER);
				try {
					Thread.sleep(100);
				}
				catch (Exception ex) { }
			}
		}
	}
}
