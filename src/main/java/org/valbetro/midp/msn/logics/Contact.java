/*
 * Holds one contact's login name, display label and unread flag. ContactRegistry sets and reads
 * the flag, and MainUi.populateItem uses it to choose between the two list icons.
 */
package org.valbetro.midp.msn.logics;

/**
 * just a stupid data storable
 *
 */
public final class Contact
{
	private String loginName = "";
	private String displayName = "";
	private boolean unread = false;
	
	public Contact(String loginName, String displayName)
	{
		this.loginName = loginName;
		this.displayName = displayName;
	}
	
	public final String getLoginName()
	{
		return loginName;
	}
	
	public final String getDisplayName()
	{
		return displayName;
	}
	
	public final void setUnread(boolean b)
	{
		unread = b;
	}
	
	public final boolean isUnread()
	{
		return unread;
	}
}
