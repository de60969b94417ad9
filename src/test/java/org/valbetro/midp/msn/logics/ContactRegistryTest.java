/*
 * Checks two rules of ContactRegistry. Contact logins match without regard to case when adding,
 * finding and removing. Message history is kept under the exact login and holds only the newest 50
 * messages.
 */
package org.valbetro.midp.msn.logics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import org.junit.Test;

public class ContactRegistryTest
{
	@Test
	public void loginNamesAreUniqueIgnoringCase()
	{
		assertTrue(ContactRegistry.addContact(new Contact("Zed@x", "Zed")));
		assertFalse(ContactRegistry.addContact(new Contact("zed@X", "Other")));
		assertEquals("Zed", ContactRegistry.findContact("ZED@x").getDisplayName());
		ContactRegistry.removeContact("zED@x");
		assertNull(ContactRegistry.findContact("Zed@x"));
	}

	@Test
	public void historyKeepsTheLatestFiftyUnderTheExactLogin()
	{
		// Adds 51 messages, so m1 is dropped and m2 to m51 remain.
		for (int i = 1; i <= 51; i++)
		{
			ContactRegistry.addMessage("Yan@x", new Message(Message.INCOMING, "m" + i));
		}
		Vector history = ContactRegistry.getMessages("Yan@x");
		assertEquals(50, history.size());
		assertEquals("m2", ((Message)history.firstElement()).getText());
		assertEquals("m51", ((Message)history.lastElement()).getText());
		// Differs from the stored key only in case, so no history is found.
		assertNull(ContactRegistry.getMessages("yan@x"));
	}
}
