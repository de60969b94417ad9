/*
 * An abstract scrolling list drawn on a GameCanvas. Subclasses supply the item count, and drawItem
 * fills a shared ListItem for each row. This class keeps the selected index and topIndex, the
 * first row on screen. It handles key and pointer input and paints the title bar, the rows and the
 * scrollbar into its off-screen Graphics. Each input handler snapshots both indexes with
 * saveScrollState, changes them, and calls repaintIfChanged, which marks the buffer stale. paint
 * then either shows the buffer or hands drawing to Painter.render. The font, the bar heights, the
 * full-screen flag, the list on screen and the pointer state are static, so every instance shares
 * them.
 */
package org.valbetro.midp.widgets;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;

import org.valbetro.midp.msn.ui.MainUi;
import org.valbetro.midp.msn.ui.Painter;
import org.valbetro.midp.msn.ui.Spinner;

public abstract class ListCanvas extends GameCanvas {
	/**
	 * This is a quarter of the font height, never less than 4 px, and is also the width of the
	 * scrollbar strip.
	 */
	protected static final int LIST_PADDING;

	private static Font font;
        
        private MainUi listener;

	private String title;
	private boolean frozen = false;

	private ImageList adapter = null;

	protected int selected = 0;
	/**
	 * A single ListItem is reused for every row. It is overwritten before each row is painted, so
	 * its contents hold only during one paintItem call.
	 */
	protected static final ListItem style = new ListItem();

	private int savedSelected = 0;
	private int savedTop = 0;

	/**
	 * The list most recently shown, set in showNotify, so that setFullScreen can switch the list
	 * on screen.
	 */
	private static ListCanvas current = null;
	private static boolean fullScreen = false;

	/**
	 * Returns early when the mode does not change. On leaving full screen it sets the platform
	 * title again, because drawTitle draws the title itself only in full-screen mode.
	 */
	static public void setFullScreen(boolean enable) {
		if (fullScreen == enable) { return; }
		
		fullScreen = enable;

		if (current != null) {
			current.setFullScreenMode(fullScreen);
			if (!fullScreen) { current.setTitle(current.title); }
		}
	}

	private static int titleBarHeight = 20; // todo real values
	private static int bottomBarHeight = 20;

	private Image icon;
	private Graphics graphics;

	final public Graphics getPaintGraphics() { return graphics; }

	private int topIndex = 0;
	private int fontSize = 0;
	/**
	 * Colours are 0x00RRGGBB values, the form Graphics.setColor takes.
	 */
	private int background = 0x00ffffff;
	private int lineColor = 0x00808080;
	private int padding = 0; // in pixels
	private int titleBackground = 0x00c0c0c0;
	private int titleColor = 0;
	 
	/**
	 * When state is 3, moveSelection also scrolls the view and isSelectedItem hides the selection
	 * frame.
	 */
	private int state = 2;

	static {
		font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
		// Each bar is the font height plus 8 px, so a 12 px font gives 20 px bars.
		titleBarHeight = font.getHeight() + 8;
		bottomBarHeight = font.getHeight() + 8;
		LIST_PADDING = (font.getHeight() / 4 > 4) ? font.getHeight() / 4 : 4;
	}

	public ListCanvas(String title) {
		super(false);
		setTitleText(title);

		fontSize = Font.SIZE_SMALL;
		loadFonts();
		state = 2;
		// Takes the off-screen Graphics once here. showNotify takes it again when the list is
		// shown.
		graphics = getGraphics();
	}

	protected abstract int getItemCount();
	protected abstract void drawItem(int index, ListItem item);

	final static Font getFont() {
		return font;
	}

	protected final int getVisibleHeight() {
		return (getVisibleBottom() - getListTop());
	}
        
        final public void setListener(MainUi listener) {
                this.listener = listener;
        }

	/**
	 * The three fonts are requested and the results are thrown away. Rows are always drawn with
	 * the static font.
	 */
	private void loadFonts() {
		Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, fontSize);
		Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, fontSize);
		Font.getFont(Font.FACE_SYSTEM, Font.STYLE_ITALIC, fontSize);
	}

	final public int getFontSize() {
		return fontSize;
	}


	final public int getPadding() {
		return padding;
	}

	/**
	 * Counts the rows that fit in the visible height. The first loop walks forward from topIndex,
	 * clamped into range, over every row but the last, and returns as soon as the running height
	 * exceeds the space. If it reaches the last row, the second loop counts instead how many rows
	 * fit when they end at the bottom. With 10 rows of 20 px in 100 px: topIndex 0 returns 5 from
	 * the first loop, and topIndex 7 falls through and returns 5 from the second loop.
	 */
	final public int getVisibleCount() {
		final int itemCount = getItemCount();
		final int maxHeight = getVisibleHeight();
		int top = topIndex;
		int height = 0;
		int cnt = 0;
		int i;

		if (itemCount == 0) return 0;

		if (top < 0) { top = 0; }
		if (top >= itemCount) { top = itemCount - 1; }

		i = top;
		while (i < itemCount - 1) {
			final int curHeight = getItemHeight(i);
			height += curHeight;
			if (height > maxHeight) {
				return cnt;
			}
			cnt++;
			i++;
		}

		i = itemCount - 1;
		height = maxHeight;
		cnt = 0;
		while (i >= 0) {
			final int curHeight = getItemHeight(i);
			height -= curHeight;
			if (height < 0) { break; }
			cnt ++;
			i--;
		}

		return cnt;
	}

	final public int getState() {
		return state;
	}

	/**
	 * Makes this the current list, applies the shared full-screen flag, and forces a full redraw.
	 * Clearing the clip sizes makes getVisibleBottom and getVisibleRight fall back to the canvas
	 * size.
	 */
	protected void showNotify() {
		current = this;
		setFullScreenMode(fullScreen);
		// A mode switch can give the canvas a new buffer, so its Graphics is taken again.
		graphics = getGraphics();
		stale = true;
		if (!fullScreen) {
			setTitle(title);
		}

		clipWidth = -1;
		clipHeight = -1;
	}

	/**
	 * The index is not used. The height is the larger of the font height and the adapter's icon
	 * height plus 1, so a 14 px font with 16 px icons gives 17.
	 */
	public int getItemHeight(int index) {
		final int fh = getFontHeight();
		final int ah = adapter != null ? adapter.getHeight() + 1 : 0;

		return fh > ah ? fh : ah;
	}

	/**
	 * Does nothing while updates are paused. resumeUpdates requests the repaint later.
	 */
	final protected void requestRepaint() {
		if (frozen) { return; }

		stale = true;
		repaint();
	}

	final public void setAdapter(ImageList list) {
		adapter = list;
		requestRepaint();
	}

	final public ImageList getAdapter() { return adapter; }

	/**
	 * With no items, selected ends at -1, because the first check sets it to 0 and the second sets
	 * it to 0 - 1.
	 */
	final protected void clampSelection() {
		if (selected < 0) { selected = 0; }
		if (selected >= getItemCount() - 1) { selected = getItemCount() - 1; }
	}

	/**
	 * Moves topIndex so that selected is on screen. The view scrolls down when selected reaches
	 * the last visible slot and up when selected is above topIndex. A last page that is not full
	 * is then pulled back so no space is left after the final row. For example, with 20 items, 5
	 * visible and selected 12 from topIndex 0, topIndex becomes 12 - 5 + 1 = 8.
	 */
	final protected void scrollToSelection() {
		final int itemCount = getItemCount();
		final int visibleCount = getVisibleCount();

		if (itemCount == 0) {
			topIndex = 0;
			return;
		}

		if (selected >= topIndex + visibleCount - 1) {
			topIndex = selected - visibleCount + 1;
		}

		if (selected < topIndex) {
			topIndex = selected;
		}

		if ((itemCount - topIndex) <= visibleCount) {
			topIndex = itemCount > visibleCount ? itemCount - visibleCount : 0;
		}

		if (topIndex < 0) {
			topIndex = 0;
		}
	}

	/**
	 * The upper bound is inclusive, so the row just after the last one that fits also counts as
	 * visible.
	 */
	final protected boolean isVisible(int index) {
		if (index >= topIndex) {
			if (index <= topIndex + getVisibleCount()) {
				return true;
			}
		}

		return false;
	}

	final protected void saveScrollState() {
		savedSelected = selected;
		savedTop = topIndex;
	}

	final protected void repaintIfChanged() {
		if (savedSelected != selected || savedTop != topIndex) {
			requestRepaint();
		}
	}


	/**
	 * index is a relative step: ±1 for the arrow keys, or plus or minus the visible count for
	 * paging.
	 */
	protected void moveSelection(int index, boolean moveTop) {
		saveScrollState();

		// in state 3 the view scrolls along with the selection
		if (moveTop && state == 3) {
			topIndex += index;
		}

		selected += index;
		clampSelection();
		scrollToSelection();

		repaintIfChanged();
	}

	protected void onSelect() {}

	/**
	 * If getGameAction or a move throws, the method returns at once and the number-key shortcuts
	 * below are skipped. A code that maps to a game action and also matches a shortcut key runs
	 * both.
	 */
	private void handleGameAction (int id) {
		try {
			switch (getGameAction(id)) {
				case UP:
					moveSelection(-1, false);
					break;
				case DOWN:
					moveSelection(1, false);
					break;
				case FIRE:
					onSelect();
					break;
			}
		} catch (Exception e) {
			return;
		};

		// Custom shortcuts
		switch (id) {
			// Speed scroll up
			case KEY_NUM3:
				moveSelection(-getVisibleCount(), false);
				break;

			// Speed scroll down
			case KEY_NUM9:
				moveSelection(getVisibleCount(), false);
				break;

			// Jumps to the last row and lets scrollToSelection bring it into view.
			case KEY_NUM7:
				saveScrollState();
				selected = getItemCount()-1;
				scrollToSelection();
				repaintIfChanged();
				break;

			// Jumps to the top. topIndex is set directly, so scrollToSelection is not needed.
			case KEY_NUM1:
				saveScrollState();
				topIndex = 0;
				selected = 0;
				
				repaintIfChanged();
				break;
		}
	};

	// action: 1 = pressed, 2 = repeated, 3 = released
	final public void handleKey(int id, int action) {
                // While the spinner is active, keys reach neither navigation nor the listener.
                if (Spinner.isActive()) return;
		// Every code drives navigation on press and repeat, so the number-key shortcuts work too.
		// The listener still gets every key with every action.
		switch (action) {
			case 1:
			case 2:
				handleGameAction(id);
		}
                if (listener != null) {
                    listener.handleKeyEvent(this, id, action);
                }
	}

	protected void keyPressed(int id)  {
		handleKey(id, 1);
	}
	protected void keyRepeated(int id)  {
		handleKey(id, 2);
	}
	protected void keyReleased(int id)  {
		handleKey(id, 3);
	}

	/**
	 * Pointer state is static, so it is shared by every list. dragStartTop is -1 when no thumb
	 * drag is running. lastTapX holds the x of the previous press, and dragStartY its y.
	 */
	private static long lastTapTime = 0;
	private static int dragStartY = -1;
	private static int lastTapX = -1;
	private static int dragStartTop = -1;

	/**
	 * The pixel span of the thumb, written by drawScrollbar during paint and read by
	 * pointerPressed to decide whether a press grabs the thumb.
	 */
	private static int scrollThumbTop = -1;
	private static int scrollThumbBottom = -1;
	
	/**
	 * Scrolls in proportion to the drag: rows moved = pixels × itemCount / listHeight. topIndex is
	 * then clamped to [0, itemCount - visibleCount]. For example, 100 items in a 200 px list
	 * dragged 30 px moves 15 rows. The selection does not change.
	 */
	protected void pointerDragged(int x, int y) {
                if (Spinner.isActive()) return;
		if (dragStartTop == -1) { return; }

		final int listHeight = (getVisibleBottom() - getListTop());
		final int itemCount = getItemCount();
		final int visibleCount = getVisibleCount();

		if (itemCount == visibleCount) { return; }

		saveScrollState();
		topIndex = dragStartTop + ((y - dragStartY) * itemCount / listHeight);
		if (topIndex < 0) { topIndex = 0; }
		if (topIndex > itemCount - visibleCount) { topIndex = itemCount - visibleCount; }

		repaintIfChanged();
	};

	protected boolean isIconClick(int x) { return false; }

	static int abs(int x) {
		return (x < 0) ? -x : x; }

	/**
	 * A press in the right 3×LIST_PADDING px never selects anything. It starts a thumb drag only
	 * when y lands on the thumb. Otherwise the loop walks row tops from topIndex, selects the row
	 * under y, and calls onSelect on a second press within 500 ms and 10 px of the previous one,
	 * unless isIconClick handled the press.
	 */
	protected void pointerPressed(int x, int y) {
                if (Spinner.isActive()) return;
		int top = getListTop();

		if (x >= getVisibleRight() - 3*LIST_PADDING) {
			if (scrollThumbTop <= y && y < scrollThumbBottom) {
				dragStartY = y;
				dragStartTop = topIndex;
			}

			return;
		}

		dragStartTop = -1;
		final int itemCount = getItemCount();

		for (int i = topIndex; i < itemCount; i++) {
			int height = getItemHeight(i);
			int bottom = top + height;

			if (top <= y && y < bottom) {
				setSelected(i);

				if (!isIconClick(x)) {
					long curTapTime;
					// Compares with the press position saved at the end of this method.
					// lastTapTime changes only on presses that hit a row and were not taken by
					// isIconClick.
					if ((curTapTime = System.currentTimeMillis()) - lastTapTime < 500)
						if (abs(x - lastTapX) < 10 && abs(y - dragStartY) < 10)
							onSelect();

					lastTapTime = curTapTime;
				}
				break;
			}

			top = bottom;
		}
		// Stored for every press outside the scrollbar strip, including presses below the last
		// row.
		lastTapX = x;
		dragStartY = y;
	};

	/**
	 * A title equal to the current one is ignored. In windowed mode the platform title is set as
	 * well.
	 */
	final public void setTitleText(final String theTitle) {
		if (title != null && title.equals(theTitle)) { return; }

		title = theTitle;
		if (fullScreen) {
			requestRepaint();
		} else {
			this.setTitle(title);
		}
		requestRepaint();
	}

	final public void setSelected(int index) {
		saveScrollState();
		selected = index;
		scrollToSelection();
		repaintIfChanged();
	}

	final public int getSelected() {
		return selected;
	}

	/**
	 * The list starts 1 px below the title bar, which leaves room for the separator that drawTitle
	 * draws at top - 1.
	 */
	private static int getListTop( ) {
		return titleBarHeight + 1;
	}

	final protected void clearTitleBar() {
		graphics.setColor(0);
		graphics.fillRect(0, 0, getWidth(), titleBarHeight);
	}

	final protected void clearBottomBar() {
		graphics.setColor(0);
		graphics.fillRect(0, getHeight() - bottomBarHeight, getWidth(), bottomBarHeight);
	}

	/**
	 * Draws only in full-screen mode and returns 0 when it draws nothing, otherwise the list top.
	 * It fills a gradient from titleBackground to 32 steps darker, draws a dark separator, draws
	 * the icon if there is one, and centres the text vertically beside it.
	 */
	protected final int drawTitle(Graphics g) {
		if (title == null) { return 0; }
		if (!fullScreen) { return 0; }

		final int width = getVisibleRight();

		g.setFont(font);

		final int top = getListTop();
		fillGradient(g, titleBackground,
				shiftColor(titleBackground, -32),
				0, 0, width, top - 2);

		g.setColor(shiftColor(titleBackground, -128));
		g.drawLine(0, top - 1, width, top - 1);

		int titleShift = 2;

		if (icon != null) {
			g.drawImage(icon, 2, (top - icon.getHeight()) / 2, Graphics.LEFT|Graphics.TOP);
			titleShift += icon.getWidth() + 1;
		}

		g.setColor(titleColor);
		g.drawString(title, titleShift, (top - font.getHeight()) / 2,
				Graphics.LEFT|Graphics.TOP);

		return top;
	}

	protected boolean isSelectedItem(int index) {
		return (selected == index && state != 3);
	}

	/**
	 * The right edge is pulled in by a third of the row height. Returns the top of the next row.
	 */
	private int drawListRow(int index, Graphics g, int top, int width, int height, int textHeight) {
		paintItem(g, selected == index, index,  2, top,
			width - height / 3, top + height, textHeight);

		return top + height;
	}

	/**
	 * The thumb length is the track length × visibleCount / itemCount, at least 7 px. Its offset
	 * is topIndex scaled over the track minus the thumb. For example, a 200 px track with 10 of 40
	 * rows visible gives a 50 px thumb, and topIndex 15 places it 15 × 150 / 30 = 75 px down.
	 */
	private void drawScrollbar(Graphics g, int top, int visibleCount) {
		final int xStart = getVisibleRight() - LIST_PADDING;
		final int itemCount = getItemCount();
		final int bottom = getVisibleBottom();
		final boolean hasScroll = (itemCount > visibleCount) && (itemCount > 0);
		// Lightening then darkening clamps bright channels, so a white background gives
		// 0x00dfdfdf. A black result falls back to grey.
		int scrollbarColor = shiftColor(shiftColor(background, 32), -32);
		scrollbarColor = scrollbarColor ==  0 ?  0x00808080 : scrollbarColor;

		g.setStrokeStyle(Graphics.SOLID);

		g.setColor( scrollbarColor);
		g.fillRect(xStart + 1, top, LIST_PADDING - 1, bottom - top);
		g.setColor(shiftColor(scrollbarColor, -64));

		g.drawLine(xStart, top, xStart, bottom);

		if (hasScroll) {
			int thumbSize = (bottom - top) * visibleCount / itemCount;
			if (thumbSize < 7) { thumbSize = 7; }
			scrollThumbTop = topIndex * (bottom - thumbSize - top) /
				(itemCount - visibleCount) + top;
			scrollThumbBottom = scrollThumbTop + thumbSize;
			
			g.setColor(scrollbarColor);
			g.fillRect(xStart + 2, scrollThumbTop + 2, LIST_PADDING - 3, scrollThumbBottom - scrollThumbTop - 3);

			g.setColor(shiftColor(scrollbarColor, -192));
			g.drawRect(xStart, scrollThumbTop, LIST_PADDING - 1, scrollThumbBottom - scrollThumbTop - 1);

			g.setColor(shiftColor(scrollbarColor, 96));
			g.drawLine(xStart+1, scrollThumbTop+1, xStart + 1, scrollThumbBottom - 2);
			g.drawLine(xStart+1, scrollThumbTop+1, xStart + LIST_PADDING - 2, scrollThumbTop + 1);
		}
	}

	/**
	 * Fills 8 solid stripes whose colour moves linearly from fromColor at stripe 0 to toColor at
	 * stripe 7. The stripe span is height - y, and the callers here pass y = 0.
	 */
	private static void fillGradient(Graphics g,
			int fromColor, int toColor, int x, int y, int width, int height) {
		int r1 = (fromColor & 0x00ff0000) >> 16;
		int g1 = (fromColor & 0x0000ff00) >> 8;
		int b1 = (fromColor & 0x000000ff);
		int r2 = (toColor & 0x00ff0000) >> 16;
		int g2 = (toColor & 0x0000ff00) >> 8;
		int b2 = (toColor & 0x000000ff);
		int gradientSteps = 8;

		final int r = r2 - r1;
		final int gg = g2 - g1;
		final int b = b2 - b1;

		for (int i = 0; i < gradientSteps; i += 1) {
			final int stepTop = y + i * (height - y) / gradientSteps;
			final int stepBottom = y + (i + 1) * (height - y) / gradientSteps;
			g.setColor(r1 + i * r / (gradientSteps - 1),
					g1 + i * gg / (gradientSteps - 1),
					b1 + i * b / (gradientSteps - 1));
			g.fillRect(x, stepTop, width, stepBottom - stepTop);
		}
	}

	final public int getFontHeight() {
		return getFont().getHeight();
	}

	/**
	 * Fills the background, finds the pixel span of the selected row among the rows on screen, and
	 * draws a dotted frame around it. It then paints rows from topIndex until one reaches the
	 * bottom. style.reset() clears data left from the previous paint. Returns the y just after the
	 * last row drawn.
	 */
	private int drawItems(Graphics g, int top, int textHeight) {
		int selTop = -1;
		int selBottom = -1;
		final int bottom = getVisibleBottom();
		final int itemCount = getItemCount();
		final int visibleRight = getVisibleRight() - LIST_PADDING;

		int curHeight = top;
		g.setColor(background);
		g.fillRect(0, top, visibleRight, bottom - top);

		curHeight = top;
		for (int i = topIndex; i < itemCount; i++) {
			int height = getItemHeight(i);
			if (isSelectedItem(i)) {
				if (selTop == -1) {
					selTop = curHeight;
				}
				selBottom = curHeight + height - 1;
			}

			curHeight += height;
			if (curHeight >= bottom) { break; }
		}

		if (selTop != -1) {
			g.setStrokeStyle(Graphics.DOTTED);
			g.setColor(lineColor);

			boolean fillLine = topIndex >= 1 ?
				isSelectedItem(topIndex - 1) : false;

			if (!fillLine) {
				g.drawLine(1, selTop, visibleRight - 2, selTop);
			}

			g.drawLine(0, selTop + 1, 0, selBottom - 1);
			g.drawLine(visibleRight - 1, selTop + 1, visibleRight - 1, selBottom - 1);
			g.drawLine(1, selBottom, visibleRight - 2, selBottom);
		} style.reset();

		curHeight = top;

		for (int i = topIndex; i < itemCount; i++) {
			int height = getItemHeight(i);

			g.setStrokeStyle(Graphics.SOLID);

			curHeight = drawListRow(i, g, curHeight, visibleRight, height, textHeight);
			if (curHeight >= bottom) { break; }
		}

		return curHeight;
	}

	/**
	 * Adds offset to each 8-bit channel, clamps it to 0..255 and packs the channels again. For
	 * example, 0x00c0c0c0 with -32 gives 0x00a0a0a0.
	 */
	private static int shiftColor(int colorVal, int offset) {
		int r = (colorVal & 0x000000FF) + offset;
		int g = ((colorVal & 0x0000FF00) >> 8) + offset;
		int b = ((colorVal & 0x00FF0000) >> 16) + offset;

		if (r < 0) { r = 0; }
		if (r > 255) { r = 255; }
		if (g < 0) { g = 0; }
		if (g > 255) { g = 255; }
		if (b < 0) { b = 0; }
		if (b > 255) { b = 255; }

		return (b << 16) | (g << 8) | r;
	}

	static public int getBottomBarHeight() { return bottomBarHeight; }
	static public int getTitleBarHeight() { return titleBarHeight; }

	/**
	 * visibleCount is taken before drawing so the scrollbar matches the rows. The bottom bar is
	 * cleared last, which covers any row that ran into it.
	 */
	public final void paintList() {
		int visibleCount = getVisibleCount();
		clearTitleBar();
		drawTitle(graphics);

		int curTop = getListTop();
		drawItems(graphics, curTop, getFontHeight());

		drawScrollbar(graphics, curTop, visibleCount);

		clearBottomBar();
	}
        
        /**
         * Set when the list asks to be drawn again. Any other paint, such as the one that
         * MicroEmulator's flushGraphics makes, only shows the buffer.
         */
        private volatile boolean stale = true;

        public void paint(Graphics g) {
            if (!stale) { super.paint(g); return; }
            // stale is cleared before rendering, so a repaint requested during rendering sets it
            // again and leads to another full render.
            stale = false;
            Painter.render(Painter.MODE_ALL);
        }

	static public Font getDefaultFont() {
		return font;
	}

	/**
	 * The default row painter. drawItem fills style for this index. An adapter icon is drawn only
	 * when iconIndex is within range, and it moves the text right by the icon width plus 3. The
	 * text is centred between top and bottom.
	 */
	protected void paintItem(Graphics g,
			boolean itemSelected,
			int index,
			int left,
			int top,
			int right,
			int bottom,
			int textHeight) {

		drawItem(index, style);

		g.setFont(getFont());
		g.setColor(style.color);

		int shiftPx = 0;
		ImageList adapter = getAdapter();
		if (adapter != null && style.iconIndex >= 0 && style.iconIndex < adapter.size()) {
			Image icon = adapter.get(style.iconIndex);

			shiftPx += adapter.getWidth() + 3;
			g.drawImage(icon, left + 1, (top + bottom - adapter.getHeight()) / 2, Graphics.LEFT|Graphics.TOP);
		}

		if (style.text != null) {
			g.drawString(style.text, left + shiftPx, (top + bottom - textHeight) / 2,
				Graphics.LEFT|Graphics.TOP);
		}
	}

	final public void pauseUpdates() {
		frozen = true;
	}

	protected void onResume() {}

	/**
	 * The freeze is cleared before onResume runs, so that work in onResume is not blocked.
	 */
	public final void resumeUpdates() {
		frozen = false;
		onResume();
		requestRepaint();
	}

	final protected boolean isFrozen() {
		if (this.frozen) {
                        return true;
		}
		return false;
	}

	/**
	 * -1 means the limit comes from the canvas size. showNotify resets both to -1.
	 */
	private int clipWidth = -1;
	private int clipHeight = -1;

	final protected int getVisibleBottom() {
		if (clipHeight == -1) {
			return getHeight() - bottomBarHeight;
		} else {
			return clipHeight;
		}
	}

	final protected int getVisibleRight() {
		if (clipWidth == -1) {
			return getWidth();
		} else {
			return clipWidth;
		}
	}

}
