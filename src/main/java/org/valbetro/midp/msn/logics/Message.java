/*
 * Immutable message with a direction (INCOMING or OUTGOING) and its text. getText turns a null
 * text into an empty string, so callers can concatenate it without a check.
 */
package org.valbetro.midp.msn.logics;

/**
 * Represents a message
 */
public final class Message
{
	public static final int INCOMING = 1;
	public static final int OUTGOING = 0;
	
	private int type = INCOMING;
	private String text;
	
	public Message(int t, String str)
	{
		type = t;
		text = str;
	}
	
	public final int getType()
	{
		return type;
	}
	
	public final String getText()
	{
		if (text == null)
		{
			return "";
		}
		else
		{
			return text;
		}
	}
}
