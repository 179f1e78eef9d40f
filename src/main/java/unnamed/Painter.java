package unnamed;

/**
 * The root of a rendering: paints an image's pixels into the pixel buffer, then its children over
 * them. Children take the defaults of {@link Container#Container(boolean)} where they set none:
 * black fill, no stroke.
 */
public final class Painter extends Container {
	private final Renderer image;

	/** The pixels are the buffer the image is copied into, with the image's width as stride. */
	public Painter(Renderer image, int[] pixels) {
		super(false);
		this.image = image;
		this.pixels = pixels;
	}

	/** Copies the image inside the target's dirty rectangle, then paints the children. */
	public void paint(Widget target) {
		Widget dirty = target.dirtyRect;
		if (dirty != null && !dirty.isEmpty()) {
			int width = this.image.getLength();
			int x = Fixed.max(dirty.left, 0);
			int y = Fixed.max(dirty.top, 0);
			int w = Fixed.min(dirty.right, width) - x;
			int h = Fixed.min(dirty.bottom, this.image.getHeight()) - y;
			if (w > 0 && h > 0) {
				this.image.render(this.pixels, y * width + x, width, x, y, w, h);
			}
		}
		super.paint(target);
	}
}
