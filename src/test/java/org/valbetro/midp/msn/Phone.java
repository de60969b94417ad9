/*
 * Runs the messenger MIDlet in MicroEmulator's headless host inside the test JVM and MsnServer in
 * a child process, and gives the tests one way to drive and read the phone. start sets both up
 * only once, however many test classes call it, and then records marquee texts. waitFor is the
 * polling wait that all checks go through. key, command and the display's pointer methods act like
 * the user, while current, commands, linesShowing and marquee read back what is shown. stopServer
 * and startServer restart the server on the same port.
 */
package org.valbetro.midp.msn;

import static org.junit.Assert.fail;

import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileWriter;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.device.DeviceFactory;
import org.microemu.device.j2se.J2SEDeviceDisplay;
import org.microemu.device.j2se.J2SEMutableImage;
import org.valbetro.midp.msn.ui.Marquee;

import msnserver.MsnServer;

/**
 * The MIDlet in MicroEmulator's headless host, once a JVM, and the MSN server stand-in in a
 * process of its own on a free loopback port, with msn.server pointing at it.
 */
public final class Phone
{
	/**
	 * Allows a check to throw, so lambdas that use reflection can be passed to waitFor.
	 */
	public interface Check
	{
		boolean ok() throws Exception;
	}

	/** every text the marquee was given */
	public static final Vector marquee = new Vector();
	static int port;
	private static String accounts;
	private static Process server;

	public static synchronized void start() throws Exception
	{
		// A second call, from any test class, returns at once; synchronized keeps two callers from
		// both starting.
		if (accounts != null)
		{
			return;
		}
		File file = File.createTempFile("accounts", ".txt");
		file.deleteOnExit();
		FileWriter out = new FileWriter(file);
		// Uses the "login password friendly name" line format that MsnServer reads. The loop adds
		// user10 to user39, 30 accounts in all, with password "pw".
		out.write("alice@example.com alice123 Alice Smith\nbob@example.com bob123 Bob Jones\n"
			+ "carol@example.com carol123 Carol\n");
		for (int i = 10; i < 40; i++)
		{
			out.write("user" + i + "@example.com pw User " + i + "\n");
		}
		out.close();
		accounts = file.getPath();
		// Chosen once, and every startServer reuses it.
		port = freePort();
		startServer();
		System.setProperty("java.awt.headless", "true");
		Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system",
			"org.valbetro.midp.msn.Base"});
		waitFor("the splash", () -> MIDletBridge.getMIDletAccess() != null && current() != null);
		Field messages = Marquee.class.getDeclaredField("messages");
		messages.setAccessible(true);
		// Replaces Marquee's static vector with one that copies each text added through addElement
		// into Phone.marquee. Texts added before this point are not recorded.
		messages.set(null, new Vector()
		{
			public synchronized void addElement(Object text)
			{
				marquee.addElement(text);
				super.addElement(text);
			}
		});
	}

	static int freePort() throws Exception
	{
		// Port 0 lets the system pick any free loopback port. The socket is closed so the server
		// process can bind that port.
		ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
		socket.close();
		return socket.getLocalPort();
	}

	static void startServer() throws Exception
	{
		String classes = new File(MsnServer.class.getProtectionDomain().getCodeSource()
			.getLocation().toURI()).getPath();
		server = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp", classes,
			"msnserver.MsnServer", accounts, "" + port).redirectErrorStream(true).start();
		// MsnServer prints its first line only after its listener is bound, so this read waits
		// until the port accepts connections.
		new BufferedReader(new InputStreamReader(server.getInputStream())).readLine();
		System.setProperty("msn.server", "localhost:" + port);
	}

	static void stopServer() throws Exception
	{
		server.destroy();
		// Waits for the process to exit, so its connections have ended before the test goes on.
		server.waitFor();
	}

	public static void waitFor(String what, Check check) throws Exception
	{
		// Allows 12 seconds and polls every 20 ms; the check runs at least once.
		long end = System.currentTimeMillis() + 12000;
		while (!check.ok())
		{
			if (System.currentTimeMillis() > end)
			{
				fail("timed out waiting for " + what);
			}
			Thread.sleep(20);
		}
	}

	static DisplayAccess display()
	{
		return MIDletBridge.getMIDletAccess().getDisplayAccess();
	}

	static Displayable current()
	{
		return display().getCurrent();
	}

	/** how many lines of the screen show this colour */
	static int linesShowing(int rgb)
	{
		BufferedImage screen = (BufferedImage)((J2SEMutableImage)((J2SEDeviceDisplay)DeviceFactory
			.getDevice().getDeviceDisplay()).getDisplayImage()).getImage();
		int lines = 0;
		for (int y = 0; y < screen.getHeight(); y++)
		{
			for (int x = 0; x < screen.getWidth(); x++)
			{
				// The alpha byte is masked off. The break counts each screen row once, however
				// many pixels in it match.
				if ((screen.getRGB(x, y) & 0xffffff) == rgb)
				{
					lines++;
					break;
				}
			}
		}
		return lines;
	}

	static void key(int code)
	{
		display().keyPressed(code);
		display().keyReleased(code);
	}

	/** the commands of the current screen */
	private static Vector shownCommands() throws Exception
	{
		// Displayable's getCommands is not public, so it is called by reflection.
		Method get = Displayable.class.getDeclaredMethod("getCommands");
		get.setAccessible(true);
		return (Vector)get.invoke(current());
	}

	static Vector commands() throws Exception
	{
		Vector labels = new Vector();
		for (Object command : shownCommands())
		{
			labels.addElement(((Command)command).getLabel());
		}
		return labels;
	}

	static void command(String label) throws Exception
	{
		Displayable shown = current();
		for (Object command : shownCommands())
		{
			if (((Command)command).getLabel().equals(label))
			{
				// Passes the screen read before the loop as the command's source.
				display().commandAction((Command)command, shown);
				return;
			}
		}
		fail("no command " + label + " on " + shown);
	}
}
