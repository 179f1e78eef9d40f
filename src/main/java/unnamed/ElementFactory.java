package unnamed;

import javax.microedition.lcdui.Graphics;

/** Draws single-char glyphs. */
public interface ElementFactory {

	/** Returns true when the char has a glyph here. */
	boolean hasFeature(char c);

	/** Draws the glyph of c anchored at x, y; returns false when it has none. */
	boolean drawChar(char c, Graphics g, int x, int y, int flags);
}
