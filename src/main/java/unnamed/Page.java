package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;

/**
 * A page shown on the main screen in place of the map. The canvas hands it
 * its keys and soft-key commands.
 */
public abstract class Page {
	/** Display the page shows its own screens on. */
	protected final Display pageText;
	/** Screen to go back to from the page's own screens. */
	protected final Displayable pageHint;
	/** Style the page builds its lists with. */
	protected final ListItem style;

	public Page(Display pageText, Displayable pageHint, ListItem style) {
		this.pageText = pageText;
		this.pageHint = pageHint;
		this.style = style;
	}

	public abstract void paint(Graphics g);

	/**
	 * Handles a key.
	 * @return 1 when the result is ready, 2 to close, 3 to stay
	 */
	public abstract int handleKeyAction(int keyCode, int gameAction);

	public abstract Command getLeftCommand();

	public abstract Command getRightCommand();

	/** True when the page wants to be painted again. */
	public boolean isRefreshDue(boolean shown) {
		return false;
	}

	/** Called when the page is closed. */
	public void onHide() {
	}
}
