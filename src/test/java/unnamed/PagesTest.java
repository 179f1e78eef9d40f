package unnamed;

import static org.junit.Assert.*;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextBox;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.google.googlenav.GoogleNav;

/** The pages the main screen opens, and the list they are built on. */
public class PagesTest {
	private static GoogleNav nav;
	private static NavigationCanvas canvas;

	@BeforeClass
	public static void start() throws Exception {
		nav = Emulator.start("DefaultLatLon: 1000000,2000000\n");
		canvas = (NavigationCanvas) Emulator.waitFor(nav, NavigationCanvas.class);
	}

	@AfterClass
	public static void stop() {
		nav.exit();
	}

	private static void key(int code, int times) {
		for (int i = 0; i < times; i++) {
			canvas.keyPressed(code);
		}
	}

	private static void waitForStatus(String status) throws InterruptedException {
		for (int i = 0; i < 200 && !status.equals(canvas.status); i++) {
			Thread.sleep(25);
		}
		assertEquals(status, canvas.status);
	}

	@Test
	public void searchKeepsHistoryAndGivesTheQuery() throws Exception {
		MruList history = MruList.getInstance("search");
		while (history.size() > 0) {
			history.remove(history.toArray()[0]);
		}
		canvas.commandAction(SoftKeys.startCommand, canvas);
		SearchScreen search = (SearchScreen) canvas.page;
		key(ListItem.keyDown, 1);
		key(ListItem.KEY_FIRE, 1);
		TextBox box = (TextBox) Emulator.waitFor(nav, TextBox.class);
		box.setString(" Pizza ");
		search.commandAction(SoftKeys.optionsCommand, box);
		Emulator.waitFor(nav, NavigationCanvas.class);
		waitForStatus(" Pizza ");
		assertNull(canvas.page);
		assertArrayEquals(new String[] { "pizza" }, history.toArray());

		// OK, hotkey, the title label (skipped), then the history row
		canvas.commandAction(SoftKeys.startCommand, canvas);
		search = (SearchScreen) canvas.page;
		key(ListItem.keyDown, 3);
		key(ListItem.KEY_FIRE, 1);
		box = (TextBox) Emulator.waitFor(nav, TextBox.class);
		assertEquals("pizza", box.getString());
		box.setString("");
		search.commandAction(SoftKeys.optionsCommand, box);
		assertEquals(0, history.size());

		assertEquals(3, search.handleKeyAction('x', 0));
		key(ListItem.keyDown, 1);
		key(ListItem.KEY_FIRE, 1);
		waitForStatus("hotkey:");

		canvas.commandAction(SoftKeys.startCommand, canvas);
		key(ListItem.KEY_CANCEL, 1);
		assertNull(canvas.page);
	}

	@Test
	public void historyOrderRepeatsLimitAndStore() {
		MruList history = MruList.getInstance("rules");
		for (int i = 0; i < 25; i++) {
			history.add("q" + i);
		}
		history.add("Q20 ");
		assertFalse(history.add("  "));
		String[] items = history.toArray();
		assertEquals(20, items.length);
		assertEquals("q20", items[0]);
		assertEquals("q24", items[1]);
		assertEquals("q5", items[19]);
		history.remove("q24");
		history.reset();
		items = history.toArray();
		assertEquals(19, items.length);
		assertEquals("q22", items[2]);
	}

	@Test
	public void entryListGivesTheActivatedEntry() throws Exception {
		key(ListItem.KEY_FIRE, 1);
		assertTrue(canvas.page instanceof ItemListScreen);
		key(ListItem.KEY_BACK, 1);
		assertNull(canvas.page);
		key(ListItem.KEY_FIRE, 1);
		key(ListItem.keyDown, 1);
		canvas.commandAction(SoftKeys.nextCommand, canvas);
		waitForStatus(ListItem.controlCode(25));
		assertNull(canvas.page);
	}

	@Test
	public void aboutRefreshesItsFigures() throws Exception {
		canvas.commandAction(SoftKeys.leftCommand, canvas);
		Page about = canvas.page;
		assertTrue(about instanceof MemoryStatsScreen);
		about.paint(Image.createImage(176, 208).getGraphics());
		assertFalse(about.isRefreshDue(true));
		canvas.commandAction(SoftKeys.closeCommand, canvas);
		assertNull(canvas.page);
	}

	@Test
	public void listSelectsScrollsAndTypesAhead() {
		ScrollableList list = ScrollableList.fromString("F\u001f3\u001e\u001flabel");
		for (int i = 0; i < 12; i++) {
			list.addItem(ListItem.createButton("\u0001" + (i % 10) + " row " + i, Fonts.getRegularFont()));
		}
		list.setSize(100, 60);
		assertFalse(list.handleKey('x', 0));
		int presses = 0;
		for (int last = 0; list.selected < 12 && presses < 40; presses++) {
			assertTrue(list.handleKey(ListItem.keyDown, 6));
			assertTrue(list.selected >= last);
			last = list.selected;
		}
		assertEquals(12, list.selected);
		assertTrue(list.handleKey(ListItem.keyDown, 6));
		assertTrue(list.handleKey(ListItem.keyUp, 1));
		assertEquals(11, list.selected);
		list.typeAhead = true;
		final ListItem[] fired = new ListItem[1];
		list.listener = new ItemListener() {
			public void onItemChanged(ListItem item) {
				fired[0] = item;
			}
		};
		assertTrue(list.handleKey('3', 0));
		assertEquals(list.getItem(4), fired[0]);
		list.removeAt(0);
		assertSame(fired[0], list.getSelected());
		list.removeAt(list.selected);
		assertNull(list.getSelected());
	}

	@Test
	public void rowsWrapAndDrawGlyphs() {
		ListItem row = ListItem.createItem("one two three four five six", Fonts.getRegularFont());
		row.setAvailableWidth(40);
		ListItem line = ListItem.createItem("one", Fonts.getRegularFont());
		line.setAvailableWidth(40);
		assertTrue(row.height >= 3 * line.height - 6);
		assertTrue(row.width <= 40);

		ScrollableList.setFactory(new MapSymbol());
		Image image = Image.createImage(40, 20);
		ListItem glyph = ListItem.createItem("\u0001e", Fonts.getRegularFont());
		glyph.setAvailableWidth(40);
		glyph.paint(image.getGraphics(), false, 0, 0, 40);
		int[] pixels = new int[40 * 20];
		image.getRGB(pixels, 0, 40, 0, 0, 40, 20);
		boolean red = false;
		for (int i = 0; i < pixels.length; i++) {
			red |= (pixels[i] & 0xFFFFFF) == 0xFF1E1E;
		}
		assertTrue(red);
	}

	@Test
	public void fromStringReadsRecords() {
		ScrollableList list = ScrollableList.fromString("C\u001f255\u001eR\u001e\u001fx\u001fright\u001eN\u001eI\u001e"
				+ "F\u001fbad\u001eplain\u001eF\u001f9\u001f7\u001f5\u001elast");
		assertEquals(255, list.backgroundColor);
		assertEquals(3, list.getCount());
		assertEquals('r', list.getItem(0).alignment);
		assertTrue(list.getItem(0).isSelectable());
		assertEquals("plain", list.getItem(1).text);
		assertEquals('l', list.getItem(1).alignment);
		assertFalse(list.getItem(1).isSelectable());
		assertEquals(7, list.getItem(2).optionFlags);
		assertEquals(5, list.getItem(2).extraFlags);
	}
}
