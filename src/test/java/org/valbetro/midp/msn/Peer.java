package org.valbetro.midp.msn;

import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.Vector;

import javax.microedition.io.Connection;

import rath.msnm.entity.c;
import rath.msnm.event.a;
import rath.msnm.g;
import rath.msnm.msg.d;

/**
 * An account on the other side, logged in through the rath.msnm client.
 */
final class Peer implements a
{
	private final g client = new g();
	/** "login: text" for each message received */
	final Vector received = new Vector();
	private volatile boolean loggedIn = false;

	Peer(String login, String password) throws Exception
	{
		client.a(this);
		client.a("NLN");
		client.b(login, password);
		Phone.waitFor(login + " logged in", () -> loggedIn);
	}

	void send(String to, String text)
	{
		client.d(to);
		assertTrue(client.a(to, new d(text)));
	}

	/** drops the connection, as a phone that loses its network */
	void drop() throws Exception
	{
		Field connection = g.class.getDeclaredField("connection");
		connection.setAccessible(true);
		((Connection)connection.get(client)).close();
	}

	public void b(c self)
	{
		loggedIn = true;
	}

	public void f()
	{
	}

	public void c(c contact)
	{
	}

	public void d(c contact)
	{
	}

	public void a(String login)
	{
	}

	public void a(c contact, d message)
	{
		received.addElement(contact.b() + ": " + message.b());
	}

	public void resetSession()
	{
	}
}
