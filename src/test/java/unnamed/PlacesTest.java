/*
 * Checks the model types against byte streams and hand-worked values: LatLng and PolarPoint
 * encoding and equality, tile numbering, wrapping and parents, track decoding and its range
 * checks, saved items with their entry strings and older record format, and how waypoint markers
 * and MapSymbol glyphs are drawn. Records are written with DataOutputStream, read back through in,
 * and compared field by field. The MIDlet is started once before the tests, since several of them
 * use the record store through StyleHolder.
 */
package unnamed;

import static org.junit.Assert.*;

import java.awt.image.BufferedImage;
import java.io.*;
import java.lang.reflect.*;

import javax.imageio.ImageIO;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

/** Points, tiles, tracks, saved items and their markers. */
public class PlacesTest {
	/**
	 * Millionths of a degree: 51.500208 north, 0.126729 west.
	 */
	static final LatLng LONDON = new LatLng(51500208, -126729);

	@BeforeClass
	public static void device() throws Exception {
		Emulator.start("");
	}

	static ZoomLevel z(int index) {
		return ZoomLevel.fromIndex(index);
	}

	static DataInputStream in(ByteArrayOutputStream b) {
		return new DataInputStream(new ByteArrayInputStream(b.toByteArray()));
	}

	/** A track of one point, deltas from the base. */
	static PolarPoint[] track(int azimuth, int speed) throws IOException {
		// Writes a count of 2, a base of 1000000,-2000000, then two records of 10 and -20 plus
		// azimuth and speed; the deltas add up, so the second point is 1000020,-2000040.
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		DataOutputStream o = new DataOutputStream(b);
		o.writeShort(2);
		o.writeInt(1000000);
		o.writeInt(-2000000);
		for (int i = 0; i < 2; i++) {
			o.writeShort(10);
			o.writeShort(-20);
			o.writeShort(azimuth);
			o.writeByte(speed);
		}
		return PolarPoint.readAll(in(b));
	}

	@Test
	public void coordinates() throws Exception {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		LatLng.write(LONDON, new DataOutputStream(b));
		LatLng back = LatLng.read(in(b));
		assertEquals(LONDON, back);
		assertEquals("51.500208,-0.126729", LONDON.toString());
		// -5 millionths prints as -0.000005, keeping the sign on a zero whole part.
		assertEquals("-0.000005,180.000000", new LatLng(-5, 180000000).toString());
		PolarPoint p = track(90, 3)[0];
		LatLng same = new LatLng(p.lat, p.lon);
		// A LatLng and a PolarPoint at the same place are unequal both ways, while two decoded
		// PolarPoints are equal and have equal hashes.
		assertFalse(same.equals(p));
		assertFalse(p.equals(same));
		assertEquals(p.hashCode(), track(90, 3)[0].hashCode());
		assertEquals(p, track(90, 3)[0]);
	}

	@Test
	public void tiles() throws Exception {
		Tile t = new Tile((byte) 2, LONDON, z(10));
		assertEquals(2046, t.tileX);
		assertEquals(1362, t.tileY);
		ZoomLevel z1 = z(1);
		// At zoom 1 a row is 8 tiles wide: 180 degrees wraps to column 0, and just past -180
		// degrees to column 7.
		assertEquals(0, new Tile((byte) 0, new LatLng(0, 180000000), z1).tileX);
		assertEquals(7, new Tile((byte) 0, new LatLng(0, -180000001), z1).tileX);
		// The third argument is tileY, as the parent check below shows; rows 0 to 7 are in range
		// at zoom 1, and latitude 90 degrees falls outside.
		assertFalse(new Tile((byte) 0, 0, 7, z1).isOutOfRange());
		assertTrue(new Tile((byte) 0, 0, 8, z1).isOutOfRange());
		assertTrue(new Tile((byte) 0, 0, -1, z1).isOutOfRange());
		assertTrue(new Tile((byte) 0, new LatLng(90000000, 0), z1).isOutOfRange());

		// A parent halves both indices, rounding down: 5 becomes 2 and -3 becomes -2, just as an
		// arithmetic shift right by one gives, so -1 stays -1 and zoom 0 has no parent.
		Tile p = new Tile((byte) 1, 5, -3, z(3)).parent();
		assertEquals(new Tile((byte) 1, 2, -2, z(2)), p);
		assertEquals(-1, new Tile((byte) 1, 5, -1, z1).parent().tileY);
		assertNull(new Tile((byte) 1, 0, 0, z(0)).parent());

		ByteArrayOutputStream b = new ByteArrayOutputStream();
		t.write(new DataOutputStream(b));
		assertEquals(t, Tile.read(in(b)));
		byte[] bad = b.toByteArray();
		// Overwriting byte 9 of the written tile with ZoomLevel.COUNT must make read fail with
		// IOException.
		bad[9] = (byte) ZoomLevel.COUNT;
		try {
			Tile.read(new DataInputStream(new ByteArrayInputStream(bad)));
			fail();
		} catch (IOException expected) {
		}
	}

	@Test
	public void tracks() throws Exception {
		// Speed -2 marks a stop that has no speed; azimuth 360 reads back as 0, and a speed of 5
		// counts as a speed.
		PolarPoint[] points = track(100, -2);
		assertEquals(2, points.length);
		assertEquals("1.000020,-2.000040", points[1].toString());
		assertEquals(100, points[1].getAzimuth());
		assertTrue(points[1].isStop());
		assertFalse(points[1].hasSpeed());
		assertEquals(0, track(360, 5)[0].getAzimuth());
		assertTrue(track(0, 5)[0].hasSpeed());
		// A step of 362 runs the loop for azimuth -1 and 361 only, both outside 0 to 360, and both
		// must be rejected.
		for (int azimuth = -1; azimuth <= 361; azimuth += 362) {
			try {
				track(azimuth, 5);
				fail();
			} catch (IllegalArgumentException expected) {
			}
		}
		// readAll reads a signed byte, so a speed over 127 reaches only the constructor
		Constructor c = PolarPoint.class.getDeclaredConstructor(int.class, int.class, int.class, int.class);
		c.setAccessible(true);
		try {
			// Reflection wraps the constructor's IllegalArgumentException in
			// InvocationTargetException.
			c.newInstance(0, 0, 0, 128);
			fail();
		} catch (InvocationTargetException e) {
			assertTrue(e.getCause() instanceof IllegalArgumentException);
		}
	}

	static Item roundTrip(Item item) throws IOException {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		item.write(new DataOutputStream(b));
		return Item.read(in(b));
	}

	@Test
	public void savedItems() throws Exception {
		TextItem note = (TextItem) roundTrip(new TextItem("note", "milk"));
		assertEquals("note", note.getName());
		assertEquals("milk", note.text);

		Waypoint w = Waypoint.create(LONDON);
		// create puts a dirto link with the coordinates into the description.
		assertTrue(w.description.indexOf("dirto:51.500208,-0.126729") > 0);
		w.setName("Home");
		assertEquals("Home", w.getName());
		assertEquals("Home@51.500208,-0.126729", w.describeWithLocation());
		assertEquals(ListItem.getString(28), w.describe());
		String description = w.description;
		// Setting type 6 adds a colour entry to the title and lengthens the description by 4
		// characters, and the name is unchanged.
		w.setType((byte) 6);
		assertEquals(6, w.type);
		assertEquals("Home", w.getName());
		assertEquals("C\u001f" + 0xDD9C00 + "\u001eT\u001fHome", w.title);
		// getEntry with index 0 gives the H entry's hotkey text, and with index 1 control code 28.
		assertEquals("hotkey:Home", ListItem.getEntry(w.description, 'H', 0));
		assertEquals(ListItem.controlCode(28), ListItem.getEntry(w.description, 'H', 1));
		assertEquals(description.length() + 4, w.description.length());
		assertFalse(w.hasOption((short) 3));
		w.addOption((short) 3);
		assertTrue(w.hasOption((short) 3));

		Waypoint back = (Waypoint) roundTrip(w);
		assertEquals(LONDON, back.location);
		assertEquals(w.title, back.title);
		assertEquals(w.description, back.description);
		assertEquals(w.label, back.label);
		assertEquals(6, back.type);
		// The label is read from the K entry of the description; with no such entry, hasLabel is
		// false.
		assertEquals("7", new Waypoint(LONDON, "", "x\u001eK\u001f7", (byte) 1).label);
		assertFalse(new Waypoint(LONDON, "", "x", (byte) 1).hasLabel());
		// Colouring twice leaves a single C entry holding the latest colour, 2; clearEntry removes
		// it only when the colour matches, so colour 1 leaves it unchanged.
		String colored = ListItem.setEntryColor(ListItem.setEntryColor("a\u001eT\u001fx", 'T', 1), 'T', 2);
		assertEquals("a\u001eC\u001f2\u001eT\u001fx", colored);
		assertEquals("a\u001eT\u001fx", ListItem.clearEntry(colored, 'T', 2));
		assertEquals(colored, ListItem.clearEntry(colored, 'T', 1));

		ByteArrayOutputStream b = new ByteArrayOutputStream();
		DataOutputStream o = new DataOutputStream(b);
		// An older record, tag 2 then its fields: read must turn it into a Waypoint whose
		// description holds the name and notes as entries plus a dirfrom link, and a further read
		// at the end of the stream returns null.
		o.writeByte(2);
		o.writeUTF("5");
		LatLng.write(LONDON, o);
		o.writeUTF("Inn");
		o.writeUTF("open late");
		o.writeUTF("Ann");
		o.write(new byte[] { 0, 0, 0, 0, 0, 9 });
		DataInputStream legacyIn = in(b);
		Waypoint legacy = (Waypoint) Item.read(legacyIn);
		assertEquals(LONDON, legacy.location);
		assertEquals(6, legacy.type);
		String d = legacy.description;
		assertTrue(d.indexOf("\u001fInn\u001e") > 0 && d.indexOf("\u001fopen late\u001e") > 0);
		assertTrue(d.indexOf("\u001fdirfrom:51.500208,-0.126729\u001f") > 0);
		assertNull(Item.read(legacyIn));
	}

	@Test
	public void markers() throws Exception {
		ListItem context = StyleHolder.getDefaultStyle();
		Waypoint plain = Waypoint.create(LONDON);
		// With no image, a waypoint takes the size of its type's marker.
		assertEquals(ListItem.getTypeWidth((byte) 1), plain.getWidth(context));
		assertEquals(ListItem.getTypeHeight((byte) 1), plain.getHeight(context));

		BufferedImage png = new BufferedImage(3, 2, BufferedImage.TYPE_INT_RGB);
		for (int i = 0; i < 6; i++) {
			png.setRGB(i % 3, i / 3, 0x0000FF);
		}
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ImageIO.write(png, "png", bytes);
		// A 3x2 all-blue PNG is stored under "pin"; the record below names it, so the waypoint
		// takes the image's size.
		StyleHolder.getCompactStyle().storeData("pin", bytes.toByteArray());
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		DataOutputStream o = new DataOutputStream(b);
		LatLng.write(LONDON, o);
		o.writeUTF("1");
		o.write(new byte[] { 0, 0, 0, 0, 9, 0, 3, 'p', 'i', 'n', 1, 2, 3, 4 });
		Waypoint pin = Waypoint.readFields(in(b));
		assertEquals(3, pin.getWidth(context));
		assertEquals(2, pin.getHeight(context));

		final StringBuffer drawn = new StringBuffer();
		ElementFactory saved = ScrollableList.getFactory();
		Image image = Image.createImage(20, 20);
		final Graphics ig = image.getGraphics();
		// The factory records each glyph drawn into this image as character, x and y.
		ScrollableList.setFactory(new ElementFactory() {
			public boolean hasFeature(char c) {
				return true;
			}

			public boolean drawChar(char c, Graphics g, int x, int y, int flags) {
				if (g == ig) { // the running MIDlet paints too
					drawn.append(c).append(x).append(',').append(y);
				}
				return true;
			}
		});
		try {
			pin.paint(ig, context, 10, 10, 2);
			ListItem owner = new ListItem();
			owner.owner = pin;
			pin.paint(ig, owner, 10, 10, 0);
		} finally {
			ScrollableList.setFactory(saved);
		}
		// Across both paint calls only the glyph 3 at 8,8 was recorded, and the image covers x 7
		// to 9 and y 6 to 7, leaving x 10 white.
		assertEquals("38,8", drawn.toString());
		assertEquals(0x0000FF, pixel(image, 7, 6));
		assertEquals(0x0000FF, pixel(image, 9, 7));
		assertEquals(0xFFFFFF, pixel(image, 10, 7));

		MapSymbol symbols = new MapSymbol();
		image = Image.createImage(40, 20);
		Graphics g = image.getGraphics();
		g.setColor(0x123456);
		assertTrue(symbols.drawChar('/', g, 5, 5, 0));
		// drawChar restores the caller's colour.
		assertEquals(0x123456, g.getColor());
		assertTrue(symbols.drawChar('e', g, 15, 5, 0));
		assertTrue(symbols.drawChar('s', g, 21, 1, Graphics.TOP | Graphics.LEFT));
		assertTrue(symbols.drawChar('t', g, 35, 5, 0));
		assertFalse(symbols.hasFeature('x'));
		assertFalse(symbols.drawChar('x', g, 5, 15, 0));
		// The '/' glyph is black at its anchor with 0x9F261A up and to the left; 'e' and 't'
		// colour their anchors, 's' drawn TOP|LEFT from 21,1 reaches 25,5, and 'x' draws nothing.
		assertEquals(0, pixel(image, 5, 5));
		assertEquals(0x9F261A, pixel(image, 3, 3));
		assertEquals(0xFF1E1E, pixel(image, 15, 5));
		assertEquals(0, pixel(image, 18, 5));
		assertEquals(0x02FF1C, pixel(image, 25, 5));
		assertEquals(0xFFC800, pixel(image, 35, 5));
		assertEquals(0xFFFFFF, pixel(image, 5, 15));
	}

	static int pixel(Image image, int x, int y) {
		int[] rgb = new int[1];
		// getRGB returns ARGB, so the alpha byte is masked off before comparing.
		image.getRGB(rgb, 0, 1, x, y, 1, 1);
		return rgb[0] & 0xFFFFFF;
	}
}
