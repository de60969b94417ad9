/*
 * Stand-in for part of the MSN messenger library the MIDlet was built with, which is not to be had:
 * written from the calls the MIDlet makes. This class is a contact as the server names it.
 */
package rath.msnm.entity;

public class c
{
	private String login;
	private String friendlyName;

	public c(String login, String friendlyName)
	{
		this.login = login;
		this.friendlyName = friendlyName;
	}

	/**
	 * the login name
	 */
	public String b()
	{
		return login;
	}

	/**
	 * the friendly name
	 */
	public String d()
	{
		return friendlyName;
	}
}
