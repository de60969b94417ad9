/*
 * Keeps the app-wide session state in static fields: the contact list, per-login message
 * histories, the login whose chat is open, and whether the client is logged in. Callbacks in Base
 * add and remove contacts and record messages, and MainUi reads that state back to draw lists and
 * replay chats. Contact lookups compare login names ignoring case, but the history Hashtable
 * matches its keys exactly.
 */
package org.valbetro.midp.msn.logics;

import java.util.Hashtable;
import java.util.Vector;

/**
 * handles contacts and stores current user.
 *
 */
public final class ContactRegistry
{
	private static Hashtable messageHistories = new Hashtable();
	private static String currentUser = null;
	private static Vector contacts = new Vector();
	private static boolean loggedIn = false;

	/**
	 * Returns false and leaves the list unchanged when a login equal to this one, ignoring case,
	 * is already listed. The check and the insert hold one lock, so two callers cannot both add
	 * the same login.
	 */
	public static boolean addContact(Contact contact)
	{
		synchronized (contacts)
		{
			if (containsContact(contact.getLoginName()))
			{
				return false;
			}
			else
			{
				contacts.addElement(contact);
			}
		}
		
		return true;
	}
	
	public static boolean isLoggedIn()
	{
		return loggedIn;
	}
	
	public static void setLoggedIn(boolean b)
	{
		loggedIn = b;
	}
	
	public static Contact findContact(String username)
	{
		// Java monitors are reentrant, so setContactUnread and isContactUnread can call this while
		// holding the same lock.
		synchronized(contacts)
		{
			for (int i=0; i<contacts.size(); i++)
			{
				Contact c = (Contact)contacts.elementAt(i);
				if (c.getLoginName().equalsIgnoreCase(username))
				{
					return c;
				}
			}
		}
		
		return null;
	}
	
	public static void setContactUnread(String username, boolean b)
	{
		synchronized(contacts)
		{
			Contact contact = findContact(username);
			if (contact != null)
			{
				contact.setUnread(b);
			}
		}
	}
	
	public static boolean isContactUnread(String username)
	{
		synchronized(contacts)
		{
			Contact contact = findContact(username);
			if (contact != null)
			{
				return contact.isUnread();
			}
		}
		
		return false;
	}
	
	private static boolean containsContact(String username)
	{
		synchronized (contacts)
		{
			for (int i=0; i<contacts.size(); i++)
			{
				Contact c = (Contact)contacts.elementAt(i);
				if (c.getLoginName().equalsIgnoreCase(username))
				{
					return true;
				}
			}
		}
		
		return false;
	}
	
	/**
	 * Removes only the first match, which is enough because addContact never stores two equal
	 * logins.
	 */
	public static void removeContact(String loginName)
	{
		synchronized (contacts)
		{
			for (int i=0; i<contacts.size(); i++)
			{
				Contact contact = (Contact)contacts.elementAt(i);
				if (contact.getLoginName().equalsIgnoreCase(loginName))
				{
					contacts.removeElementAt(i);
					break;
				}
			}
		}
	}
	
	/**
	 * Empties only the contact list; message histories, the current user and the login flag keep
	 * their values.
	 */
	public static void removeAllContacts()
	{
		contacts.removeAllElements();
	}
	
	public static String getCurrentUser()
	{
		return currentUser;
	}
	
	public static void setCurrentUser(String user)
	{
		currentUser = user;
	}
	
	/**
	 * Creates the Vector for a login on its first message. It then trims from the front so at most
	 * 50 messages remain: adding a 51st drops the oldest.
	 */
	public static synchronized void addMessage(String loginName, Message message)
	{
		Object obj = messageHistories.get(loginName);
		if (obj == null)
		{
			obj = new Vector();
			messageHistories.put(loginName, obj);
		}
		
		synchronized(obj)
		{
			Vector v = (Vector)obj;
			v.addElement(message);
			try
			{
				while( v.size() > 50 )
				{
					v.removeElementAt(0);
				}
			}
			catch(Exception e)
			{
			}
		}
	}
	
	/**
	 * Returns the stored Vector itself, not a copy, or null when nothing was ever stored under
	 * that exact key.
	 */
	public static Vector getMessages(String loginName)
	{
		Object obj = messageHistories.get(loginName);
		if (obj != null)
		{
			synchronized(obj)
			{
				return (Vector)obj;
			}
		}
		
		return null;
	}
}
