package org.valbetro.midp.msn.ui;

import javax.microedition.lcdui.Graphics;

import org.valbetro.midp.msn.Base;
import org.valbetro.midp.widgets.ListCanvas;

/**
 * This class takes care of rendering the graphics to the
 * current screen that is shown on the screen.
 *
 */
public final class Painter {

	/** Draw mode: list redraw, input bar + flush. */
	public static final int MODE_ALL     = 1;
	/** Draw mode: input bar + flush. */
	public static final int MODE_REPAINT = 0;
	/** Draw mode: marquee + flush of the title bar. */
	public static final int MODE_MARQUEE = 2;
	/** Draw mode: spinner + flush. */
	public static final int MODE_SPINNER = 3;

	/**
	 * Draws onto whichever list screen is in front. MODE_ALL repaints the whole list. The other
	 * modes draw only their overlay on top of the existing frame and then flush.
	 */
	public static void render(int mode) {

		int width;

		ListCanvas canvas;

		// The chat screen is used only when it is current. In every other case, even when neither
		// list is shown, the contact screen is drawn.
		if (Base.getDisplay().getCurrent() == MainUi.getChatScreen()) {
			canvas = MainUi.getChatScreen();
		}
		else {
			canvas = MainUi.getContactScreen();
		}

		width  = canvas.getWidth();

		int titleHeight = ListCanvas.getTitleBarHeight();

		if (mode == MODE_ALL) {

			canvas.paintList();

			Graphics graphics = canvas.getPaintGraphics();

			if (InputBar.isVisible()) {
				// Drawing errors are swallowed so that flushGraphics still runs.
				try {
					InputBar.draw(graphics);
				}
				catch (Exception ex) { }
			}

			canvas.flushGraphics();
		}
		else if (mode == MODE_REPAINT) {

			Graphics graphics = canvas.getPaintGraphics();

			if (InputBar.isVisible()) {
				try {
					InputBar.draw(graphics);
				}
				catch (Exception e) { }
			}

			canvas.flushGraphics();
		}
		else if (mode == MODE_MARQUEE) {

			Graphics graphics = canvas.getPaintGraphics();

			if (Marquee.isVisible()) {
				try {
					Marquee.draw(graphics);
				}
				catch (Exception ex) { }
			}

			// The marquee lives in the title bar, so only that strip (0,0 to width x titleHeight)
			// is pushed to the screen.
			canvas.flushGraphics(0, 0, width, titleHeight);
		}
		else if (mode == MODE_SPINNER) {

			Graphics graphics = canvas.getPaintGraphics();

			if (Spinner.isActive()) {
				try {
					Spinner.draw(graphics);
				}
				catch (Exception ex) { }
			}

			canvas.flushGraphics();
		}
	}
}
