package unnamed;

import javax.microedition.lcdui.Graphics;

/** Paints a list over the clip area of the graphics. */
public final class ListPainter {

	/** Sizes the list to the clip area and paints it there; centred puts it in the middle. */
	public static void paint(Graphics g, ScrollableList list, boolean centred) {
		int x = g.getClipX();
		int y = g.getClipY();
		int w = g.getClipWidth();
		int h = g.getClipHeight();
		list.setSize(w, h);
		if (centred) {
			list.paint(g, x + w / 2, y + h / 2, Graphics.HCENTER | Graphics.VCENTER);
		} else {
			list.paint(g, x, y, Graphics.TOP | Graphics.LEFT);
		}
	}
}
