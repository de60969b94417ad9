package org.valbetro.midp.msn;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

import org.valbetro.midp.msn.logics.Contact;
import org.valbetro.midp.msn.logics.ContactRegistry;
import org.valbetro.midp.msn.logics.Message;
import org.valbetro.midp.msn.ui.InputBar;
import org.valbetro.midp.msn.ui.MainUi;
import org.valbetro.midp.msn.ui.Marquee;
import org.valbetro.midp.msn.ui.Painter;
import org.valbetro.midp.msn.ui.Spinner;

import rath.msnm.entity.c;
import rath.msnm.event.a;
import rath.msnm.g;
import rath.msnm.j;

/**
 * Application entry point. It implements a and passes itself to the g client in startApp, so the
 * callback methods below are invoked from there; only the ones with bodies act.
 */
public class Base extends MIDlet implements a
{
	/**
	 * Set when the platform reports a Sony Ericsson device
	 */
	public static boolean sonyEricsson = false;
	public static int menuKey = 10;
	public static int backKey = 8;
	
	/**
	 * These key codes are matched in MainUi.handleKeyEvent. If the platform property is absent,
	 * toLowerCase throws, the exception is swallowed and the defaults stay.
	 */
	static
	{
		try
		{
			if (System.getProperty("microedition.platform")
				.toLowerCase().indexOf("sonyericsson") != -1)
			{
				menuKey = -10;
				backKey = -8;
				sonyEricsson = true;
			}
		}
		catch(Exception e)
		{
		}
	}
	
	private static Display display = null;
	private static MainUi mainUi;
	private static Base instance;
	private static g msnClient = null;
	private static boolean qwertyEnabled = false;
	private static String username = "";
	private static String password = "";
	

	/**
	 * instance is set here so getInstance works before startApp runs.
	 */
	public Base()
	{
		instance = this;
	}
	
	public static void setQwertyEnabled(boolean b)
	{
		qwertyEnabled = b;
	}
	
	public static boolean isQwertyEnabled()
	{
		return qwertyEnabled;
	}
	
	public static Base getInstance()
	{
		return instance;
	}
	
	public static Display getDisplay()
	{
		return display;
	}
	
    protected void startApp() throws MIDletStateChangeException
    {
        // display must be set before MainUi is built, because showSplash reads Base.getDisplay().
        display = Display.getDisplay(this);
        mainUi = new MainUi();
        mainUi.showSplash();
        msnClient = new g();
        msnClient.a(this);
        msnClient.a("NLN");
    }
	
    public static void setUsername(String u)
    {
    	username = u;
    }
    
    public static void setPassword(String p)
    {
    	password = p;
    }
    
    /**
     * The spinner started here is stopped by the success or failure callback, b or f. The
     * credentials come from setUsername and setPassword, which MainUi.saveOptions calls just
     * before this.
     */
    public static void login()
    {
    	Spinner.wake();
        msnClient.b(username, password);
    }
    
    protected void pauseApp()
    {
    }

    protected void destroyApp(boolean unconditional) throws MIDletStateChangeException
    {
    }

	public final void b(c contact)
	{
        Marquee.enqueue("Logged into MSN successfully.");
        Spinner.stop();
        ContactRegistry.setLoggedIn(true);
	}

	public final void f()
	{
        Marquee.enqueue("Login failed. Check username and password.");
        Spinner.stop();
        ContactRegistry.setLoggedIn(false);
	}

	public final void g()
	{
	}

	public final void c(c contact)
	{
		String label = contact.d();
		String login = contact.b();
        // Entries without a display label are skipped.
        // A login already listed, ignoring case, gets no second entry, as in d.
        if (label != null && ContactRegistry.addContact(new Contact(login, label)))
        {
	        MainUi.addContactEntry(login, label);
        }
	}

	/**
	 * called by UI to send current chat window the message
	 * @param msg
	 */
	public final boolean sendMessage(String msg)
	{
		// A missing contact or login throws so the catch returns false, and a send the client
		// reports failed returns false too. The finally stops the spinner on every exit.
		boolean success = false;
		try
		{
			Spinner.wake();
			String user = ContactRegistry.getCurrentUser();
			String name = null;
			if (user != null)
			{
				Contact contact = ContactRegistry.findContact(user);
				// name is kept for the status text shown after the send.
				if (contact == null || (name = contact.getDisplayName()) == null)
				{
			        Marquee.enqueue("Your friend is offline, cannot send msg.");
					throw new Exception("friend name is null, cannot send msg..");
				}
			}
			else
			{
		        Marquee.enqueue("System error. Cannot send msg.");
				throw new Exception("login name is null, cannot send msg..");
			}
			
			msnClient.d(user);
			rath.msnm.msg.d msnMsg = new rath.msnm.msg.d(msg);
			msnMsg.a(2);
			success = msnClient.a(user, msnMsg);
			// Input is cleared only after a successful send, so text that failed to go out stays
			// for another try.
			if (success)
			{
				if (j.e) System.out.println("Msn msg sent to "+user);
				if(isQwertyEnabled())
				{
					InputBar.clear();
				}
				else
				{
					MainUi.messageBox().delete(
						0, MainUi.messageBox().size());
				}
		        Marquee.enqueue("Message sent to "+name+".");
		        Message m = new Message(Message.OUTGOING, msg);
		        ContactRegistry.addMessage(user, m);
		        mainUi.appendMessage(m);
			}
			else
			{
				if (j.e) System.out.println("Msn msg sent failed to "+user);
		        Marquee.enqueue("Failed to sent message to "+name+".");
			}
		}
		catch(Exception e)
		{
			if (j.e) System.out.println(e.toString());
			return false;
		}
		finally
		{
			Spinner.stop();
		}
		return success;
	}
	
	public final void d(c contact)
	{
        if (j.e) System.out.println("useronline: "+contact.b());
		String login = contact.b();
		String label = contact.d();
        Marquee.enqueue(label+" online.");
        // addContact returns false for a login already listed, ignoring case, so repeated online
        // notices add no duplicate entries.
        if (ContactRegistry.addContact(new Contact(login, label)))
        {
        	MainUi.addContactEntry(login, label);
        }
	}

	/**
	 * notifies that contact went offline
	 */
	public final void a(String username)
	{
        if (j.e) System.out.println("user offline: "+username);
		Contact contact = ContactRegistry.findContact(username);
		if (contact != null)
		{
	        Marquee.enqueue(contact.getDisplayName()+" goes offline.");
		}
		
		// Removal and markOffline run even when the contact was unknown.
		ContactRegistry.removeContact(username);
		MainUi.markOffline(username);
	}


	public final void a(rath.msnm.d info)
	{
	}

	public final void h()
	{
	}

	public final void i()
	{
	}

	public final void b(rath.msnm.d info)
	{
	}

	public final void j()
	{
	}

	public final void k()
	{
	}

	/**
	 * library notifies about incoming msn message
	 * @param contact
	 * @param msgObj msn lib message object
	 */
	public final void a(c contact, rath.msnm.msg.d msgObj)
	{
		String name = contact.d();
		String user = contact.b();
		String msg = msgObj.b();
        if (j.e) System.out.println("Message received from "+name+": " + msg);

        /* 
         * save message history (by msn username)
         */
        Message m = new Message(Message.INCOMING, msg);
        ContactRegistry.addMessage(user, m);
        
        /*
         * if current chat window is active, append message there as well
         */
        String currentUser = ContactRegistry.getCurrentUser();
		// A set unread flag makes populateItem show icon 1, the writing image, and openChat clears
		// it.
		boolean newmsg = true;
		// Login names are compared ignoring case, as in ContactRegistry.
		if (currentUser != null && currentUser.equalsIgnoreCase(user))
		{
			mainUi.appendMessage(m);
			newmsg = false;
		}
        
		/*
		 * if there is no current chat screen open, send notification of arrival
		 */
		if (newmsg)
		{
			ContactRegistry.setContactUnread(user, true);
			Painter.render(Painter.MODE_ALL);
		}
        
        Marquee.enqueue("New msg from "+name+".");
	}

	public final void e(c contact)
	{
	}

	public final void f(c contact)
	{
	}

	public final void l()
	{
	}

	public final void m()
	{
	}

	public final void a(c contact)
	{
	}

	public final void n()
	{
	}
	
	/**
	 * marks the session as logged out and shows the connection error
	 */
	public final void resetSession()
	{
        // Login state is cleared before the error screen, so Options offers Login again. The
        // contacts go with the list that the error screen empties, so the next login adds them.
        ContactRegistry.setLoggedIn(false);
        ContactRegistry.removeAllContacts();
		mainUi.showConnectionError();
	}
}
