/*
 * Stand-in for part of the MSN messenger library the MIDlet was built with, which is not to be had:
 * written from the calls the MIDlet makes. This class is one instant message.
 */
package rath.msnm.msg;

public class d
{
	private String text;
	private int kind;

	public d(String text)
	{
		this.text = text;
	}

	/**
	 * sets the kind of message
	 */
	public void a(int kind)
	{
		this.kind = kind;
	}

	/**
	 * the message text
	 */
	public String b()
	{
		return text;
	}
}
