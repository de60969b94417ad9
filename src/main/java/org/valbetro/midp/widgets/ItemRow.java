/*
 * Lays out ListItem entries side by side in one row and draws them left to right, with each entry
 * aligned to the bottom of the row's tallest entry. getMaxHeight stores its result in maxHeight on
 * the first call. After that, entries added to items do not change the row height until maxHeight
 * is set back to -1. drawRow relies on that stored height.
 */
package org.valbetro.midp.widgets;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

final class ItemRow {

	final Vector items = new Vector();
	int maxHeight = -1;
	int reserved = -1;

	final ListItem getEntry(int index) {
		return (ListItem) items.elementAt(index);
	}

	/**
	 * fontSize is the lowest height the row can have, so an empty row reports fontSize. For
	 * example, entries of height 10 and 14 with fontSize 12 give 14.
	 */
	final int getMaxHeight(int fontSize) {
		if (maxHeight == -1) {
			maxHeight = fontSize;

			for (int i = items.size() - 1; i >= 0; i--) {
				int cur = getEntry(i).getTextHeight(fontSize);
				if (cur > maxHeight) {
					maxHeight = cur;
				}
			}

		}

		return maxHeight;
	}

	final int getTotalWidth(int fontSize) {
		int width = 0;
		for (int i = items.size() - 1; i >= 0; i--) {
			width += getEntry(i).getTextWidth(fontSize);
		}
		return width;
	}

	final void drawRow(int left, int top, Graphics g, int fontSize,
			ListCanvas canvas) {
		int cnt = items.size();
		int maxHeight = getMaxHeight(fontSize);

		for (int i = 0; i < cnt; i++) {
			ListItem item = getEntry(i);
			int width, height;

			height = item.getTextHeight(fontSize);
			width = item.getTextWidth(fontSize);

			// Aligns entries to the bottom of the row: in a row 14 px high, an entry 10 px high
			// starts 4 px below top.
			int textTop = top + maxHeight - height;

			if (item.image != null) {
				g.drawImage(item.image, left, textTop,
						Graphics.LEFT | Graphics.TOP);
			} else if (item.text != null) {
				g.setColor(item.color);

				g.setFont(ListCanvas.getFont());

				g.drawString(item.text, left, textTop,
						Graphics.LEFT | Graphics.TOP);
			}

			left += width;
		}
	}

}
