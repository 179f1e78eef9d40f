package unnamed;

/**
 * The zoom levels of the map, index 0 the widest, each twice the size of the one before.
 * For the renderer, an instance made by {@link #create} is a rectangle shape instead.
 */
public final class ZoomLevel {
	/** Number of zoom levels. */
	public static final int COUNT = 18;
	private static final ZoomLevel[] levels = new ZoomLevel[COUNT];

	static {
		for (int i = 0; i < COUNT; i++) {
			levels[i] = new ZoomLevel(i, 256 << i, 0, 0, 0, 0);
		}
	}

	/** index of the level, -1 for a shape */
	public final int index;
	/** width and height of the world in pixels at this level */
	public final int worldSize;
	/** sides of the shape in 24.8 fixed point */
	public final int left;
	public final int top;
	public final int right;
	public final int bottom;

	private ZoomLevel(int index, int worldSize, int left, int top, int right, int bottom) {
		this.index = index;
		this.worldSize = worldSize;
		this.left = left;
		this.top = top;
		this.right = right;
		this.bottom = bottom;
	}

	public static ZoomLevel fromIndex(int index) {
		if (index < 0 || index >= COUNT) {
			throw new IllegalArgumentException("Bad zoom level: " + index);
		}
		return levels[index];
	}

	/** Returns the level one step out, null at the widest. */
	public final ZoomLevel parent() {
		return this.index > 0 ? levels[this.index - 1] : null;
	}

	/** A rectangle shape, sides in 24.8 fixed point. */
	public static ZoomLevel create(int left, int top, int right, int bottom) {
		return new ZoomLevel(-1, 0, left, top, right, bottom);
	}

	public final String toString() {
		return String.valueOf(this.index);
	}
}
