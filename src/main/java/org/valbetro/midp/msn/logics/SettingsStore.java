/*
 * Persists the settings as one string in the private "msn.settings" record store and splits it
 * back into three fields. saveSettings writes the whole string to record 1, and loadSettings reads
 * record 1. Every failure is swallowed: a failed load, including one on an empty store, returns
 * null.
 */
package org.valbetro.midp.msn.logics;

import javax.microedition.rms.RecordStore;

public final class SettingsStore
{

	/**
	 * basic record manipulation
	 */
	public static void saveSettings(String data)
	{
		RecordStore recordStore = null;
		try
		{
			recordStore = RecordStore.openRecordStore("msn.settings", true, RecordStore.AUTHMODE_PRIVATE, true);
			
			byte [] bytes = data.getBytes();
			int num = recordStore.getNumRecords();
			// Once any record exists, record 1 is overwritten, so repeated saves never add more
			// records.
			if (num > 0)
			{
				recordStore.setRecord(1, bytes, 0, bytes.length);
			}
			else
			{
				recordStore.addRecord(bytes, 0, bytes.length);
			}
		}
		catch(Exception e)
		{
		}
		finally
		{
			try
			{
				recordStore.closeRecordStore();
			}
			catch(Exception e)
			{
			}
		}
	}
	
	public static String loadSettings()
	{
		RecordStore recordStore = null;
		try
		{
			recordStore = RecordStore.openRecordStore("msn.settings", true, RecordStore.AUTHMODE_PRIVATE, true);
			byte [] bytes = recordStore.getRecord(1);
			return new String(bytes);
		}
		catch(Exception e)
		{
		}
		finally
		{
			try
			{
				recordStore.closeRecordStore();
			}
			catch(Exception e)
			{
			}
		}
		return null;
	}
	
	/**
	 * MainUi.saveOptions joins the fields with it.
	 */
	public static final char FIELD_SEPARATOR = (char)8;
	
	/**
	 * splits settings to 3 parts ( u, p, q )
	 */
	public static String [] splitFields(String str)
	{
		// Each separator moves to the next field. For example, "bob", sep, "pw", sep, "1" gives
		// {"bob", "pw", "1"}. Text after a third separator indexes past the array, and the catch
		// returns the fields filled so far.
		int currentField = 0;
		char [] chars = str.toCharArray();
		String fields [] = new String[]
		{
			"", "", ""
		};
		
		try
		{
			for (int i=0; i<str.length(); i++)
			{
				if (chars[i] == FIELD_SEPARATOR)
				{
					currentField++;
				}
				else
				{
					fields[currentField] += str.substring(i, i+1);
				}
			}
		}
		catch(Exception e)
		{
		        System.out.println(e.toString());
		}
		
		return fields;
	}
	
}
