/*
 * Full-screen splash that paints a black background, the logo image beside the "NoxoMSN" title in
 * white, and two grey text lines near the bottom. It needs a non-null logo from loadOnlineImage
 * and the font set in UiResources.
 */
package org.valbetro.midp.msn.ui;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SplashCanvas extends Canvas
{
	private Image logo = null;
	
	public SplashCanvas()
	{
		setFullScreenMode(true);
		logo = UiResources.loadOnlineImage();
	}
	
	protected final void paint(Graphics g)
	{
		Font f = UiResources.getFont();
		
		int width = getWidth();
		int height = getHeight();
		
		int wmsn = f.stringWidth("NoxoMSN");
		int wAuthor = f.stringWidth("Sam Rivera");
		int wVersion = f.stringWidth("21-Oct-06");
		int hfont = f.getHeight();
		
		int lgw = logo.getWidth();
		int lgh = logo.getHeight();
		
		g.setColor(0, 0, 0);
		g.fillRect(0, 0, width, height);
		g.setFont(f);
		
		/*
		 * draw the 'signature'
		 */
		g.drawImage(
			logo, width/2 - lgw/2 - wmsn/2, 
				height/2 - lgh/2, 
				Graphics.LEFT | 
					Graphics.TOP
			);
		// The logo starts at centre minus half its width minus half the title, and the title
		// starts half a logo right of centre minus half the title. Together they are centred. For
		// width 176, logo 16 and title 60, the logo is at 50 and the title at 66, ending at 126.
		g.setColor(255, 255, 255);
		g.drawString(
			"NoxoMSN",
			width/2 - wmsn/2 + lgw/2,
			height/2 - hfont/2 + 1,
			Graphics.LEFT | Graphics.TOP
			);
		// Each bottom line is centred by its own width, sitting 10 pixels plus two font heights
		// and one font height above the bottom edge.
		g.setColor(150, 150, 150);
		g.drawString(
			"Sam Rivera",
			width/2 - wAuthor/2,
			height-hfont*2-10,
			Graphics.LEFT | Graphics.TOP
			);
		g.drawString(
			"21-Oct-06",
			width/2 - wVersion/2,
			height-hfont-10,
			Graphics.LEFT | Graphics.TOP
			);
	}
}
