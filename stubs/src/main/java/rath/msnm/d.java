/*
 * Stand-in for part of the MSN messenger library the MIDlet was built with, which is not to be had:
 * written from the calls the MIDlet makes. This class is the conversation session with one contact,
 * opened by g.d(login); messages to that contact go through it.
 */
package rath.msnm;

public class d
{
	private final g client;
	private final String login;

	d(g client, String login)
	{
		this.client = client;
		this.login = login;
	}

	/**
	 * hands the message to the server; false when the connection would not take it
	 */
	boolean a(rath.msnm.msg.d message)
	{
		return client.send("MSG " + login, message.b());
	}
}
