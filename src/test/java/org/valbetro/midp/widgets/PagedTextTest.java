/*
 * Tests PagedText wrapping and row limits inside the emulator that Phone starts. wrap adds the
 * text, ends the line and reads back the rows, checking that each row fits the width minus the
 * padding and 3 pixels. The tests then check that wrapping loses and adds no characters.
 */
package org.valbetro.midp.widgets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.Test;
import org.valbetro.midp.msn.Phone;

public class PagedTextTest
{
	@BeforeClass
	public static void start() throws Exception
	{
		Phone.start();
	}

	/** the rows after the text is added, each checked to fit the width */
	private static Vector wrap(String text)
	{
		PagedText chat = new PagedText(null);
		chat.addText(text).newLine(-1);
		Vector rows = Rows.of(chat);
		int width = chat.getWidth() - ListCanvas.LIST_PADDING - 3;
		for (int i = 0; i < rows.size(); i++)
		{
			assertTrue(rows.elementAt(i) + " fits",
				ListCanvas.getFont().stringWidth((String)rows.elementAt(i)) <= width);
		}
		return rows;
	}

	@Test
	public void breaksAtTheLastSpace()
	{
		StringBuffer text = new StringBuffer("word");
		for (int i = 0; i < 30; i++)
		{
			text.append(" word").append(i);
		}
		Vector rows = wrap(text.toString());
		assertTrue(rows.size() > 2);
		// Joining with single spaces gives back the text, so each break falls on a space and uses
		// up that space.
		assertEquals(text.toString(), String.join(" ", rows));
	}

	@Test
	public void cutsAWordWithNoSpace()
	{
		StringBuffer word = new StringBuffer();
		for (int i = 0; i < 60; i++)
		{
			word.append("w").append(i % 10);
		}
		Vector rows = wrap(word.toString());
		assertTrue(rows.size() > 1);
		// Joining with nothing gives back the 120-character word, so a cut drops no character.
		assertEquals(word.toString(), String.join("", rows));
	}

	@Test
	public void lineBreaksStartRows()
	{
		// "\r\n" counts as one break, just like "\n".
		assertEquals(Arrays.asList("one", "two", "three"), wrap("one\r\ntwo\nthree"));
	}

	@Test
	public void oldestRowsGoPastTheLimit()
	{
		PagedText chat = new PagedText(null);
		// Five lines under a limit of three leave the last three.
		chat.setRowLimit(3);
		for (int i = 1; i <= 5; i++)
		{
			chat.addText("line " + i).newLine(-1);
		}
		assertEquals(Arrays.asList("line 3", "line 4", "line 5"), Rows.of(chat));
	}
}
