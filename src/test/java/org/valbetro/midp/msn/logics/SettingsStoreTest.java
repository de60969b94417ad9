/*
 * Checks that splitFields gives exactly three fields: spaces stay inside a field, a missing third
 * field becomes empty, and anything after the third field is dropped.
 */
package org.valbetro.midp.msn.logics;

import static org.junit.Assert.assertArrayEquals;

import org.junit.Test;

public class SettingsStoreTest
{
	@Test
	public void splitFieldsGivesThreeFields()
	{
		String s = "" + SettingsStore.FIELD_SEPARATOR;
		assertArrayEquals(new String[] {"u", "p w", "1"}, SettingsStore.splitFields("u" + s + "p w" + s + "1"));
		assertArrayEquals(new String[] {"u", "p", ""}, SettingsStore.splitFields("u" + s + "p"));
		assertArrayEquals(new String[] {"u", "p", "1"},
			SettingsStore.splitFields("u" + s + "p" + s + "1" + s + "extra"));
	}
}
