/*
 * Chooses system fonts for text roles and switches between a smaller and a larger set by screen
 * height. updateScale sets the shared mini flag, and until it runs the getters return the smaller
 * choices. Example: with a small plain font 12 pixels high, heights above 216 pick the larger set;
 * getHeadingFont ignores the flag.
 */
package unnamed;

import javax.microedition.lcdui.Font;

public final class Fonts {
	
	private static boolean mini;

	static {
		Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
	}
	
	public static final Font largeBoldFont = Font.getFont(Font.FACE_SYSTEM,
			Font.STYLE_BOLD, Font.SIZE_LARGE);
	public static final Font smallPlainFont = Font.getFont(Font.FACE_SYSTEM,
			Font.STYLE_PLAIN, Font.SIZE_SMALL);
	public static final Font smallBoldFont = Font.getFont(Font.FACE_SYSTEM,
			Font.STYLE_BOLD, Font.SIZE_SMALL);
	public static final Font largePlainFont = Font.getFont(Font.FACE_SYSTEM,
			Font.STYLE_PLAIN, Font.SIZE_LARGE);
	public static final Font plainFont = Font.getFont(Font.FACE_SYSTEM,
			Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
	public static final Font boldFont = Font.getFont(Font.FACE_SYSTEM,
			Font.STYLE_BOLD, Font.SIZE_MEDIUM);

	public static void updateScale(int h) {
		mini = h > Fonts.smallPlainFont.getHeight()*18;
	}

	public static Font getLargePlainFont() {
		return !mini ? plainFont : largePlainFont;
	}


	public static Font getRegularFont() {
		 return !mini ? smallPlainFont : plainFont;
	}

	public static Font getSmallFont() {
		 return mini ? boldFont : smallBoldFont;
	}

	public static Font getBoldFont() {
		return mini ? largeBoldFont : boldFont;
	}
	
   public static Font getHeadingFont() {
	     return largeBoldFont;
	   }

}
