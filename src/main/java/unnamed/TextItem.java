/*
 * A named text note, read from and written to data streams as two UTF strings, name then text, and
 * never selectable.
 */
package unnamed;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

/** A saved text note. */
public final class TextItem extends Item {
	/** text of the note */
	public String text;

	public TextItem(String name, String text) {
		this.name = name;
		this.text = text;
	}

	/**
	 * Reads the name before the text, matching the order writeText writes them.
	 */
	public static TextItem read(DataInput in) throws IOException {
		String name = in.readUTF();
		return new TextItem(name, in.readUTF());
	}

	public final void writeText(DataOutput out) throws IOException {
		out.writeUTF(this.name);
		out.writeUTF(this.text);
	}

	public final boolean isSelectable() {
		return false;
	}
}
