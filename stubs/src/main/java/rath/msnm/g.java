/*
 * Stand-in for part of the MSN messenger library the MIDlet was built with, which is not to be had:
 * written from the calls the MIDlet makes. This class is the client. It connects to the server named
 * by the system property msn.server (host:port, default localhost:1863), logs in, and reports what
 * the server tells to its listener.
 *
 * Wire format, shared with the server stand-in msnserver.MsnServer: a frame is one line of words
 * separated by single spaces, the last word being the length in characters of the text that
 * follows the line (0 for none).
 */
package rath.msnm;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.StreamConnection;

import rath.msnm.entity.c;
import rath.msnm.event.a;

public class g implements Runnable
{
	private a listener;
	private String status;
	private String login;
	private String password;
	private StreamConnection connection;
	private Reader in;
	private Writer out;
	private boolean loggedIn = false;
	/**
	 * open sessions by contact login
	 */
	private final Hashtable sessions = new Hashtable();
	/**
	 * friendly names of the online contacts by login
	 */
	private final Hashtable names = new Hashtable();

	public void a(a listener)
	{
		this.listener = listener;
	}

	/**
	 * sets the presence announced after login, such as "NLN" for online
	 */
	public void a(String status)
	{
		this.status = status;
	}

	/**
	 * logs in on a thread of its own and returns at once; the listener hears the outcome
	 */
	public void b(String login, String password)
	{
		this.login = login;
		this.password = password;
		new Thread(this).start();
	}

	/**
	 * opens, or finds, the conversation session with a contact
	 */
	public d d(String login)
	{
		synchronized (sessions)
		{
			d session = (d)sessions.get(login);
			if (session == null)
			{
				session = new d(this, login);
				sessions.put(login, session);
			}
			return session;
		}
	}

	/**
	 * sends through the session with that contact; answers whether the server was handed the message
	 */
	public boolean a(String login, rath.msnm.msg.d message)
	{
		d session = (d)sessions.get(login);
		return loggedIn && session != null && session.a(message);
	}

	public void run()
	{
		String [] frame = null;
		try
		{
			String server = System.getProperty("msn.server");
			connection = (StreamConnection)Connector.open(
				"socket://" + (server == null ? "localhost:1863" : server));
			in = new InputStreamReader(connection.openInputStream(), "UTF-8");
			out = new OutputStreamWriter(connection.openOutputStream(), "UTF-8");
			if (send("USR " + login + " " + password, ""))
			{
				frame = read();
			}
		}
		catch (IOException e)
		{
		}
		if (frame == null || !frame[0].equals("OK"))
		{
			close();
			listener.f();
			return;
		}
		loggedIn = true;
		listener.b(new c(frame[1], frame[2]));
		if (status != null)
		{
			send("CHG " + status, "");
		}
		try
		{
			while ((frame = read()) != null)
			{
				dispatch(frame);
			}
		}
		catch (IOException e)
		{
		}
		close();
		listener.resetSession();
	}

	private void dispatch(String [] frame)
	{
		String command = frame[0];
		if (command.equals("ILN") || command.equals("NLN"))
		{
			names.put(frame[1], frame[2]);
			if (command.equals("ILN"))
			{
				listener.c(new c(frame[1], frame[2]));
			}
			else
			{
				listener.d(new c(frame[1], frame[2]));
			}
		}
		else if (command.equals("FLN"))
		{
			names.remove(frame[1]);
			sessions.remove(frame[1]);
			listener.a(frame[1]);
		}
		else if (command.equals("MSG"))
		{
			String name = (String)names.get(frame[1]);
			listener.a(new c(frame[1], name == null ? frame[1] : name),
				new rath.msnm.msg.d(frame[2]));
		}
	}

	/**
	 * Reads one frame: its words, the last replaced by the text that followed the line. Returns
	 * null at the end of the stream.
	 */
	private String [] read() throws IOException
	{
		StringBuffer line = new StringBuffer();
		int ch;
		while ((ch = in.read()) != '\n')
		{
			if (ch == -1)
			{
				return null;
			}
			line.append((char)ch);
		}
		if (j.e) System.out.println("<< " + line);
		String header = line.toString();
		Vector words = new Vector();
		int start = 0;
		for (int i = 0; i <= header.length(); i++)
		{
			if (i == header.length() || header.charAt(i) == ' ')
			{
				words.addElement(header.substring(start, i));
				start = i + 1;
			}
		}
		char [] text = new char[Integer.parseInt((String)words.lastElement())];
		for (int n = 0, r; n < text.length; n += r)
		{
			if ((r = in.read(text, n, text.length - n)) == -1)
			{
				return null;
			}
		}
		words.setElementAt(new String(text), words.size() - 1);
		String [] frame = new String[words.size()];
		words.copyInto(frame);
		return frame;
	}

	synchronized boolean send(String words, String text)
	{
		if (j.e) System.out.println(">> " + words);
		try
		{
			out.write(words + " " + text.length() + "\n" + text);
			out.flush();
			return true;
		}
		catch (IOException e)
		{
			return false;
		}
	}

	private void close()
	{
		loggedIn = false;
		sessions.clear();
		names.clear();
		try
		{
			connection.close();
			in.close();
			out.close();
		}
		catch (Exception e)
		{
		}
	}
}
