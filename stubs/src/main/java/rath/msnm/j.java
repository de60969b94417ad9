/*
 * Stand-in for part of the MSN messenger library the MIDlet was built with, which is not to be had:
 * written from the calls the MIDlet makes. This class holds the library's debug switch.
 */
package rath.msnm;

public class j
{
	/**
	 * When set, the library and its callers print what they send and receive.
	 */
	public static boolean e = false;
}
