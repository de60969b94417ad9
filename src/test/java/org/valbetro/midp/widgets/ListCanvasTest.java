/*
 * Tests ListCanvas through anonymous subclasses that report a fixed row count and label each row
 * "row i", inside the emulator Phone starts so that screen size and fonts are available. Pixels
 * are compared by painting into an offscreen image placed in the canvas's private graphics field.
 * The other tests call the selection, visibility and pointer methods directly.
 */
package org.valbetro.midp.widgets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.Arrays;

import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;
import org.valbetro.midp.msn.Phone;

public class ListCanvasTest
{
	@BeforeClass
	public static void start() throws Exception
	{
		Phone.start();
	}

	private static ListCanvas rows(final int count)
	{
		return new ListCanvas(null)
		{
			protected int getItemCount()
			{
				return count;
			}

			protected void drawItem(int index, ListItem item)
			{
				item.text = "row " + index;
			}
		};
	}

	/** the list painted, one 0xAARRGGBB value a pixel */
	private static int[] painted(ListCanvas list) throws Exception
	{
		Image image = Image.createImage(list.getWidth(), list.getHeight());
		Field graphics = ListCanvas.class.getDeclaredField("graphics");
		graphics.setAccessible(true);
		// paintList draws through this field, so swapping in the image's graphics captures the
		// frame.
		graphics.set(list, image.getGraphics());
		list.paintList();
		int[] rgb = new int[image.getWidth() * image.getHeight()];
		image.getRGB(rgb, 0, image.getWidth(), 0, 0, image.getWidth(), image.getHeight());
		return rgb;
	}

	@Test
	public void aTitleShowsInItsBarAboveTheSameRows() throws Exception
	{
		int[] plain = painted(rows(40));
		ListCanvas list = rows(40);
		list.setTitleText("Contacts");
		int[] titled = painted(list);
		int width = list.getWidth();
		// The index width + width - 10 is the pixel 10 from the right on the second pixel row,
		// which is inside the title bar.
		assertEquals(0xc0c0c0, titled[width + width - 10] & 0xffffff);
		// The first pixel below the title bar and its one-pixel line. Everything from there down
		// must match the untitled painting.
		int listTop = (ListCanvas.getTitleBarHeight() + 1) * width;
		assertTrue(Arrays.equals(Arrays.copyOfRange(plain, listTop, plain.length),
			Arrays.copyOfRange(titled, listTop, titled.length)));
	}

	@Test
	public void visibleCountIsWholeRowsOrTheWholeShortList()
	{
		ListCanvas list = rows(40);
		// Whole rows that fit: with a visible height of 300 and rows 18 high, 16 rows. A shorter
		// list counts all its rows, and an empty list counts none.
		assertEquals(list.getVisibleHeight() / list.getItemHeight(0), list.getVisibleCount());
		assertEquals(3, rows(3).getVisibleCount());
		assertEquals(0, rows(0).getVisibleCount());
	}

	@Test
	public void selectionIsClampedAndTheLastPageKeptFull()
	{
		ListCanvas list = rows(40);
		int visible = list.getVisibleCount();
		list.moveSelection(-1, false);
		assertEquals(0, list.getSelected());
		list.moveSelection(100, false);
		assertEquals(39, list.getSelected());
		// A jump to the last row keeps the last page full. With 16 visible rows, rows 24 to 39
		// show and row 23 does not.
		assertTrue(list.isVisible(40 - visible));
		assertFalse(list.isVisible(39 - visible));
		list.moveSelection(-visible, false);
		assertEquals(39 - visible, list.getSelected());
		assertTrue(list.isVisible(39 - visible));
	}

	@Test
	public void thumbDragStopsAtBothEnds() throws Exception
	{
		ListCanvas list = rows(40);
		int visible = list.getVisibleCount();
		// Painted first so that scrollThumbTop holds a drawn position before the press.
		list.paintList();
		int x = list.getWidth() - 2;
		int top = Rows.thumbTop();
		list.pointerPressed(x, top + 1);
		// Drags far past either end must stop at the last page and at the top.
		list.pointerDragged(x, top + 1000);
		assertTrue(list.isVisible(39));
		assertFalse(list.isVisible(39 - visible));
		list.pointerDragged(x, top - 1000);
		assertTrue(list.isVisible(0));
		assertEquals(0, list.getSelected());
	}
}
