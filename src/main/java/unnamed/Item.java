/*
 * Serializes list entries as a one-byte type tag followed by the subclass's own fields, and
 * rebuilds them from that format. read dispatches on the tag: 1 gives a TextItem, 2 a Waypoint in
 * the older layout, and 3 a name string followed by Waypoint fields; any other tag returns null.
 * write emits only tags 1 and 3, so a record read under tag 2 is saved back as tag 3, and other
 * subclasses write nothing.
 */
package unnamed;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

public abstract class Item {
	public String name = "";

	static {
		new String(new char[] {});
	}

	public static Item read(DataInput dataInput) throws IOException {
		byte b = dataInput.readByte();
		switch (b) {
		case 1: {
			return TextItem.read(dataInput);
		}
		case 2: {
			return Waypoint.readLegacy(dataInput);
		}
		case 3: {
			String name = dataInput.readUTF();
			Waypoint w = Waypoint.readFields(dataInput);
			w.setName(name);
			return w;
		}
		}
		return null;
	}

	public final void write(DataOutput dataOutput) throws IOException {
		if (this instanceof TextItem) {
			dataOutput.writeByte(1);
			((TextItem) this).writeText(dataOutput);
		} else if (this instanceof Waypoint) {
			dataOutput.writeByte(3);
			dataOutput.writeUTF(this.getName());
			((Waypoint) this).writeFields(dataOutput);
		}
	}

	public abstract boolean isSelectable();

	public String getName() {
		return this.name;
	}

	/**
	 * Returns one of two localized strings, chosen by isSelectable.
	 */
	public final String describe() {
		if (!this.isSelectable()) {
			return ListItem.getString(118);
		}
		return ListItem.getString(28);
	}

	public void setName(String name) {
		this.name = name;
	}
}
