package unnamed;

import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

/** Text input of a page: a text box with accept and back commands. */
public final class DataManager {
	private final TextBox box;

	public DataManager(CommandListener listener, String defaultText) {
		this.box = new TextBox("", defaultText, 256, TextField.ANY);
		this.box.addCommand(SoftKeys.optionsCommand);
		this.box.addCommand(SoftKeys.backCommand);
		this.box.setCommandListener(listener);
	}

	public final String getText() {
		return this.box.getString();
	}

	public final void setText(String text) {
		this.box.setString(text);
	}

	/** Shows the text box. */
	public final void setText(Display display) {
		display.setCurrent(this.box);
	}

	/** Goes back from the text box to the page's screen. */
	public final void setText(Display display, Displayable next) {
		display.setCurrent(next);
	}
}
