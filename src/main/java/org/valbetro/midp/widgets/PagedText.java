/*
 * A ListCanvas text view in which each list item is one ItemRow of ListItem pieces. addText runs
 * wrapText, which breaks text at spaces or line breaks, or mid-word when a word is too long, so
 * each row fits getTextWidth. addItem then appends each piece to the last row or opens a new one.
 * Rows carry a reserved id; rows sharing the selected row's id highlight together and are stepped
 * over together. In state 3 row heights and painting come from the rows, otherwise from
 * ListCanvas.
 */
package org.valbetro.midp.widgets;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * This class represents a scrolling text viewer that wraps
 * added text into rows, each row tagged with a reserved id.
 *
 */
public final class PagedText extends ListCanvas {

	/** Holds the 'ItemRow' rows. */
	private Vector rows   = new Vector();

	/**
	 * The most rows addText keeps, dropping the oldest first; -1 keeps every row.
	 */
	private int rowLimit  = -1;

	public final int getItemCount() {

		if (rows.isEmpty()) {
			return 0;
		}

		int ps = rows.size();

		// A trailing empty row, left by addItem with newRow or by newLine, is not counted.
		if (getRow(ps - 1).items.isEmpty()) {
			return ps - 1;
		}
		else {
			return ps;
		}
	}

	public final void setRowLimit(int limit) {
		rowLimit = limit;
	}

	private ItemRow getRow(int index) {
		return (ItemRow) rows.elementAt(index);
	}

	/**
	 * Every row whose reserved id equals the selected row's id reports as selected, so a wrapped
	 * group highlights as one. A selection past the end, or id -1, selects nothing.
	 */
	protected final boolean isSelectedItem(int i) {

		int si, selectedReserved;

		si = getSelected();

		if (si >= rows.size()) {
			selectedReserved = -1;
		} else {
			selectedReserved = getRow(si).reserved;
		}

		if (selectedReserved == -1) {
			return false;
		}

		if (getRow(i).reserved == selectedReserved) {
			return true;
		}

		return false;
	}

	/**
	 * An empty row yields a reset item; otherwise only the row's first piece is copied.
	 */
	protected final void drawItem(int i, ListItem dest) {

		ItemRow row = getRow(i);

		if (row.items.isEmpty()) {
			dest.reset();
		}
		else {
			row.getEntry(0).copyTo(dest);
		}
	}

	public final void clear() {

		rows.removeAllElements();

		setSelected(0);
		requestRepaint();
	}

	private void addItem(String text, int font, int imgIndex,
						 int color, int reserved, boolean newRow,
						 char lastc) {

		ItemRow row;
		ListItem item = new ListItem(text, font, imgIndex, color);

		if (rows.isEmpty()) {
			rows.addElement(new ItemRow());
		}

		row = getRow(rows.size() - 1);
		row.items.addElement(item);
		// The row takes the reserved id of its latest item. With newRow set, a new empty row with
		// the same id is opened for the following text.
		row.reserved = reserved;

		if (newRow) {
			row = new ItemRow();
			row.reserved = reserved;
			rows.addElement(row);
		}
	}

	public PagedText(String title) {
		super(title);
	}

	public final int getItemHeight(int item) {

		if (getState() != 3) {
			return super.getItemHeight(item);
		}

		if (item >= rows.size()) {
			return 1;
		}

		return getRow(item).getMaxHeight(getFontSize());
	}

	protected final void paintItem(Graphics g, boolean itemSelected, int index,
								int left, int top, int right,
								int bottom, int textHeight) {

		if (getState() != 3) {
			super.paintItem(g, itemSelected, index, left, top,
							 right, bottom, textHeight);
		}
		else {

			ItemRow row = getRow(index);

			row.drawRow(1, top, g, getFontSize(), this);
		}
	}

	/**
	 * Up or down steps by at most half the visible count. Rows of the starting group for which
	 * isVisible holds are passed without counting. The step is undone on reaching a second new
	 * reserved id, or on reaching a new id that isVisible rejects after the first step. Example:
	 * with ten visible rows sharing one id, the selection passes the visible rows and then up to
	 * five more.
	 */
	protected final void moveSelection(int dir, boolean moveTop) {

		int lastReserved, maxSelect;
		int itemCount, visibleItems;

		visibleItems = 0;

		maxSelect = getVisibleCount() / 2;

		switch (dir) {
			case -1:
			case 1: {

				lastReserved = getSelectedReserved();
				itemCount = rows.size();
				saveScrollState();

				int i = 0;

				while (i < maxSelect) {

					selected += dir;

					if (selected < 0 || selected >= itemCount) {
						break;
					}

					ItemRow row = getRow(selected);

					if (lastReserved != row.reserved) {

						lastReserved = row.reserved;

						if (++visibleItems == 2 || (!isVisible(selected) && i > 0)) {
							// one item beyond
							// screen bottom
							selected -= dir;
							break;
						}
					}

					// visible rows of the starting group are not counted
					if (isVisible(selected) && visibleItems == 0) {
						continue;
					}

					i++;
				}

				clampSelection();
				scrollToSelection();
				repaintIfChanged();

				return;
			}
			default: {

				super.moveSelection(dir, moveTop);

				return;
			}
		}
	}

	private int getSelectedReserved() {

		int si = getSelected();

		if (si < 0 || si >= rows.size()) {
			return -1;
		}

		return getRow(si).reserved;
	}

	public final PagedText newLine(int nextReserved) {

		ItemRow row = new ItemRow();

		row.reserved = nextReserved;

		rows.addElement(row);

		return this;
	}

	private int getTextWidth() {

		return (getVisibleRight() - LIST_PADDING) - 3;
	}

	/**
	 * After each replacement the search restarts at the start of the new string.
	 */
	private static String replaceAll(String str, String matchStr,
									 String newStr)
	{

		int index = 0;
		int len;

		len = matchStr.length();

		for (;;) {

			index = str.indexOf(matchStr);

			if (index != -1) {

				str = new StringBuffer().append(str.substring(0, index))
										.append(newStr)
										.append(str.substring(
													index + len,
													str.length()))
										.toString();
			}
			else {
				break;
			}
		}

		return str;
	}

	private void wrapText(String text, int fontSize, int color,
						  int reserved, int width)
	{

		int lastSplitPos, startPos, to, textLen, i;
		char c;
		String substr;
		Font font = getFont();
		boolean isEOL, dontReset, isSplit, isEOS;
		int roomLeft;

		to = 0;
		substr = null;
		text = replaceAll(text, "\r\n", "\n");

		// Text continues on the last row, so only the width that row leaves is free.
		if (rows.isEmpty()) {
			roomLeft = width;
		}
		else {

			ItemRow row = (ItemRow)rows.lastElement();

			// room left on the last row
			roomLeft = width - row.getTotalWidth(getFontSize());
		}

		startPos = 0;
		lastSplitPos = -1;
		textLen = text.length();
		i = 0;

		while (i < textLen) {

			c = text.charAt(i);
			isSplit = (c == ' ');
			isEOL = (c == '\n');
			isEOS = (i == (textLen - 1));

			dontReset = false;

			// Stepping past the last character makes the substring below include it.
			if (isEOS && !isEOL)
				i++;

			if (isEOL || isEOS || isSplit) {

				substr = text.substring(startPos, i);
				to = font.stringWidth(substr);
			}

			// Plain characters, and boundaries whose text overflows, take this path; a line end or
			// text end that fits is added below. Example: on a 100-pixel row whose last row holds
			// 60 pixels, a first word of 50 pixels overflows the 40 left. With no earlier space,
			// it restarts on a fresh row.
			if ((!isEOL && !isEOS) || to > roomLeft) {

				if ((isEOL || isEOS || isSplit) && to > roomLeft) {
					if (to < width && lastSplitPos != -1) {
						dontReset = true;
					} else if (width != roomLeft) {
						// continue on a fresh row
						newLine(reserved);
						i = startPos;
						roomLeft = width;
						lastSplitPos = -1;
						continue;
					}
				}

				if ((isEOL || isEOS || isSplit) && to > width && !dontReset) {

					// The end index shrinks until the piece fits. The piece then closes its own
					// row, and scanning resumes at the cut.
					if (lastSplitPos == -1) {

						// no space to break at, cut the word
						for (; i >= 1; i--) {

							substr = text.substring(startPos, i);

							if (font.stringWidth(substr) <= roomLeft) {
								break;
							}
						}

						addItem(substr, fontSize, -1, color,
								reserved, true, '\0');
						roomLeft = width;
						startPos = i;
						lastSplitPos = -1;

						continue;
					}

					dontReset = true;
				}

				if (dontReset) {

					// break at the last space
					addItem(text.substring(startPos, lastSplitPos),
							fontSize, -1, color, reserved, true, ' ');
					startPos = i = lastSplitPos + 1;
					roomLeft = width;
					lastSplitPos = -1;

					continue;
				}

				if (isSplit) {
					lastSplitPos = i;
				}

				i++;

				continue;
			}

			// A line break closes the row. The text end leaves the row open, so the next addText
			// continues on it.
			addItem(substr, fontSize, -1, color, reserved,
					isEOL, isEOL ? '\n' : ' ');

			roomLeft = width;

			i++;
			startPos = i;

			lastSplitPos = -1;
		}
	}

	public final synchronized PagedText addText(String s) {

		pauseUpdates();

		wrapText(s, 0, 0, -1, getTextWidth());

		// Oldest rows go first; with a limit of 50 and 53 counted rows, three are removed.
		if (rowLimit != -1) {
			try {
				while (getItemCount() > rowLimit) {
					rows.removeElementAt(0);
				}
			}
			catch (Exception ex) { }
		}

		// The selection moves to the trailing empty row, or one past the last row.
		setSelected(getItemCount());

		resumeUpdates();

		return this;
	}
}
