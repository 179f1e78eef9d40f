/*
 * A search screen whose list holds a fixed set of items (optional first and second items, an OK
 * button, an optional hotkey button) followed by entries from a per-instance MruList history.
 * Choosing items and pressing the options soft key feed text into a DataManager and update the
 * history. The fixed items are counted in itemCount, so history rows always start at index
 * itemCount and can be stripped and repopulated after each query. handleKeyAction reports mode
 * back to its caller, and mode becomes 1 once a query is accepted or the hotkey button is chosen.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;

public final class SearchScreen extends Page implements CommandListener, ItemListener{
	private final ScrollableList menu;
	private final DataManager input;
	private final MruList history;
	private final ListItem okItem; //OK button in list
	private final String title;
	private final String hint;
	private final ListItem hotkeyItem;//Hotkey item in list
	private int mode = 3;//Mode; 1 once a query or the hotkey item was chosen, 3 otherwise
	/**
	 * Number of fixed items at the top of the menu, from 1 (OK only) up to 4.
	 */
	private int itemCount;
	public String text = "";

	public final Command getLeftCommand() {
		return SoftKeys.backCommand;
	}

	public final boolean isHotkeyMode() {
		if (this.mode != 1) {
			return false;
		}
		return true;
	}

	public final Command getRightCommand() {
		return SoftKeys.nextCommand;
	}

	public final void paint(Graphics g) {
		ListPainter.paint(g, this.menu, false);
	}

	/**
	 * Returns 2 for an unhandled cancel key, 3 for any other key the menu did not consume, and
	 * otherwise the current mode.
	 */
	public final int handleKeyAction(int keyCode, int action) {
		if (!this.menu.handleKey(keyCode, action)) {
			return keyCode == ListItem.KEY_CANCEL ? 2 : 3;
		}
		return this.mode;
	}

	public final void onItemChanged(ListItem item) {
		if (item == this.okItem) {//if we press OK
			input.setText(super.pageText);
			return;
		}
		// Choosing the hotkey button does not touch the input text; it sets text to "hotkey:" and
		// switches to mode 1.
		if (item == this.hotkeyItem && this.hotkeyItem != null) {
			this.text = "hotkey:";
			this.mode = 1;
			return;
		}
		input.setText(item.text);
		input.setText(super.pageText);
		this.mode = 3;
	}

	public final void commandAction(Command command, Displayable displayable) {
		if (command == SoftKeys.optionsCommand) {
			String menuText = this.input.getText();
			// With empty input and a selection index above itemCount, the options key deletes the
			// selected history row instead of searching.
			if (this.menu.selected > this.itemCount && menuText.length() == 0) {
				this.history.remove(this.menu.getSelected().text);
				this.menu.selectFirst();
			}
			else if (this.history.add(menuText)) {
				this.text = menuText;
				this.mode = 1;
			}
			// Removing at itemCount repeatedly drops every history row while keeping the fixed
			// items, so populate can rebuild the rows from the updated history.
			while (this.menu.getCount() > this.itemCount) {
				this.menu.removeAt(this.itemCount);
			}
			ListItem.populate(this.menu, this.history, this.hint, this.title);
		}
		this.input.setText(super.pageText, super.pageHint);
	}

	public final void reset() {
		this.input.setText("");
		this.menu.selectFirst();
		this.mode = 3;
	}

	/**
	 * The order of the fixed items is fixed here: first item, second item, OK button, then the
	 * hotkey button. Each one raises itemCount, and the history rows are appended after them.
	 */
	public SearchScreen(ListItem parent, Display display, Displayable next, String instanceName, String firstItem, String secondItem, String actionButton, String defaultText, String title, String hint, boolean hasHotkey) {
		super(display, next, parent);
		this.history = MruList.getInstance(instanceName); //instance name keys a separate history per screen
		this.menu = parent.createList(false);
		this.menu.listener = this;
		this.title = title;
		this.hint = hint;
		if (firstItem != null && firstItem.length() > 0) {
			ListItem item = ListItem.createItem(firstItem, ScrollableList.getFont(3));
			this.menu.addItem(item);
			++this.itemCount;
		}
		if (secondItem != null && secondItem.length() > 0) {
			ListItem item2 = ListItem.createItem(secondItem, ScrollableList.getFont(4));
			this.menu.addItem(item2);
			++this.itemCount;
		}
		this.input = new DataManager(this, defaultText);
		this.okItem = ListItem.createButton(actionButton, ScrollableList.getFont(4));
		this.menu.addItemAligned(this.okItem, 'i');
		++this.itemCount;
		if (hasHotkey) {
			this.hotkeyItem = ListItem.createButton(ListItem.getString(129), ScrollableList.getFont(4));
			this.menu.addItemAligned(this.hotkeyItem, 'i');
			this.menu.typeAhead = true;
			++this.itemCount;
		} else {
			this.hotkeyItem = null;
		}
		ListItem.populate(this.menu, this.history, hint, title);
	}
}
