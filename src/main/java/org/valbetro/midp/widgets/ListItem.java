/*
 * Holds one row's text, image, colour, icon index and font style, with the text width and height
 * measured lazily and cached in the item. Sizes are measured with the system font at the item's
 * style and the given size. Once cached, they do not follow later changes to the text or the size.
 * Only the four-argument constructor marks the caches as unmeasured (-1).
 */
package org.valbetro.midp.widgets;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;

public final class ListItem
{
        public String text;
        Image image;
        private int cachedWidth;
        private int cachedHeight;
        public int fontStyle;
        public int color;
        public int iconIndex;
        
        ListItem() {
                iconIndex = 0;
                color = 0;
                fontStyle = Font.STYLE_PLAIN; 
        }
        
        ListItem(String text, int color, int iconIndex, int fontStyle)
        {
                this.text = text;
                this.color = color;
                this.iconIndex = iconIndex;
                this.fontStyle = fontStyle;
                cachedHeight = -1;
                cachedWidth = -1;
        }

        /**
         * Prepares the item to be reused for another row: empty text, no image, and iconIndex -1
         * so that no icon is drawn. The cached sizes are left as they are.
         */
        public final void reset() {
                text = "";
                image = null;
                color = 0;
                iconIndex = -1;
                fontStyle = Font.STYLE_PLAIN;
        }

        /**
         * Copies every field except image, including the cached sizes.
         */
        final public void copyTo(ListItem to) {
                to.text = text;
                to.color = color;
                to.iconIndex = iconIndex;
                to.fontStyle = fontStyle;
                to.cachedWidth = cachedWidth;
                to.cachedHeight = cachedHeight;
        }

        /**
         * When there is an image, returns the cached height without measuring. Null text counts as
         * height 0.
         */
        final int getTextHeight(int fontSize) {
                if (image != null) { return cachedHeight; }
                if (text == null) { return 0; }
                if (cachedHeight == -1) {
                        cachedHeight = Font.getFont(Font.FACE_SYSTEM,
                                        fontStyle, fontSize).getHeight();
                }
                return cachedHeight;
        }

        final int getTextWidth(int fontSize) {
                if (image != null) { return cachedWidth; }
                if (text == null) { return 0; }
                if (cachedWidth == -1) {
                        cachedWidth = Font.getFont(Font.FACE_SYSTEM,
                                        fontStyle, fontSize).stringWidth(text);
                }
                return cachedWidth;
        }
        
}
