/*
 * Stand-in for part of the MSN messenger library the MIDlet was built with, which is not to be had:
 * written from the calls the MIDlet makes. This is the listener the client g reports to.
 */
package rath.msnm.event;

import rath.msnm.entity.c;
import rath.msnm.msg.d;

public interface a
{
	/**
	 * logged in as the given own account
	 */
	void b(c self);

	/**
	 * login refused, or no server reachable
	 */
	void f();

	/**
	 * a contact that was online at login
	 */
	void c(c contact);

	/**
	 * a contact came online
	 */
	void d(c contact);

	/**
	 * the contact with this login went offline
	 */
	void a(String login);

	/**
	 * a message arrived from a contact
	 */
	void a(c contact, d message);

	/**
	 * the connection to the server was lost after login
	 */
	void resetSession();
}
