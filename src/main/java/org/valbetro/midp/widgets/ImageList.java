/*
 * Keeps Images in insertion order for lookup by index. Width and height report the size of the
 * most recently added image, and are 0 before any add.
 */
package org.valbetro.midp.widgets;

import java.util.Vector;

import javax.microedition.lcdui.Image;

public final class ImageList {

	private Vector images = new Vector();

	private int width  = 0;
	private int height = 0;

	public final void add(Image i) {

		images.addElement(i);

		height = i.getHeight();
		width  = i.getWidth();
	}

	public final Image get(int index) {
		return (Image) images.elementAt(index);
	}

	public final int size() {
		return images.size();
	}

	public final int getWidth() {
		return width;
	}

	public final int getHeight() {
		return height;
	}
}
