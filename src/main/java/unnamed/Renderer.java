package unnamed;

/** Renderers draw objects into RGB one-dimensional frame buffers
 * supplied by client. */
public interface Renderer {
	
	/**
	 * Draws the entity into an RGB one-dimensional array
	 * @param rgbData
	 *            the target pixels
	 * @param offset
	 *            index of the first pixel
	 * @param scanlength
	 *            lines offset in rgbData
	 * @param cx
	 *            paint rectangle x-coord
	 * @param cy
	 *            paint rectangle y-coord
	 * @param cw
	 *            paint rectangle width
	 * @param ch
	 *            paint rectangle height
	 */
	void render(final int[] rgbData, final int offset, final int scanlength, final int cx, final int cy, final int cw, final int ch);

    public int getHeight();
    public int getLength();

}
