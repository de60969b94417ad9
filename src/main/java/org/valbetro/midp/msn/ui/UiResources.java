/*
 * Shared font and image loading for the UI. setFont stores the font and picks the image suffix: a
 * font at least 16 pixels tall selects the "2" files, for example /online2.png instead of
 * /online.png. Images loaded before setFont use the plain names. The singleton exists only so the
 * loaders can call getClass to find resources. Every loader returns null on any failure.
 */
package org.valbetro.midp.msn.ui;

import java.io.InputStream;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class UiResources
{
	private static UiResources instance = null;
	private static String imageSuffix = "";
	private static Font font = Font.getDefaultFont();
	
	private UiResources()
	{
		instance = this;
	}
	
	private static synchronized void ensureInstance()
	{
		if (instance == null)
		{
			instance = new UiResources();
		}
	}
	
	public static void setFont(Font f)
	{
		font = f;
		imageSuffix = (f.getHeight() >= 16)
			? "2"
			: ""
			;
	}
	
	public static Font getFont()
	{
		return font;
	}
	
	public static Sprite createTextSprite(String text, int pad)
	{
		ensureInstance();
		Sprite sprite = null;
		
		try
		{
			// pad widens the image beyond the text, and the extra columns stay black.
			int width = font.stringWidth(text)+pad;
			int height = font.getHeight();
			
			Image image = Image.createImage(width, height);
			Graphics g = image.getGraphics();
			
			g.setFont(font);
			g.setColor(0, 0, 0);
			g.fillRect(0, 0, width, height);
			g.setColor(255, 255, 255);
			g.drawString(text, 0, 0, Graphics.TOP | Graphics.LEFT);
			
			sprite = new Sprite(image);
		}
		catch(Exception e)
		{
			sprite = null;
		}		
		return sprite;
	}
	
	public static Image loadWritingImage()
	{
		ensureInstance();
		Image image = null;
		try
		{
			// A missing file makes getResourceAsStream return null. Image.createImage then throws,
			// and the catch returns null.
			InputStream in = instance.getClass().getResourceAsStream(
				"/writing"+imageSuffix+".png");
			image = Image.createImage(in);
			in.close();
		}
		catch(Exception e)
		{
			image = null;
		}
		return image;
	}
	
	public static Image loadOnlineImage()
	{
		ensureInstance();
		Image image = null;
		try
		{
			InputStream in = instance.getClass().getResourceAsStream(
				"/online"+imageSuffix+".png");
			image = Image.createImage(in);
			in.close();

		}
		catch(Exception e)
		{
			image = null;
		}
		return image;
	}
}
