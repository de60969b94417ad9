/*
 * Builds and switches the app's screens (Options form, contact tree, chat page and message
 * TextBox) and handles their commands and key events. Saved settings fill the form. Login saves
 * them, shows the contacts and calls Base.login. Selecting a contact opens its chat by setting
 * ContactRegistry's current user and replaying its history, and sending runs Base.sendMessage on a
 * new thread. Typed text goes to InputBar in qwerty mode and to the TextBox otherwise, and all
 * input is ignored while the Spinner is active.
 */
package org.valbetro.midp.msn.ui;

import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

import org.valbetro.midp.msn.Base;
import org.valbetro.midp.msn.logics.ContactRegistry;
import org.valbetro.midp.msn.logics.Contact;
import org.valbetro.midp.msn.logics.Message;
import org.valbetro.midp.msn.logics.SettingsStore;
import org.valbetro.midp.widgets.ImageList;
import org.valbetro.midp.widgets.ListCanvas;
import org.valbetro.midp.widgets.ListItem;
import org.valbetro.midp.widgets.PagedText;
import org.valbetro.midp.widgets.TreeCanvas;
import org.valbetro.midp.widgets.TreeNode;

public final class MainUi implements CommandListener
{
	private final static TextBox messageBox = new TextBox(
		"Enter msg", null, 255, TextField.ANY);
	private final static Command sendCommand = new Command(
		"Send", Command.OK, 2);
	private final static Command cancelCommand = new Command(
		"Cancel", Command.CANCEL, 1);
	
	private final Form optionsForm = new Form("Options");
	private final TextField usernameField = new TextField(
		"Username", null, 255, TextField.ANY);
	private final TextField passwordField = new TextField(
		"Password", null, 255, TextField.PASSWORD);
	private final ChoiceGroup qwertyChoice = new ChoiceGroup(
		"Qwerty mode", ChoiceGroup.EXCLUSIVE, new String[]
     	{
     		"Enabled", "Disabled"
     	}, null);
	private final Command loginCommand = new Command(
		"Login", Command.OK, 1);
	private final Command backCommand = new Command(
		"Back", Command.OK, 1);	
	private final Command exitCommand = new Command(
		"Exit", Command.CANCEL, 2);
	private final static Alert warningAlert = new Alert("Warning");
	
	private final static Command optionsCommand = new Command(
		"Options", Command.OK, 1);
	
	private static PagedText chatScreen = new PagedText(null);
	private static TreeCanvas contactScreen = new TreeCanvas(null, false);
	
	private final static ImageList iconSet = new ImageList();
	/**
	 * Records which screen was showing when Options opened, so Back returns to it.
	 */
	private static boolean returnToContacts = true;
	/**
	 * Serializes writes to the chat screen between appendMessage, which runs on the send thread
	 * and in incoming-message callbacks, and openChat's history replay.
	 */
	private Object lock = new Object();
	
	public MainUi()
	{
		optionsForm.append(usernameField);
		optionsForm.append(passwordField);
		optionsForm.append(qwertyChoice);
		optionsForm.addCommand(loginCommand);
		optionsForm.addCommand(exitCommand);
		optionsForm.setCommandListener(this);
		
		/*
		 *  restore previous options
		 */
		try
		{
			// Any failure here, such as a non-numeric qwerty field or an index outside 0..1, is
			// ignored and leaves the form partly filled.
			String str = SettingsStore.loadSettings();
			if (str != null)
				{
			String [] fields = SettingsStore.splitFields(str);
			usernameField.setString(fields[0]);
			passwordField.setString(fields[1]);
		    	// Stored "0" selects Enabled and "1" Disabled, matching the choice order.
		    	int idx = Integer.parseInt(fields[2]);
			qwertyChoice.setSelectedIndex(idx, true);
				}
		}
		catch(Exception e)
		{
			
		}
		
		messageBox.addCommand(sendCommand);
		messageBox.addCommand(cancelCommand);
		messageBox.setCommandListener(this);
		
		chatScreen.setRowLimit(100);
		chatScreen.setCommandListener(this);
		chatScreen.addCommand(optionsCommand);
		chatScreen.setListener(this);
		
		contactScreen.setCommandListener(this);
		contactScreen.addCommand(optionsCommand);
		
		TreeCanvas.setFullScreen(true);
		
		contactScreen.setAdapter(iconSet);
		contactScreen.setShowIcons(false);
		contactScreen.setItemListener(this);
		contactScreen.setListener(this);
		
		// Must run before the icons load, because setFont picks the image suffix used by the
		// loaders.
		UiResources.setFont(TreeCanvas.getDefaultFont());
		
		// Adding order fixes the indices: 0 is the online image and 1 the writing image, which
		// populateItem's iconIndex relies on.
		iconSet.add(UiResources.loadOnlineImage());
		iconSet.add(UiResources.loadWritingImage());
	}
	
	public final void showSplash()
	{
		InputBar.start();
		Marquee.start();
		Spinner.start();
		SplashCanvas splashScreen = new SplashCanvas();
		Base.getDisplay().setCurrent(
			splashScreen);
		// After 7.5 seconds the options form is shown, whatever screen is current by then.
		Thread t = new Thread()
		{
			public final void run()
			{
				try
				{
					sleep(7500);
				}
				catch(Exception e)
				{
					
				}
				
				Base.getDisplay().setCurrent(
					getOptionsForm());
			}
		};
		t.start();
	}
	
	public static void addContactEntry(String username, String displayName)
	{
		contactScreen.addNode(null, displayName, username);
	}
	
	public static void markOffline(String username)
	{
		contactScreen.removeByLabel(username);
	}
	
	/**
	 * Swaps Back for Login so the form offers a new login. It shows the alert for 2.5 seconds and
	 * then the form.
	 */
	public final void showConnectionError()
	{
		Spinner.stop();
		contactScreen.reset();
		warningAlert.setTimeout(2500);
		warningAlert.setString("MSN connection failed.");
		optionsForm.removeCommand(backCommand);
		optionsForm.addCommand(loginCommand);
		Base.getDisplay().setCurrent(
			warningAlert, optionsForm);
	}
	
	public static ListCanvas getChatScreen()
	{
		return chatScreen;
	}
	
	public static ListCanvas getContactScreen()
	{
		return contactScreen;
	}
	
	public final void populateItem(
		TreeNode node, ListItem item)
	{
		item.text = (String)node.getData();
		
		// contact icon status
		item.iconIndex = (ContactRegistry.isContactUnread(
			node.getLabel())) ? 1 : 0;
		item.color = contactScreen.getPadding();
		item.fontStyle = Font.STYLE_PLAIN;
	}
	
	/**
	 * Choice index 0 (Enabled) stores "0" and turns qwerty mode on. Index 1 stores "1" and turns
	 * it off. The fields are joined with FIELD_SEPARATOR so that splitFields can rebuild them.
	 */
	private void saveOptions()
	{
		try
		{
			String u = usernameField.getString();
			String p = passwordField.getString();
			String q = "0";
			boolean [] selections = new boolean[qwertyChoice.size()];
			qwertyChoice.getSelectedFlags(selections);
			if (selections[1])
			{
				q = "1";
			}
			
			Base.setUsername(u);
			Base.setPassword(p);
			Base.setQwertyEnabled(q.equalsIgnoreCase("0"));
			SettingsStore.saveSettings(u+SettingsStore.FIELD_SEPARATOR+p
				+SettingsStore.FIELD_SEPARATOR+q);
		}
		catch(Exception e)
		{
		}
	}

	public final void commandAction(Command cmd, Displayable displayable)
	{
		// Dropping commands while the spinner runs keeps a second login or send from starting
		// during one in progress.
		if (Spinner.isActive()) return;
		
		if (cmd == loginCommand)
		{
			saveOptions();
			Base.getDisplay().setCurrent(contactScreen);
			Base.login();
		}
		else
		if (cmd == exitCommand)
		{
			Base.getInstance().notifyDestroyed();
		}
		else
		if (cmd == backCommand)
		{
			saveOptions();
			if (returnToContacts)
				Base.getDisplay().setCurrent(contactScreen);
				else
				Base.getDisplay().setCurrent(chatScreen);
		}
		else
		if (cmd == optionsCommand)
		{
			// Compares against the screen showing now, before the form replaces it.
			returnToContacts = (Base.getDisplay().getCurrent()==contactScreen);
			// When logged in, Back replaces Login, so Options only edits settings without logging
			// in again.
			if (ContactRegistry.isLoggedIn())
			{
				optionsForm.removeCommand(loginCommand);
				optionsForm.addCommand(backCommand);
			}
			else
			{
				optionsForm.removeCommand(backCommand);
				optionsForm.addCommand(loginCommand);
			}
			Base.getDisplay().setCurrent(optionsForm);
		}
		else
		if (cmd == sendCommand)
		{
			Base.getDisplay().setCurrent(chatScreen);
			sendCurrentMessage();
		}
		else
		if (cmd == cancelCommand)
		{
			Base.getDisplay().setCurrent(chatScreen);
			messageBox.delete(0, messageBox.size()); // clear old entry
		}
	}
	
	public final void handleKeyEvent(ListCanvas canvas, int key, int type)
	{
		if (Spinner.isActive()) return;
		
		// Only events of type 1 are handled; all others are ignored.
		if (type == 1)
		{
			if (canvas.equals(chatScreen))
			{
				int action = chatScreen.getGameAction(key);
				// Requiring a negative key code means a typed digit that maps to LEFT, such as 4
				// on many keypads, does not close the chat.
				if (action == Canvas.LEFT && key < 0)
				{
					closeChat();
				}
				else
				{
					if (Base.isQwertyEnabled())
					{
						if (key == Base.backKey)
						{
							InputBar.backspace();
						}
						else
						if (key == Base.menuKey
							|| (Base.sonyEricsson && action == Canvas.FIRE))
						{
							// The first press of the menu key (or FIRE on Sony Ericsson) shows the
							// bar. The next press hides it and sends its text.
							if (InputBar.isVisible())
							{
								InputBar.setVisible(false);
								sendCurrentMessage();
							}
							else
							{
								InputBar.setVisible(true);
							}
						}
						else
						if (key > 0)
						{
							// Positive key codes are treated as typed characters.
							InputBar.append((char)key);
						}
					}
					else
					{
						if (key > 0)
						{
							// Without qwerty mode, any typed key only opens the TextBox; the key
							// itself is not inserted.
							if (Base.getDisplay().getCurrent() != messageBox)
							{
								Base.getDisplay().setCurrent(messageBox);
							}
						}
					}
				}
			}
			else
			{
				int action = contactScreen.getGameAction(key);
				if (action == Canvas.FIRE || action == Canvas.RIGHT)
				{
					// The selected node's label is passed as the login to openChat.
					String username = contactScreen.getSelectedNode().getLabel();
					if (username != null)
					{
						openChat(username);
					}
				}
			}
		}
	}

	public static TextBox messageBox()
	{
		return messageBox;
	}
	
	private void sendCurrentMessage()
	{
		// The send runs on a new thread so the event callback returns at once. The text is read
		// inside that thread, when it starts.
		Thread thread = new Thread()
		{
			public final void run()
			{
				if (Base.isQwertyEnabled())
				{
					Base.getInstance().sendMessage(InputBar.getText());
				}
				else
				{
					Base.getInstance().sendMessage(getMessageInput().getString());
				}
			}
		};
		thread.start();
	}
	
	public final void appendMessage(Message m)
	{
		String str = m.getText();
		
		synchronized (lock)
		{
			if (m.getType() == Message.OUTGOING)
			{
				// Outgoing lines get a ">> " prefix to tell them apart from incoming ones.
				str = ">> " + str;
			}
			chatScreen.addText(str).
				newLine(-1);
		}
	}
	
	private void openChat(String user)
	{
		synchronized(lock)
		{
			// The current user is set first, so incoming messages from this login append to the
			// chat instead of marking the contact unread.
			ContactRegistry.setCurrentUser(user);
			
			if(Base.isQwertyEnabled())
			{
				InputBar.clear();
			}
			else
			{
				messageBox.delete(0, messageBox.size()); // clear old entry
			}
			
			// Clears the page and then replays the stored history, at most 50 messages.
			chatScreen.clear();
			Base.getDisplay().setCurrent(chatScreen);
			Vector v = ContactRegistry.getMessages(user);
			if (v != null)
			{
				for (int i=0; i<v.size(); i++)
				{
					Message m = (Message)v.elementAt(i);
					appendMessage(m);
				}
			}
		}
		
		// The header line is added after the history, outside the lock.
		Contact contact = ContactRegistry.findContact(user);
		if (contact != null)
		{
			chatScreen.addText("* chatting with "+contact.getDisplayName())
				.newLine(-1);
		}
		
		chatScreen.setSelected(chatScreen.getItemCount());
		// Clearing unread and repainting switches the contact's icon back to index 0.
		ContactRegistry.setContactUnread(user, false);
		Painter.render(Painter.MODE_ALL);
	}
	
	private static void closeChat()
	{
		// With no current user, later incoming messages mark their contact unread.
		ContactRegistry.setCurrentUser(null);
		
		if(Base.isQwertyEnabled())
		{
			InputBar.clear();
			InputBar.setVisible(false);
		}
		else
		{
			messageBox.delete(0, messageBox.size());
		}
		
		Base.getDisplay().setCurrent(contactScreen);
	}
	
	private TextBox getMessageInput()
	{
		return messageBox;
	}
	
	private Form getOptionsForm()
	{
		return optionsForm;
	}
}
