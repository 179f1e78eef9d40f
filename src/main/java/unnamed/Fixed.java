package unnamed;

/**
 * Fixed point math in 16.16 (65536 is 1.0) and the render state of a pixel surface.
 * {@link Widget#paint} fills the state (the composed transform in {@link #clip}, the fill colour
 * in border, the stroke colour in background, the stroke width in shearX, the area to draw in
 * dirtyRect) and calls {@link #renderAt}, which draws a rectangle shape onto the surface that
 * {@link #setBounds} gave it. Colours are ARGB ints held in the right field of a Widget.
 */
public final class Fixed extends Widget {
	/** Sub-scanlines sampled per pixel row. */
	private static final int SAMPLES = 16;

	/** The transform from shape coordinates to device space, both in 24.8. */
	public Widget clip;
	/** The x origin Widget.paint passes with the state. */
	public int originX;
	/** The pixel surface: left the width and stride, top the height, pixels the ARGB data. */
	private Widget surface;

	/**
	 * An empty state; it must not make the parts of Widget(boolean), which makes a Fixed itself.
	 */
	public Fixed(boolean b) {
		super(false, false, false, false);
	}

	public static int multiply(int a, int b) {
		return (int) (((long) a * b) >> 16);
	}

	/** Throws ArithmeticException when b is 0. */
	public static int divide(int a, int b) {
		return (int) (((long) a << 16) / b);
	}

	/**
	 * The length of the vector (dx, dy), so 3.0 and 4.0 give 5.0. Integer.MAX_VALUE when it does
	 * not fit.
	 */
	public static int distance(int dx, int dy) {
		long square = (long) dx * dx + (long) dy * dy;
		if (square < 0) {
			return Integer.MAX_VALUE;
		}
		// square root digit by digit, two bits at a time
		long root = 0;
		long bit = 1L << 62;
		while (bit > square) {
			bit >>= 2;
		}
		while (bit != 0) {
			if (square >= root + bit) {
				square -= root + bit;
				root = (root >> 1) + bit;
			} else {
				root >>= 1;
			}
			bit >>= 2;
		}
		return root > Integer.MAX_VALUE ? Integer.MAX_VALUE : (int) root;
	}

	public static int min(int a, int b) {
		return a < b ? a : b;
	}

	public static int max(int a, int b) {
		return a > b ? a : b;
	}

	public static int abs(int a) {
		return a < 0 ? -a : a;
	}

	/**
	 * Puts in work.left and work.right the x and y extent (16.16 pixels) of a square pen of the
	 * size (24.8) under the linear part of the transform: how far a stroke may reach past the
	 * shape, which Widget.paint pads the bounds by.
	 */
	public static void scale(Widget work, int size, Widget transform) {
		work.left = multiply(abs(transform.left) + abs(transform.shearX), size << 8);
		work.right = multiply(abs(transform.right) + abs(transform.scaleY), size << 8);
	}

	/** Sets the pixel surface that fill and renderAt draw on. */
	public void setBounds(Widget target) {
		this.surface = target;
	}

	/** Clears the rectangle (pixels, clipped to the surface) to 0, no colour. */
	public void fill(Widget rect) {
		Widget area = clipToSurface(rect);
		if (area != null) {
			this.surface.fillRect(0, area);
		}
	}

	/**
	 * Fills the shape, a rectangle in 24.8 made by ZoomLevel.create, with border's colour and
	 * then strokes its outline with background's colour at width shearX (24.8), centred on the
	 * outline, both mapped through clip and drawn inside dirtyRect. Edges are antialiased by
	 * their coverage of each pixel. A null shape, a missing colour or a colour of alpha 0 draws
	 * nothing of that part.
	 */
	public void renderAt(ZoomLevel shape) {
		Widget area = clipToSurface(this.dirtyRect);
		if (shape == null || area == null) {
			return;
		}
		int l = min(shape.left, shape.right);
		int r = max(shape.left, shape.right);
		int t = min(shape.top, shape.bottom);
		int b = max(shape.top, shape.bottom);
		int[] coverage = new int[area.right - area.left];
		if (isVisible(this.border)) {
			drawArea(corners(l, t, r, b), null, this.border, area, coverage);
		}
		int half = this.shearX / 2;
		if (isVisible(this.background) && half > 0) {
			int[] inner = null;
			if (l + half < r - half && t + half < b - half) {
				inner = corners(l + half, t + half, r - half, b - half);
			}
			drawArea(corners(l - half, t - half, r + half, b + half), inner, this.background, area,
					coverage);
		}
	}

	private static boolean isVisible(Widget colour) {
		return colour != null && (colour.right >>> 24) != 0;
	}

	/** The rectangle cut to the surface, or null when nothing is left of it. */
	private Widget clipToSurface(Widget rect) {
		if (this.surface == null || rect == null || rect.isEmpty()) {
			return null;
		}
		Widget area = new Widget(false, false, false, false);
		area.left = max(rect.left, 0);
		area.top = max(rect.top, 0);
		area.right = min(rect.right, this.surface.left);
		area.bottom = min(rect.bottom, this.surface.top);
		if (area.left >= area.right || area.top >= area.bottom) {
			return null;
		}
		return area;
	}

	/** The four corners of the rectangle in device space, x and y in turn, in 24.8. */
	private int[] corners(int l, int t, int r, int b) {
		int[] quad = new int[] { l, t, r, t, r, b, l, b };
		Widget point = new Widget(false, false, false, false);
		for (int i = 0; i < 8; i += 2) {
			point.left = quad[i];
			point.right = quad[i + 1];
			if (this.clip != null) {
				this.clip.applyTransform(point);
			}
			quad[i] = point.left;
			quad[i + 1] = point.right;
		}
		return quad;
	}

	/**
	 * Blends the colour into the pixels covered by the outer quadrilateral and not by the inner
	 * one (null for none), row by row inside the area.
	 */
	private void drawArea(int[] outer, int[] inner, Widget colour, Widget area, int[] coverage) {
		int low = outer[1];
		int high = outer[1];
		for (int i = 3; i < 8; i += 2) {
			low = min(low, outer[i]);
			high = max(high, outer[i]);
		}
		int first = max(low >> 8, area.top);
		int last = min((high + 255) >> 8, area.bottom);
		Widget row = new Widget(0);
		row.pixels = this.surface.pixels;
		for (int y = first; y < last; y++) {
			for (int i = 0; i < coverage.length; i++) {
				coverage[i] = 0;
			}
			cover(outer, y, 1, area.left, coverage);
			if (inner != null) {
				cover(inner, y, -1, area.left, coverage);
			}
			row.right = y * this.surface.left;
			int start = 0;
			while (start < coverage.length) {
				int frac = toFraction(coverage[start]);
				int end = start + 1;
				while (end < coverage.length && toFraction(coverage[end]) == frac) {
					end++;
				}
				if (frac > 0) {
					row.drawSpan(colour, frac, area.left + start, area.left + end, y);
				}
				start = end;
			}
		}
	}

	/** A pixel's summed coverage (SAMPLES times 256 at most) as 0..255. */
	private static int toFraction(int sum) {
		return min(max((sum * 255 + SAMPLES * 128) / (SAMPLES * 256), 0), 255);
	}

	/**
	 * Adds sign times the horizontal coverage (1/256 pixel) of the convex quadrilateral on each
	 * sub-scanline of the pixel row y to coverage, whose first element is pixel x0.
	 */
	private static void cover(int[] quad, int y, int sign, int x0, int[] coverage) {
		for (int k = 0; k < SAMPLES; k++) {
			int sy = (y << 8) + (k * 256 + 128) / SAMPLES;
			int from = Integer.MAX_VALUE;
			int to = Integer.MIN_VALUE;
			for (int i = 0; i < 8; i += 2) {
				int j = (i + 2) & 7;
				int ya = quad[i + 1];
				int yb = quad[j + 1];
				if ((ya <= sy) != (yb <= sy)) {
					int x = quad[i] + (int) ((long) (sy - ya) * (quad[j] - quad[i]) / (yb - ya));
					from = min(from, x);
					to = max(to, x);
				}
			}
			if (from >= to) {
				continue;
			}
			int last = min((to - 1) >> 8, x0 + coverage.length - 1);
			for (int px = max(from >> 8, x0); px <= last; px++) {
				coverage[px - x0] += sign * (min(to, (px + 1) << 8) - max(from, px << 8));
			}
		}
	}
}
