package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Graphics;

/**
 * Screen showing a list built from an item's encoded entries.
 * Remembers the text of the activated entry.
 */
public final class ItemListScreen extends Page implements ItemListener {
	/** The shown list. */
	private final ScrollableList list;
	/** Text of the activated item, null until one is activated. */
	public String title;
	public final Command getLeftCommand() {
		return SoftKeys.backCommand;
	}

	public final Command getRightCommand() {
		return SoftKeys.nextCommand;
	}

	public final void onItemChanged(ListItem pointer) {
		title = pointer.text;
	}

	public final void paint(Graphics g) {
		ListPainter.paint(g, list, false);
	}



	public ItemListScreen(ListItem selected, final ListItem sideAndSubtitle) {
		super(null, null, sideAndSubtitle);
		list = ScrollableList.fromString(selected.encodedItems);
		list.cancelKey = ListItem.KEY_CANCEL;
		list.listener = this;
	}

	public final int handleKeyAction(int keyCode, int action) {
		list.handleKey(keyCode, action);
		if (keyCode == ListItem.KEY_BACK) {
			return 2;
		}
		if (title != null) {
		    return 1;
		} else {
		    return 3;
		}
	}
}
