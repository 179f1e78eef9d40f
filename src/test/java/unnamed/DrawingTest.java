/*
 * Tests the drawing code on an emulated device: a rectangle widget rendered over an image, the
 * image size check, fixed-point transform and rectangle arithmetic, span blending, and glyph fonts
 * drawn through lcdui Graphics. Helpers build solid images and read rendered pixels or image rows
 * back for comparison.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

public class DrawingTest {
	/**
	 * Opaque green and opaque white in ARGB, the values rendered pixels are compared with.
	 */
	static final int G = 0xFF00FF00, W = 0xFFFFFFFF;

	@BeforeClass
	public static void device() throws Exception {
		// Runs once, before any test creates lcdui objects.
		Emulator.start("");
	}

	static Renderer image(int w, int h, int colour) {
		int[] px = new int[w * h];
		java.util.Arrays.fill(px, colour);
		return StyleHolder.getDefaultStyle().createImage(px, w, h, false);
	}

	/**
	 * Renders the whole image with its width as stride, so row y starts at index y times width.
	 */
	static int[] pixels(Renderer r) {
		int[] px = new int[r.getLength() * r.getHeight()];
		r.render(px, 0, r.getLength(), 0, 0, r.getLength(), r.getHeight());
		return px;
	}

	static int[] row(Image img, int y) {
		int[] px = new int[img.getWidth()];
		img.getRGB(px, 0, px.length, 0, y, px.length, 1);
		return px;
	}

	/** Black fill inherited from the container, own blue stroke 1px wide centred on the outline. */
	@Test
	public void rectangleOverImage() {
		Widget content = new Widget(false);
		content.rect = ZoomLevel.create(2 << 8, 2 << 8, 6 << 8, 6 << 8);
		content.background = new Widget(0xFF0000FF);
		Renderer out = new Widget(8, 8).renderImage(image(8, 8, G), content);
		assertEquals(8, out.getLength());
		// Row 4 of an 8-wide image starts at index 4 * 8 = 32.
		int[] px = pixels(out);
		// row 4: image, half stroke over image, half stroke over fill, fill, fill, half over
		// fill, half over image, image
		assertArrayEquals(new int[] { G, 0xFF008080, 0xFF000080, 0xFF000000, 0xFF000000, 0xFF000080,
				0xFF008080, G }, copy(px, 32, 8));
		// Pixel 0 is outside the rectangle and keeps the image colour.
		assertEquals(G, px[0]);
		// sheared by the content's transform (x + y): edges cover half of their pixels
		content.background = null;
		// 1 << 16 is one in 16.16 fixed point.
		content.margin.shearX = 1 << 16;
		// Sides are 24.8 fixed point, so 2 << 8 is two pixels.
		content.rect = ZoomLevel.create(0, 0, 2 << 8, 2 << 8);
		px = pixels(new Widget(4, 2).renderImage(image(4, 2, G), content));
		final int half = 0xFF008000, black = 0xFF000000;
		// Row 0 then row 1 of the 4-wide surface; half is green at 0x80 of 0xFF.
		assertArrayEquals(new int[] { half, black, half, G, G, half, black, half }, px);
	}

	static int[] copy(int[] a, int from, int n) {
		int[] b = new int[n];
		System.arraycopy(a, from, b, 0, n);
		return b;
	}

	@Test
	public void wrongImageSize() {
		Widget surface = new Widget(5, 6);
		try {
			// A width that differs from the surface's is reported with that width as the message,
			// and a wrong height likewise.
			surface.renderImage(image(8, 6, G), new Widget(false));
			fail();
		} catch (IllegalArgumentException e) {
			assertEquals("8", e.getMessage());
		}
		try {
			surface.renderImage(image(5, 7, G), new Widget(false));
			fail();
		} catch (IllegalArgumentException e) {
			assertEquals("7", e.getMessage());
		}
	}

	/**
	 * Stores the six matrix entries in the fields as they stand: a in left, b in right, c in
	 * shearX, d in scaleY, tx in top, ty in bottom.
	 */
	static Widget matrix(int a, int b, int c, int d, int tx, int ty) {
		Widget m = new Widget(false, false);
		m.left = a;
		m.right = b;
		m.shearX = c;
		m.scaleY = d;
		m.top = tx;
		m.bottom = ty;
		return m;
	}

	static void assertPoint(int x, int y, Widget p) {
		assertEquals(x, p.left);
		assertEquals(y, p.right);
	}

	@Test
	public void transformArithmetic() {
		// One in 16.16 fixed point; 3 << 15 is 1.5.
		final int one = 65536;
		assertEquals(3 << 15, Fixed.multiply(3 * one, one / 2));
		assertEquals(3 << 15, Fixed.divide(3 * one, 2 * one));
		assertEquals(5 * one, Fixed.distance(3 * one, -4 * one));
		// The square root of 2 in 16.16, truncated: 1.41421 * 65536 is about 92681.9.
		assertEquals(92681, Fixed.distance(one, one));
		// scale 2 then 10 across, then scale 3 then 5 across: 2*3 and 5 + 10*3
		Widget m = matrix(2 * one, 0, 0, 2 * one, 10, 0);
		m.concat(matrix(3 * one, 0, 0, 3 * one, 5, 0));
		assertEquals(6 * one, m.left);
		assertEquals(35, m.top);
		// invert: plain, sheared (x + y), singular (identity)
		Widget p = new Widget(3 << 8, 4 << 8, false, false);
		Widget scale = matrix(2 * one, 0, 0, 4 * one, 10 << 8, 20 << 8);
		scale.applyTransform(p);
		// 3 * 2 + 10 = 16 and 4 * 4 + 20 = 36, all in 24.8.
		assertPoint(16 << 8, 36 << 8, p);
		scale.invert().applyTransform(p);
		assertPoint(3 << 8, 4 << 8, p);
		Widget shear = matrix(one, 0, one, one, 1 << 8, 0);
		shear.applyTransform(p);
		// The x + y shear plus one across gives 3 + 4 + 1 = 8; y stays 4.
		assertPoint(8 << 8, 4 << 8, p);
		Widget back = shear.invert();
		assertEquals(-one, back.shearX);
		back.applyTransform(p);
		assertPoint(3 << 8, 4 << 8, p);
		// All four entries one give determinant 1 * 1 - 1 * 1 = 0.
		Widget id = matrix(one, one, one, one, 5, 5).invert();
		assertArrayEquals(new int[] { one, 0, 0, one, 0, 0 },
				new int[] { id.left, id.right, id.shearX, id.scaleY, id.top, id.bottom });
		// Expects whole pixels here, not 24.8.
		scale.transformTo(p, p);
		assertPoint(16, 36, p);
		assertEquals(4 * one, scale.maxExtent(one));
		// rectangles
		Widget r = new Widget(false, false, false);
		r.unionWith(new Widget(0, 0, 10, 10));
		r.unionWith(new Widget(false, false, false));
		r.unionWith(new Widget(5, -5, 20, 5));
		assertArrayEquals(new int[] { 0, -5, 20, 10 }, new int[] { r.left, r.top, r.right, r.bottom });
		r = r.intersection(new Widget(5, 5, 30, 30));
		assertArrayEquals(new int[] { 5, 5, 20, 10 }, new int[] { r.left, r.top, r.right, r.bottom });
		r = new Widget(false, false, false);
		r.expandTo(new Widget(3, 4, false, false));
		r.expandTo(new Widget(10, -1, false, false));
		assertArrayEquals(new int[] { 3, -1, 10, 4 }, new int[] { r.left, r.top, r.right, r.bottom });
		Widget surface = new Widget(4, 3, false);
		// Right and bottom are exclusive, so row 1, columns 1 and 2 fill entries 5 and 6.
		surface.fillRect(7, new Widget(1, 1, 3, 2));
		assertArrayEquals(new int[] { 0, 0, 0, 0, 0, 7, 7, 0, 0, 0, 0, 0 }, surface.pixels);
	}

	/** Colour alpha scales coverage; empty pixels take the colour with that alpha. */
	@Test
	public void spanBlending() {
		Widget row = new Widget(0);
		row.pixels = new int[] { 9, 0, 0xFF000000, 0xFF000000, 9 };
		row.right = 1;
		// With right at 1, each span lands one entry later: 0 to 2 covers entries 1 and 2, and 2
		// to 3 covers entry 3.
		row.drawSpan(new Widget(0x80FFFFFF), 255, 0, 2, 0);
		row.drawSpan(new Widget(0xFF123456), 255, 2, 3, 0);
		// Zero coverage leaves the pixels as they were.
		row.drawSpan(new Widget(0xFF123456), 0, 0, 3, 0);
		assertArrayEquals(new int[] { 9, 0x7FFFFFFF, 0xFF7F7F7F, 0xFF123456, 9 }, row.pixels);
	}

	/** A strip of three 2x2 glyphs: red, green, blue. */
	@Test
	public void glyphsAndGraphics() throws Exception {
		BufferedImage strip = new BufferedImage(6, 2, BufferedImage.TYPE_INT_RGB);
		for (int x = 0; x < 6; x++) {
			// x / 2 of 0, 1 or 2 shifts 0xFF0000 right by 0, 8 or 16 bits: red, green, blue.
			strip.setRGB(x, 0, 0xFF0000 >> (x / 2 * 8));
			strip.setRGB(x, 1, 0xFF0000 >> (x / 2 * 8));
		}
		ImageIO.write(strip, "png", new File("target/test-classes/glyphs.png"));
		WebImage font = new WebImage("/glyphs.png", "rgb");
		Image img = Image.createImage(8, 4);
		Graphics g = img.getGraphics();
		g.translate(1, 0);
		// Centred at 3 and translated by 1, the 2-wide glyph covers x 3 and 4, rows 0 and 1.
		assertTrue(font.drawChar('g', g, 3, 2, Graphics.HCENTER | Graphics.BOTTOM));
		assertFalse(font.drawChar('x', g, 0, 0, 0));
		// Drawing leaves clip and translation as they were.
		assertEquals(8, g.getClipWidth());
		assertEquals(1, g.getTranslateX());
		assertArrayEquals(new int[] { W, W, W, G, G, W, W, W }, row(img, 0));
		assertArrayEquals(row(img, 0), row(img, 1));
		WebImage dot = new WebImage(Image.createImage("/glyphs.png"), 'd');
		// The 6-wide image, right edge at 6 and translated by 1, spans x 1 to 6 on rows 3 and 4.
		assertTrue(dot.drawChar('d', g, 6, 4, Graphics.RIGHT | Graphics.VCENTER));
		final int R = 0xFFFF0000, B = 0xFF0000FF;
		assertArrayEquals(new int[] { W, R, R, G, G, B, B, W }, row(img, 3));
		WebImage canvas = new WebImage(g);
		canvas.setColor(0x0000FF);
		// Translated by 1, the fill covers x 0 and 1 on row 0.
		canvas.fillRect(-1, 0, 2, 1);
		canvas.drawTo(StyleHolder.getDefaultStyle().createImage(new int[] { 0xFF00FF00 }, 1, 1, false), 6, 0);
		assertArrayEquals(new int[] { B, B, W, G, G, W, W, G }, row(img, 0));
	}
}
