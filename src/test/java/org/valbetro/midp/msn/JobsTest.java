/*
 * Drives the messenger MIDlet in the emulator that Phone starts, using keys, commands and pointer
 * events, and checks what it shows: the current screen, marquee texts, list rows read through
 * Rows, and icon colours counted on the display image. Peer accounts log in to the server process
 * so they appear as alice's contacts; they send to her and drop their connection to go offline.
 * NAME_ASCENDING runs the tests in the order of their s-numbers. State carries from one test to
 * the next through the static bob, the server process, ContactRegistry and Phone.marquee, so a
 * test run alone starts from the splash rather than where it expects.
 */
package org.valbetro.midp.msn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;
import org.valbetro.midp.msn.logics.Contact;
import org.valbetro.midp.msn.logics.ContactRegistry;
import org.valbetro.midp.msn.logics.SettingsStore;
import org.valbetro.midp.msn.ui.InputBar;
import org.valbetro.midp.msn.ui.MainUi;
import org.valbetro.midp.msn.ui.SplashCanvas;
import org.valbetro.midp.msn.ui.Spinner;
import org.valbetro.midp.msn.ui.UiResources;
import org.valbetro.midp.widgets.ListCanvas;
import org.valbetro.midp.widgets.Rows;

/**
 * The jobs, one short test each, as a user does them one after another on one phone (alice);
 * bob and the others are on the other side. Each test starts where the one before it ended.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class JobsTest
{
	private static final String BOB = "bob@example.com";
	/**
	 * RGB values that Phone.linesShowing matches on the screen. iconRows uses the first for a
	 * contact shown online (s03) and the second for a contact with an unread message (s06).
	 */
	private static final int ONLINE_ICON = 0x3cb043;
	private static final int WRITING_ICON = 0xf0a020;
	/**
	 * Shared by tests: s03 logs bob in, s12 drops him, and s13 replaces him twice, each time with
	 * a new login.
	 */
	private static Peer bob;

	@BeforeClass
	public static void start() throws Exception
	{
		Phone.start();
	}

	private static ListCanvas contacts()
	{
		return MainUi.getContactScreen();
	}

	private static ListCanvas chat()
	{
		return MainUi.getChatScreen();
	}

	private static void shows(final Object screen) throws Exception
	{
		// Compares screens by identity; the screen's string serves only as the timeout label.
		Phone.waitFor("" + screen, () -> Phone.current() == screen);
	}

	private static void marquee(final String text) throws Exception
	{
		// Phone.marquee keeps every text ever shown, so a text left from an earlier step still
		// matches. Tests clear it before they expect the same text again, as s02 and s04 do. The
		// spinner must also have stopped before the wait ends.
		Phone.waitFor(text, () -> Phone.marquee.contains(text) && !Spinner.isActive());
	}

	/** waits for the contact screen to draw this many rows with this icon */
	private static void iconRows(int icon, int rows) throws Exception
	{
		int height = UiResources.loadOnlineImage().getHeight();
		// Each icon row adds as many screen lines as the image is high. If the image is 16 pixels
		// high, two rows must give exactly 32 lines, so any other pixel in this colour breaks the
		// count.
		Phone.waitFor(rows + " icons drawn", () -> Phone.linesShowing(icon) == rows * height);
	}

	private static void login(String user, String password) throws Exception
	{
		// Expects the options form, with username at item 0 and password at item 1, as s01 checks
		// by label.
		Form form = (Form)Phone.current();
		((TextField)form.get(0)).setString(user);
		((TextField)form.get(1)).setString(password);
		Phone.command("Login");
		// Even a refused login reaches the contact screen first (s02 relies on this), so this wait
		// says nothing about success; callers check the marquee.
		shows(contacts());
	}

	private static void options() throws Exception
	{
		Phone.command("Options");
		Phone.waitFor("the options form", () -> Phone.current() instanceof Form);
	}

	private static void qwerty(boolean enabled) throws Exception
	{
		Object from = Phone.current();
		options();
		((ChoiceGroup)((Form)Phone.current()).get(2)).setSelectedIndex(enabled ? 0 : 1, true);
		// Index 0 of the "Qwerty mode" choice means enabled. Back must return to the screen that
		// was shown before, and Base must already report the new setting.
		Phone.command("Back");
		shows(from);
		assertEquals(enabled, Base.isQwertyEnabled());
	}

	private static void type(String text) throws Exception
	{
		for (int i = 0; i < text.length(); i++)
		{
			Phone.key(text.charAt(i));
		}
		// Each character goes in as its own key code. The wait needs the typed text at the end of
		// the bar and the bar visible.
		Phone.waitFor("typing", () -> InputBar.getText().endsWith(text) && InputBar.isVisible());
	}

	@Test
	public void s01_startShowsTheSplashThenTheOptions() throws Exception
	{
		assertTrue(Phone.current() instanceof SplashCanvas);
		long shown = System.currentTimeMillis();
		Phone.waitFor("the options form", () -> Phone.current() instanceof Form);
		// The splash must stay up for more than 6000 ms before the options form appears.
		assertTrue(System.currentTimeMillis() - shown > 6000);
		Form form = (Form)Phone.current();
		assertEquals(Arrays.asList("Username", "Password", "Qwerty mode"), Arrays.asList(
			form.get(0).getLabel(), form.get(1).getLabel(), form.get(2).getLabel()));
		// Compared as sets, so the order of the commands does not matter, but no other command may
		// be present.
		assertEquals(new HashSet(Arrays.asList("Login", "Exit")), new HashSet(Phone.commands()));
	}

	@Test
	public void s02_loginIsRefused() throws Exception
	{
		login("alice@example.com", "wrong");
		marquee("Login failed. Check username and password.");
		assertFalse(ContactRegistry.isLoggedIn());
		options();
		assertTrue(Phone.commands().contains("Login"));

		// Cleared so that the second failure must produce a new marquee text, not match the first
		// one.
		Phone.marquee.clear();
		// Nothing listens on a fresh free port, so the connection itself fails. The marquee still
		// shows the same text as for a wrong password. msn.server is pointed back at the real
		// server afterwards.
		System.setProperty("msn.server", "localhost:" + Phone.freePort());
		login("alice@example.com", "alice123");
		marquee("Login failed. Check username and password.");
		assertFalse(ContactRegistry.isLoggedIn());
		System.setProperty("msn.server", "localhost:" + Phone.port);
		options();
		assertTrue(Phone.commands().contains("Login"));
	}

	@Test
	public void s03_loginListsTheContactsOnline() throws Exception
	{
		// The Peer constructor waits until bob is logged in, so he is already online when alice
		// logs in. He therefore comes in the list the server sends at login, not as an arrival
		// notice.
		bob = new Peer(BOB, "bob123");
		login("alice@example.com", "alice123");
		marquee("Logged into MSN successfully.");
		assertTrue(ContactRegistry.isLoggedIn());
		// The row shows the friendly name from the accounts file, not the login.
		Phone.waitFor("bob listed", () -> Rows.of(contacts()).equals(Arrays.asList("Bob Jones")));
		iconRows(ONLINE_ICON, 1);
	}

	@Test
	public void s04_contactsComeOnceAndGo() throws Exception
	{
		Peer carol = new Peer("carol@example.com", "carol123");
		marquee("Carol online.");
		Phone.marquee.clear();
		// The server keeps only the later connection as carol's online client, and each of the two
		// logins notifies alice again.
		Peer again = new Peer("carol@example.com", "carol123");
		marquee("Carol online.");
		// This extra call with the same login must add no second row either.
		Base.getInstance().c(new rath.msnm.entity.c("carol@example.com", "Carol"));
		assertEquals(Arrays.asList("Bob Jones", "Carol"), Rows.of(contacts()));
		iconRows(ONLINE_ICON, 2);
		// The server ignores the loss of a connection that is no longer carol's registered one.
		// Only dropping the second connection sends alice the offline notice.
		carol.drop();
		again.drop();
		marquee("Carol goes offline.");
		Phone.waitFor("carol removed", () -> Rows.of(contacts()).equals(Arrays.asList("Bob Jones")));
		assertNull(ContactRegistry.findContact("carol@example.com"));
	}

	@Test
	public void s05_browseTheList() throws Exception
	{
		ListCanvas list = contacts();
		Vector users = new Vector();
		// Logs in users, starting at user10, until the list has more rows than fit plus two. The
		// accounts file holds user10 to user39, so this works only while at most 28 rows fit. The
		// short sleep gives each arrival time to reach the list.
		for (int i = 10; Rows.count(list) <= list.getVisibleCount() + 2; i++)
		{
			users.addElement(new Peer("user" + i + "@example.com", "pw"));
			Thread.sleep(100);
		}
		int last = Rows.count(list) - 1;
		int visible = list.getVisibleCount();
		// Selection starts at row 0, and each wait pins a key to an exact index. For example, with
		// 8 visible rows, '9' must land on row 8 and '3' must return to row 0.
		Phone.key(-2);
		Phone.waitFor("down", () -> list.getSelected() == 1);
		Phone.key(-1);
		Phone.waitFor("up", () -> list.getSelected() == 0);
		Phone.key('9');
		Phone.waitFor("page down", () -> list.getSelected() == visible);
		Phone.key('3');
		Phone.waitFor("page up", () -> list.getSelected() == 0);
		Phone.key('7');
		Phone.waitFor("the last", () -> list.getSelected() == last && Rows.shows(list, last));
		Phone.key('1');
		Phone.waitFor("the first", () -> list.getSelected() == 0 && Rows.shows(list, 0));

		int height = list.getItemHeight(0);
		// The middle of row index 2, below the title bar and its one-pixel line. With a title bar
		// 20 high and rows 18 high, y = 21 + 36 + 9 = 66.
		int y = ListCanvas.getTitleBarHeight() + 1 + 2 * height + height / 2;
		Phone.display().pointerPressed(20, y);
		Phone.display().pointerPressed(20, y);
		Phone.waitFor("a tap on row 2", () -> list.getSelected() == 2);
		Thread.sleep(200);
		// Two pixels in from the right edge is inside the scrollbar. The press lands one pixel
		// below the thumb as last drawn, and the drag must scroll row 0 out of view.
		int x = list.getWidth() - 2;
		Phone.display().pointerPressed(x, Rows.thumbTop() + 1);
		Phone.display().pointerDragged(x, Rows.thumbTop() + 60);
		Phone.waitFor("the thumb dragged", () -> !Rows.shows(list, 0));

		for (int i = 0; i < users.size(); i++)
		{
			((Peer)users.elementAt(i)).drop();
		}
		Phone.waitFor("users gone", () -> Rows.count(list) == 1);
		// Once the extra users have gone only bob is left, and '1' puts the selection back on him
		// for the next tests.
		Phone.key('1');
	}

	@Test
	public void s06_receiveWithTheChatClosed() throws Exception
	{
		// The line break in the message becomes two rows in the chat, as s07 checks.
		bob.send("alice@example.com", "hello\nthere");
		marquee("New msg from Bob Jones.");
		assertEquals(1, ContactRegistry.getMessages(BOB).size());
		assertTrue(ContactRegistry.isContactUnread(BOB));
		iconRows(WRITING_ICON, 1);
	}

	@Test
	public void s07_openTheChat() throws Exception
	{
		// Bob is the selected row, so this key opens his chat.
		Phone.key(-5);
		shows(chat());
		Phone.waitFor("the history", () -> Rows.of(chat()).equals(
			Arrays.asList("hello", "there", "* chatting with Bob Jones")));
		assertFalse(ContactRegistry.isContactUnread(BOB));

		// While the chat is open, a new message is shown at once and bob is not flagged as unread.
		bob.send("alice@example.com", "again");
		Phone.waitFor("shown at once", () -> Rows.of(chat()).contains("again"));
		assertFalse(ContactRegistry.isContactUnread(BOB));
	}

	@Test
	public void s08_optionsWhileLoggedInGoBack() throws Exception
	{
		options();
		assertTrue(Phone.commands().contains("Back"));
		// While alice is logged in, the options form offers Back instead of Login.
		assertFalse(Phone.commands().contains("Login"));
		Phone.command("Back");
		shows(chat());
		// Turns qwerty mode off, so that in s09 a letter key opens the message box.
		qwerty(false);
	}

	@Test
	public void s09_sendThroughTheMessageBox() throws Exception
	{
		Phone.key('h');
		shows(MainUi.messageBox());
		MainUi.messageBox().setString("hi bob");
		Phone.command("Send");
		shows(chat());
		Phone.waitFor("bob got it", () -> bob.received.contains("alice@example.com: hi bob"));
		marquee("Message sent to Bob Jones.");
		assertTrue(Rows.of(chat()).contains(">> hi bob"));
		// The message box is emptied after a send, and in the next step Cancel also discards the
		// draft.
		assertEquals(0, MainUi.messageBox().size());

		Phone.key('x');
		shows(MainUi.messageBox());
		MainUi.messageBox().setString("draft");
		Phone.command("Cancel");
		shows(chat());
		assertEquals(0, MainUi.messageBox().size());
	}

	@Test
	public void s10_sendInQwertyMode() throws Exception
	{
		qwerty(true);
		type("yox");
		// backKey deletes the last character. menuKey sends a non-empty bar and clears and hides
		// it; pressed again on the empty bar, it shows the bar.
		Phone.key(Base.backKey);
		Phone.waitFor("deleted", () -> InputBar.getText().equals("yo"));
		Phone.key(Base.menuKey);
		Phone.waitFor("bob got it", () -> bob.received.contains("alice@example.com: yo"));
		Phone.waitFor("the bar cleared", () -> InputBar.getText().equals("") && !InputBar.isVisible());
		assertTrue(Rows.of(chat()).contains(">> yo"));
		Phone.key(Base.menuKey);
		Phone.waitFor("the bar shown", () -> InputBar.isVisible());
	}

	@Test
	public void s11_closeTheChat() throws Exception
	{
		Phone.key(-3);
		shows(contacts());
		// Counted while the chat is closed. The message that follows only flags bob as unread and
		// adds no row to the chat.
		int rows = Rows.of(chat()).size();
		bob.send("alice@example.com", "later");
		Phone.waitFor("bob flagged", () -> ContactRegistry.isContactUnread(BOB));
		assertEquals(rows, Rows.of(chat()).size());
		qwerty(true);
	}

	@Test
	public void s12_sendToAFriendWhoLeft() throws Exception
	{
		Phone.key(-4);
		shows(chat());
		// After bob leaves, the typed text cannot be sent and stays in the bar.
		bob.drop();
		marquee("Bob Jones goes offline.");
		type("zz");
		Phone.key(Base.menuKey);
		marquee("Your friend is offline, cannot send msg.");
		assertEquals("zz", InputBar.getText());
		Phone.key(-3);
		shows(contacts());
	}

	private static void connectionLost() throws Exception
	{
		// Kills the server process. The phone must show the failure alert, log out and then return
		// to the options form offering Login.
		Phone.stopServer();
		Phone.waitFor("the alert", () -> Phone.current() instanceof Alert);
		assertEquals("MSN connection failed.", ((Alert)Phone.current()).getString());
		assertFalse(ContactRegistry.isLoggedIn());
		Phone.waitFor("the options form", () -> Phone.current() instanceof Form);
		assertTrue(Phone.commands().contains("Login"));
	}

	@Test
	public void s13_connectionLostThenLoginAgain() throws Exception
	{
		bob = new Peer(BOB, "bob123");
		Phone.waitFor("bob listed", () -> Rows.of(contacts()).equals(Arrays.asList("Bob Jones")));
		connectionLost();

		// Restarts the server on the same port, and startServer points msn.server at it again.
		Phone.startServer();
		Phone.marquee.clear();
		login("alice@example.com", "alice123");
		marquee("Logged into MSN successfully.");
		// This time bob logs in after alice, so he arrives as a notice and the marquee reports him
		// online.
		bob = new Peer(BOB, "bob123");
		marquee("Bob Jones online.");
		Phone.waitFor("bob listed again", () -> Rows.of(contacts()).equals(Arrays.asList("Bob Jones")));
		connectionLost();
	}

	@Test
	public void s14_failedSendsAreReported() throws Exception
	{
		// With no current user, sendMessage returns false and reports a system error.
		ContactRegistry.setCurrentUser(null);
		assertFalse(Base.getInstance().sendMessage("lost"));
		marquee("System error. Cannot send msg.");

		ContactRegistry.addContact(new Contact("dave@example.com", "Dave"));
		ContactRegistry.setCurrentUser("dave@example.com");
		// The server is still stopped from s13, so the send to dave fails, and the failed message
		// is not kept in his history.
		Base.getInstance().sendMessage("lost");
		marquee("Failed to sent message to Dave.");
		assertNull(ContactRegistry.getMessages("dave@example.com"));
		// Removes dave and the current user so that nothing of this test carries over.
		ContactRegistry.removeContact("dave@example.com");
		ContactRegistry.setCurrentUser(null);
	}

	@Test
	public void s15_optionsAreSavedForTheNextStart() throws Exception
	{
		((ChoiceGroup)((Form)Phone.current()).get(2)).setSelectedIndex(1, true);
		Phone.marquee.clear();
		// This login fails because the server is down, yet the typed fields are still saved, as
		// restored shows.
		login("carol@example.com", "secret");
		marquee("Login failed. Check username and password.");
		// "1" is the qwerty index selected just above, meaning off.
		assertEquals(Arrays.asList("carol@example.com", "secret", "1"), restored());

		SettingsStore.saveSettings("u" + (char)8 + "p");
		// The saved string has no third field, and the new MainUi shows choice 0.
		assertEquals(Arrays.asList("u", "p", "0"), restored());
		// Returns to the options form, which carries the Exit command that s16 needs.
		options();
	}

	/** the username, password and qwerty choice a new MainUi shows */
	private static Vector restored() throws Exception
	{
		// A new MainUi loads the saved settings. Its fields are private and are read by
		// reflection.
		MainUi next = new MainUi();
		Vector values = new Vector();
		for (String name : new String[] {"usernameField", "passwordField", "qwertyChoice"})
		{
			Field field = MainUi.class.getDeclaredField(name);
			field.setAccessible(true);
			Object item = field.get(next);
			// A text field gives its string and the choice group gives its selected index, as
			// text.
			values.addElement(item instanceof TextField ? ((TextField)item).getString()
				: "" + ((ChoiceGroup)item).getSelectedIndex());
		}
		return values;
	}

	@Test
	public void s16_exit() throws Exception
	{
		Phone.command("Exit");
		// The test passes once the emulator no longer reports a Base MIDlet as current.
		Phone.waitFor("the MIDlet ended", () -> !(MIDletBridge.getCurrentMIDlet() instanceof Base));
	}
}
