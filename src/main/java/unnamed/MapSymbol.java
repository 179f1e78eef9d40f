/*
 * Draws one-character map markers. Each of three letters becomes a colored dot inside a black
 * ring, '/' becomes a square with colored corners, and every character reports the same fixed cell
 * size.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class MapSymbol implements ElementFactory {

	/**
	 * With baseSize 4, dotSize is 5, the inner dot is 3 and the cell is 11 pixels.
	 */
	private static final int dotSize = Common.baseSize + 1;
	private static final int innerSize = dotSize - 2;
	public static final int size = 2 * dotSize + 1;

	private static int colorFor(char c) {
		switch (c) {
		case 'e':
			return 0xFF1E1E;
		case 's':
			return 0x02FF1C;
		case 't':
			return 0xFFC800;
		default:
			break;
		}
		return -1;
	}

	public final boolean hasFeature(char c) {
		if (c == '/' || colorFor(c) != -1) {
			return true;
		}
		return false;
	}

	public final boolean drawChar(char c, Graphics g, int x, int y, int flags) {
		int color = g.getColor();
		int fillColor = colorFor(c);
		// The anchor flags shift the centre so the marker sits inside the cell; characters without
		// a feature draw nothing and return false.
		if (hasFeature(c)) {
			// LEFT and RIGHT shift the anchor horizontally, and TOP and BOTTOM shift it vertically,
			// each by about one dotSize.
			if ((flags & Graphics.LEFT) != 0) {
				x += dotSize;
			} else if ((flags & Graphics.RIGHT) != 0) {
				x -= dotSize + 1;
			}

			if ((flags & Graphics.TOP) != 0) {
				y += dotSize;
			} else if ((flags & Graphics.BOTTOM) != 0) {
				y -= dotSize + 1;
			}
			if (c == '/') {
				g.setColor(0x9F261A);
				g.fillRect(x - (dotSize / 2), y - (dotSize / 2), dotSize,
						dotSize);

				// The two black bars cover all of the square except its four corner pixels, which
				// keep the color.
				g.setColor(0);
				g.fillRect(x - (dotSize / 2), (y - (dotSize / 2)) + 1, dotSize,
						dotSize - 2);
				g.fillRect((x - (dotSize / 2)) + 1, y - (dotSize / 2),
						dotSize - 2, dotSize);
				g.setColor(color);
				return true;
			} else {
				// The black outer dot drawn first stays visible as a ring around the smaller
				// colored dot; the caller's color is restored afterwards.
				g.setColor(0);
				Common.fillDot(g, x, y, dotSize);
				g.setColor(fillColor);
				Common.fillDot(g, x, y, innerSize);
				g.setColor(color);
				return true;
			}
		}
		return false;
	}

	public final int getWidth(char ch) {
		return size;
	}

	public final int getHeight(char ch) {
		return size;
	}
}
