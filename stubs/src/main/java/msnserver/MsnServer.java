/*
 * Stand-in for the MSN messaging server, which is gone. It serves the client stand-in in rath.msnm
 * over the same wire format: a frame is one line of words separated by single spaces, the last word
 * being the length in characters of the text that follows the line (0 for none).
 *
 * Run: java msnserver.MsnServer ACCOUNTS [PORT]. ACCOUNTS holds one "login password friendly name"
 * a line ("#" starts a comment line); every account has every other as a contact. It listens on
 * loopback, port 1863 unless PORT is given.
 */
package msnserver;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.HashMap;
import java.util.Map;

public class MsnServer
{
	/**
	 * login in lower case to { login, password, friendly name }
	 */
	private final Map<String, String[]> accounts = new HashMap<String, String[]>();
	/**
	 * login in lower case to the client that announced its presence
	 */
	private final Map<String, Client> online = new HashMap<String, Client>();

	public static void main(String [] args) throws IOException
	{
		MsnServer server = new MsnServer();
		BufferedReader file = new BufferedReader(new InputStreamReader(
			new FileInputStream(args[0]), "UTF-8"));
		for (String line; (line = file.readLine()) != null; )
		{
			String [] words = line.trim().split("\\s+", 3);
			if (words.length == 3 && !line.startsWith("#"))
			{
				server.accounts.put(words[0].toLowerCase(), words);
			}
		}
		file.close();
		int port = args.length > 1 ? Integer.parseInt(args[1]) : 1863;
		ServerSocket listener = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
		System.out.println("MSN server stand-in listening on port " + port);
		while (true)
		{
			new Client(server, listener.accept()).start();
		}
	}

	/**
	 * One connection. It logs in with USR, comes online with CHG, sends with MSG and leaves by
	 * closing the connection.
	 */
	private static final class Client extends Thread
	{
		private final MsnServer server;
		private final Socket socket;
		private final BufferedReader in;
		private final Writer out;
		private String [] account;

		Client(MsnServer server, Socket socket) throws IOException
		{
			this.server = server;
			this.socket = socket;
			in = new BufferedReader(new InputStreamReader(socket.getInputStream(), "UTF-8"));
			out = new OutputStreamWriter(socket.getOutputStream(), "UTF-8");
		}

		public void run()
		{
			try
			{
				for (String [] frame; (frame = read()) != null; )
				{
					handle(frame);
				}
			}
			catch (IOException | RuntimeException e)
			{
			}
			server.leave(this);
			try
			{
				socket.close();
			}
			catch (IOException e)
			{
			}
		}

		private void handle(String [] frame) throws IOException
		{
			if (frame[0].equals("USR") && account == null)
			{
				String [] found = frame.length == 4 ? server.accounts.get(frame[1].toLowerCase()) : null;
				if (found == null || !found[1].equals(frame[2]))
				{
					send("ERR", "");
					throw new IOException("login refused");
				}
				account = found;
				send("OK " + account[0], account[2]);
				server.listOnline(this);
			}
			else if (frame[0].equals("CHG") && account != null)
			{
				server.arrive(this);
			}
			else if (frame[0].equals("MSG") && account != null)
			{
				server.relay(this, frame[1], frame[2]);
			}
		}

		/**
		 * Reads one frame: its words, the last replaced by the text that followed the line.
		 * Returns null at the end of the stream.
		 */
		private String [] read() throws IOException
		{
			String line = in.readLine();
			if (line == null)
			{
				return null;
			}
			String [] frame = line.split(" ", -1);
			char [] text = new char[Integer.parseInt(frame[frame.length - 1])];
			for (int n = 0, r; n < text.length; n += r)
			{
				if ((r = in.read(text, n, text.length - n)) == -1)
				{
					return null;
				}
			}
			frame[frame.length - 1] = new String(text);
			return frame;
		}

		synchronized void send(String words, String text)
		{
			try
			{
				out.write(words + " " + text.length() + "\n" + text);
				out.flush();
			}
			catch (IOException e)
			{
			}
		}
	}

	/**
	 * tells a client that has just logged in which of its contacts are online
	 */
	private synchronized void listOnline(Client client)
	{
		for (Client other : online.values())
		{
			if (other.account != client.account)
			{
				client.send("ILN " + other.account[0], other.account[2]);
			}
		}
	}

	private synchronized void arrive(Client client)
	{
		online.put(client.account[0].toLowerCase(), client);
		for (Client other : online.values())
		{
			if (other.account != client.account)
			{
				other.send("NLN " + client.account[0], client.account[2]);
			}
		}
	}

	private synchronized void relay(Client from, String to, String text)
	{
		Client target = online.get(to.toLowerCase());
		if (target != null)
		{
			target.send("MSG " + from.account[0], text);
		}
	}

	/**
	 * A client that was online and goes is reported offline to the others, unless the account has
	 * since logged in again elsewhere.
	 */
	private synchronized void leave(Client client)
	{
		if (client.account == null || online.get(client.account[0].toLowerCase()) != client)
		{
			return;
		}
		online.remove(client.account[0].toLowerCase());
		for (Client other : online.values())
		{
			other.send("FLN " + client.account[0], "");
		}
	}
}
