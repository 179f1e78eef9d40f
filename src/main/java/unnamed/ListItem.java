package unnamed;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * A row of a {@link ScrollableList}. The same class serves as the style and
 * render context the lists and markers are made with, as the record store
 * the program saves its data in, and as the figures of that store.
 */
public final class ListItem {
	/** Key codes of MicroEmulator's default device. */
	public static final int KEY_FIRE = -5;
	public static final int KEY_CANCEL = -7;
	public static final int KEY_BACK = -8;
	public static final int KEY_POUND = '#';
	public static final int KEY_STAR = '*';
	public static final int keyUp = -1;
	public static final int keyDown = -2;

	/** Separates the entries of an encoded list. */
	private static final char ENTRY = '\u001e';
	/** Separates the fields of an entry; the first field is the key. */
	private static final char FIELD = '\u001f';
	/** Starts a glyph: the next char is drawn by the glyph factory. */
	private static final char GLYPH = '\u0001';
	/** Pixels an indented row is moved right. */
	private static final int INDENT = 10;
	/** Pixels above a row that follows a separator. */
	private static final int SEPARATOR_GAP = 5;
	private static final int SELECTED_COLOR = 0xC1D7EB;

	/** Record stores opened by this program, by name. */
	static final Hashtable stores = new Hashtable();

	/** Shown text of the row. */
	public String text = "";
	/** 'l', 'c', 'r' or 'i' (indented). */
	public char alignment = 'l';
	/** Space above the row. */
	public int gapBefore;
	/** Position of the row in the list's content. */
	public int top;
	public int height;
	public int width;
	/** False until the row is measured for a width. */
	public boolean laidOut;
	public int optionFlags;
	public int extraFlags;
	/** Encoded entries of the item the row stands for. */
	public String encodedItems;
	/** Item drawn as the context's own marker. */
	public Item owner;

	/** Record store figures, see {@link #getMemoryStats()}. */
	public int freeBase;
	public int totalBase;
	public int usedCount;
	public int freeCount;

	private Font font = Fonts.getRegularFont();
	private boolean selectable;
	private String[] lines = new String[0];

	/** The render context. */
	public ListItem() {
	}

	/** The record store. */
	public ListItem(boolean b1, boolean b2, boolean b3) {
	}

	/** The full-size style. */
	public ListItem(boolean b1, boolean b2, boolean b3, boolean b4, boolean b5, boolean b6, boolean b7) {
	}

	public final void setText(String text) {
		this.text = text;
		this.laidOut = false;
	}

	public final void setFont(Font font) {
		this.font = font;
		this.laidOut = false;
	}

	/** Style 1 puts a separator line above the row. */
	public final void setStyle(int style) {
		this.gapBefore = style == 1 ? SEPARATOR_GAP : 0;
	}

	public final boolean isSelectable() {
		return this.selectable;
	}

	/** True when the row lies within the range, or covers it all. */
	public final boolean isVisibleIn(int from, int to) {
		int bottom = this.top + this.height;
		return (this.top >= from && bottom <= to) || (this.top <= from && bottom >= to);
	}

	/** The indent of the row. */
	public final int getSpare() {
		return this.alignment == 'i' ? INDENT : 0;
	}

	/** Wraps the text to the width and measures the row. */
	public final void setAvailableWidth(int available) {
		available -= 2;
		Vector out = new Vector();
		String[] words = Util.split(this.text, ' ');
		String line = null;
		for (int i = 0; i < words.length; i++) {
			String candidate = line == null ? words[i] : line + ' ' + words[i];
			if (line != null && measure(candidate) > available) {
				out.addElement(line);
				candidate = words[i];
			}
			while (candidate.length() > 1 && measure(candidate) > available) {
				int n = candidate.length() - 1;
				while (n > 1 && measure(candidate.substring(0, n)) > available) {
					n--;
				}
				out.addElement(candidate.substring(0, n));
				candidate = candidate.substring(n);
			}
			line = candidate;
		}
		out.addElement(line);
		this.lines = new String[out.size()];
		out.copyInto(this.lines);
		this.width = 0;
		for (int i = 0; i < this.lines.length; i++) {
			this.width = Math.max(this.width, measure(this.lines[i]) + 2);
		}
		this.height = this.lines.length * this.font.getHeight() + 2;
		this.laidOut = true;
	}

	/** Width of a line, a glyph counting as a square of the font's height. */
	private int measure(String s) {
		int w = 0;
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (c == GLYPH && i + 1 < s.length()) {
				w += this.font.getHeight();
				i++;
			} else {
				w += this.font.charWidth(c);
			}
		}
		return w;
	}

	public final void paint(Graphics g, boolean selected, int x, int y, int rowWidth) {
		if (this.gapBefore > 0) {
			g.setColor(0x808080);
			g.drawLine(x, y - (this.gapBefore + 1) / 2, x + rowWidth, y - (this.gapBefore + 1) / 2);
		}
		if (selected) {
			g.setColor(SELECTED_COLOR);
			g.fillRect(x, y, rowWidth, this.height);
		}
		g.setFont(this.font);
		for (int l = 0; l < this.lines.length; l++) {
			int cx = x + 1;
			int cy = y + 1 + l * this.font.getHeight();
			String line = this.lines[l];
			for (int i = 0; i < line.length(); i++) {
				char c = line.charAt(i);
				g.setColor(0);
				if (c == GLYPH && i + 1 < line.length()) {
					int h = this.font.getHeight();
					ScrollableList.getFactory().drawChar(line.charAt(++i), g, cx + h / 2, cy + h / 2, 0);
					cx += h;
				} else {
					g.drawChar(c, cx, cy, Graphics.TOP | Graphics.LEFT);
					cx += this.font.charWidth(c);
				}
			}
		}
	}

	/** A label. */
	public static ListItem createItem(String text, Font font) {
		ListItem item = new ListItem();
		item.text = text;
		item.font = font;
		return item;
	}

	/** A selectable row. */
	public static ListItem createButton(String text, Font font) {
		ListItem item = createItem(text, font);
		item.selectable = true;
		return item;
	}

	/**
	 * A row for an entry of an encoded list: the last field is shown, and the
	 * row is selectable when the field before it carries an action.
	 */
	public static ListItem create(String line, Font font) {
		String[] fields = Util.split(line, FIELD);
		ListItem item = createItem(fields[fields.length - 1], font);
		item.selectable = fields.length > 2 && fields[fields.length - 2].length() > 0;
		return item;
	}

	public final ScrollableList createList(boolean bordered) {
		ScrollableList list = new ScrollableList(Integer.MAX_VALUE, Integer.MAX_VALUE);
		list.setBordered(bordered);
		return list;
	}

	/** An image over the pixels. */
	public final Renderer createImage(int[] pixels, int width, int height, boolean alpha) {
		return new WebImage(Image.createRGBImage(pixels, width, height, alpha), '\0');
	}

	/** The image saved in the store under the name, or null. */
	public final Image getImage(String name) {
		return name == null ? null : WebImage.loadImage(name);
	}

	public final Item getOwner() {
		return this.owner;
	}

	/** Saves the bytes under the name; null deletes them. */
	public final void storeData(String name, byte[] bytes) {
		try {
			RecordStore store = (RecordStore) stores.remove(name);
			if (bytes == null) {
				if (store != null) {
					store.closeRecordStore();
				}
				RecordStore.deleteRecordStore(name);
				return;
			}
			if (store == null) {
				store = RecordStore.openRecordStore(name, true);
			}
			stores.put(name, store);
			if (store.getNumRecords() == 0) {
				store.addRecord(bytes, 0, bytes.length);
			} else {
				store.setRecord(1, bytes, 0, bytes.length);
			}
		} catch (RecordStoreException e) {
			Engine.logWarning("STORE", e);
		}
	}

	/** The bytes saved under the name, or null. */
	public final byte[] readStored(String name) {
		try {
			RecordStore store = (RecordStore) stores.get(name);
			if (store == null) {
				store = RecordStore.openRecordStore(name, false);
				stores.put(name, store);
			}
			return store.getNumRecords() == 0 ? null : store.getRecord(1);
		} catch (RecordStoreException e) {
			return null;
		}
	}

	/** Closes the record stores this program opened. */
	static void closeStores() {
		for (Enumeration e = stores.elements(); e.hasMoreElements();) {
			try {
				((RecordStore) e.nextElement()).closeRecordStore();
			} catch (RecordStoreException ex) {
				Engine.logWarning("STORE", ex);
			}
		}
		stores.clear();
	}

	/**
	 * Figures of the MIDlet's record stores: bytes free and in all, bytes
	 * used and free.
	 */
	public static ListItem getMemoryStats() {
		ListItem stats = new ListItem();
		String[] names = RecordStore.listRecordStores();
		int used = 0;
		int free = Integer.MAX_VALUE;
		for (int i = 0; names != null && i < names.length; i++) {
			try {
				RecordStore store = RecordStore.openRecordStore(names[i], false);
				used += store.getSize();
				free = Math.min(free, store.getSizeAvailable());
				store.closeRecordStore();
			} catch (RecordStoreException e) {
				Engine.logWarning("STORE", e);
			}
		}
		stats.freeBase = free == Integer.MAX_VALUE ? 0 : free;
		stats.totalBase = used + stats.freeBase;
		stats.usedCount = used;
		stats.freeCount = stats.freeBase;
		return stats;
	}

	/** The text of a string id; the texts are not shipped, so this names the id. */
	public static String getString(int id) {
		return "#" + id;
	}

	/** The control text of an id, named like {@link #getString}. */
	public static String controlCode(int id) {
		return "^" + id;
	}

	/**
	 * Adds the history to the list: the hint when it is empty, else the title
	 * and one selectable row per entry, newest first.
	 */
	public static void populate(ScrollableList menu, MruList history, String hint, String title) {
		String[] entries = history.toArray();
		if (entries.length == 0) {
			menu.addItem(createItem(hint, Fonts.getRegularFont()));
			return;
		}
		menu.markSeparatorNext();
		menu.addItem(createItem(title, Fonts.getBoldFont()));
		for (int i = 0; i < entries.length; i++) {
			menu.addItemAligned(createButton(entries[i], Fonts.getRegularFont()), 'i');
		}
	}

	/** Width of the built-in marker of a type. */
	public static int getTypeWidth(byte type) {
		return MapSymbol.size;
	}

	/** Height of the built-in marker of a type. */
	public static int getTypeHeight(byte type) {
		return MapSymbol.size;
	}

	/** The glyphs labels are drawn with. */
	public static ElementFactory getGlyphs() {
		return ScrollableList.getFactory();
	}

	public static void drawImage(Graphics g, Image image, int x, int y) {
		g.drawImage(image, x, y, Graphics.TOP | Graphics.LEFT);
	}

	/** An image from the program's resources. */
	public static Image createImage(String name) throws IOException {
		return Image.createImage(name);
	}

	/**
	 * Field number field (0 the first after the key) of the first entry with
	 * the key, or null when there is none.
	 */
	public static String getEntry(String entries, char key, int field) {
		int i = findEntry(entries, key);
		if (i < 0) {
			return null;
		}
		String[] fields = Util.split(Util.split(entries, ENTRY)[i], FIELD);
		return field + 1 < fields.length ? fields[field + 1] : null;
	}

	/**
	 * Sets field number field of the first entry with the key, adding the
	 * entry at the end when there is none.
	 */
	public static String setEntry(String entries, char key, int field, String value) {
		return putField(entries, key, field, value, false);
	}

	/**
	 * Sets field number field of the first entry with the key, adding the
	 * entry at the start when there is none.
	 */
	public static String addEntry(String entries, char key, int field, String value) {
		return putField(entries, key, field, value, true);
	}

	/**
	 * Colours the first entry with the key: a colour entry just before it,
	 * replacing the colour entry already there.
	 */
	public static String setEntryColor(String entries, char key, int color) {
		int i = findEntry(entries, key);
		if (i < 0) {
			return entries;
		}
		String[] all = Util.split(entries, ENTRY);
		String colorEntry = "C" + FIELD + color;
		if (i > 0 && isEntry(all[i - 1], 'C')) {
			all[i - 1] = colorEntry;
			return join(all, ENTRY);
		}
		String[] longer = new String[all.length + 1];
		System.arraycopy(all, 0, longer, 0, i);
		longer[i] = colorEntry;
		System.arraycopy(all, i, longer, i + 1, all.length - i);
		return join(longer, ENTRY);
	}

	/**
	 * Undoes {@link #setEntryColor}: removes the colour entry of the colour
	 * just before the first entry with the key; the entry itself stays.
	 */
	public static String clearEntry(String entries, char key, int color) {
		int i = findEntry(entries, key);
		if (i < 1) {
			return entries;
		}
		String[] all = Util.split(entries, ENTRY);
		if (!all[i - 1].equals("C" + FIELD + color)) {
			return entries;
		}
		String[] shorter = new String[all.length - 1];
		System.arraycopy(all, 0, shorter, 0, i - 1);
		System.arraycopy(all, i, shorter, i - 1, all.length - i);
		return join(shorter, ENTRY);
	}

	/** Sets a field of the first entry with the key, or adds the entry first or last. */
	private static String putField(String entries, char key, int field, String value, boolean first) {
		int i = findEntry(entries, key);
		String[] fields = i < 0 ? new String[] { String.valueOf(key) } : Util.split(Util.split(entries, ENTRY)[i], FIELD);
		if (fields.length < field + 2) {
			String[] longer = new String[field + 2];
			System.arraycopy(fields, 0, longer, 0, fields.length);
			for (int f = fields.length; f < longer.length; f++) {
				longer[f] = "";
			}
			fields = longer;
		}
		fields[field + 1] = value;
		String entry = join(fields, FIELD);
		if (entries == null || entries.length() == 0) {
			return entry;
		}
		if (i < 0) {
			return first ? entry + ENTRY + entries : entries + ENTRY + entry;
		}
		String[] all = Util.split(entries, ENTRY);
		all[i] = entry;
		return join(all, ENTRY);
	}

	/** Index of the first entry with the key, -1 when there is none. */
	private static int findEntry(String entries, char key) {
		if (entries == null) {
			return -1;
		}
		String[] all = Util.split(entries, ENTRY);
		for (int i = 0; i < all.length; i++) {
			if (isEntry(all[i], key)) {
				return i;
			}
		}
		return -1;
	}

	/** True when the entry's first field is the key. */
	private static boolean isEntry(String entry, char key) {
		return entry.length() > 0 && entry.charAt(0) == key && (entry.length() == 1 || entry.charAt(1) == FIELD);
	}

	private static String join(String[] parts, char separator) {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < parts.length; i++) {
			if (i > 0) {
				sb.append(separator);
			}
			sb.append(parts[i]);
		}
		return sb.toString();
	}
}
