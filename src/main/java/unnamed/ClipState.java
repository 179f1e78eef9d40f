/*
 * Captures a Graphics clip rectangle with save and reapplies it with restore, so drawing code can
 * narrow the clip for a while and then undo that.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/** A saved clip rectangle of a graphics. */
public final class ClipState {
	private final int x;
	private final int y;
	private final int width;
	private final int height;

	private ClipState(int x, int y, int width, int height) {
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
	}

	public static ClipState save(Graphics g) {
		return new ClipState(g.getClipX(), g.getClipY(), g.getClipWidth(), g.getClipHeight());
	}

	public static void restore(Graphics g, ClipState state) {
		// setClip replaces the current clip instead of intersecting with it, so any narrowing made
		// after save is undone.
		g.setClip(state.x, state.y, state.width, state.height);
	}
}
