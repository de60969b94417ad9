package org.valbetro.midp.widgets;

import java.lang.reflect.Field;
import java.util.Vector;

/**
 * Reads lists as they are drawn, for the tests outside this package.
 */
public final class Rows
{
	/** the text of each row */
	public static Vector of(ListCanvas list)
	{
		Vector rows = new Vector();
		for (int i = 0; i < list.getItemCount(); i++)
		{
			ListItem item = new ListItem();
			list.drawItem(i, item);
			rows.addElement(item.text);
		}
		return rows;
	}

	public static boolean shows(ListCanvas list, int row)
	{
		return list.isVisible(row);
	}

	public static int count(ListCanvas list)
	{
		return list.getItemCount();
	}

	/** the top of the scrollbar thumb last drawn */
	public static int thumbTop() throws Exception
	{
		Field top = ListCanvas.class.getDeclaredField("scrollThumbTop");
		top.setAccessible(true);
		return top.getInt(null);
	}
}
