package unnamed;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Waypoint extends Item {
	/** coordinate of the point */
	public final LatLng location;

	/**
	 * Returns true if (user has) specified name for this POI.
	 */
	public final boolean hasLabel() {
		return label != null && label.length() > 0;
	}

	/** label of the point, taken from the description's 'K' entry when none is given */
	public String label;
	/** title entries of the point */
	public String title;
	/** description of POI, may have multiple fields. */
	public String description;
	/** actual type of POI */
	public byte type;
    
    private String imageName;
    private int iconX;
    private int iconY;
    private int iconOffsetX;
    private int iconOffsetY;
    /** POI can have one of the options */
    private Hashtable options;

	public final void writeFields(DataOutput out) throws IOException {
		LatLng.write(location, out);
		out.writeUTF(label);
		out.writeUTF(title);
		out.writeUTF(description);
		out.writeByte(type);
		if (type >= 8) {
			out.writeUTF(imageName);
			out.writeByte(iconX);
			out.writeByte(iconY);
			out.writeByte(iconOffsetX);
			out.writeByte(iconOffsetY);
		}
	}

    /**
     * Checks if POI has attribute specified
     */
    public final boolean hasOption(short option) {
        return options != null && options.containsKey(new Short(option));
    }

	public final int getHeight(ListItem renderer) {
		if (type < 8) {
			return ListItem.getTypeHeight(type);
		}
		final Image image = renderer.getImage(imageName);
		return image != null ? image.getHeight() : 0;
	}

    public final int getWidth(ListItem renderer) {
        if (type >= 8) {
            final Image image = renderer.getImage(imageName);
            return image != null ? image.getWidth() : 0;
        }
        return ListItem.getTypeWidth(type);
    }

    /**
     * Adds attribute to POI object.
     */
    public final void addOption(short option) {
        if (options == null) {
            options = new Hashtable();
        }
        options.put(new Short(option), "");
    }

	public final String toString() {
		return location.toString() + ":" + title + " / " + description;
	}

	/**
	 * Friendly description for POI, without description fields.
	 */
	public final String describeWithLocation() {
		return getName() + "@" + location.toString();
	}

	public final void setName(String newName) {
		title = ListItem.setEntry(title, 'T', 0, newName);
		description = ListItem.addEntry(description, 'H', 0, "hotkey:" + newName);
		String newDescriptionEntry = "" + '\u0001' + String.valueOf('S') + " " + newName;
		description = ListItem.addEntry(description, 'T', 0, newDescriptionEntry);
	}

	/** Updates POI type in item. */
	public final void setType(byte newType) {
		if (newType == 6) {
			if (type != newType) {
				description = ListItem.addEntry(description, 'H', 1, ListItem.controlCode(28));
				title = ListItem.setEntryColor(title, 'T', 0xDD9C00);
				description = ListItem.clearEntry(description, 'T', 0xDD9C00);
			}
		}
		type = newType;
	}

	/* direct POI creation */
	private Waypoint(final LatLng location, final String label, final String title, final String description,
			final byte type) {
		this.location = location;
		this.title = title;
		this.description = description;
		this.type = type;
		final String actualLabel = label.equals("") ? ListItem.getEntry(description, 'K', 0) : label;
		this.label = actualLabel == null ? "" : actualLabel;
	}

	/**
	 * Returns the 'T' entry of the title, or the item's name when there is none.
	 */
	public final String getName() {
		String name = ListItem.getEntry(title, 'T', 0);
        if (name == null) {
            return this.name;
        }
        return name;
	}

	/* direct POI creation */
	public Waypoint(final LatLng location, final String title, final String description, final byte type) {
		this(location, "", title, description, type);
	}

	private static String blankString() {
		return "";
	}

	/** Creates POI that has number only. */
	public static Waypoint create(final LatLng location) {
		return new Waypoint(location, Waypoint.blankString(), buildHeader(location, null, null), Waypoint.TARGETTYPE_ANYPOINT);
	}

    public static final byte TARGETTYPE_ANYPOINT = 1;

	/** Type whose number is not drawn for its owner or without a label. */
	public static final byte VEHICLETYPE_CURRENTPOSX = 9;

	public static Waypoint readLegacy(final DataInput in) throws IOException {
		final String firstEntryContents = in.readUTF();
		final LatLng latlng = LatLng.read(in);
		final String name = in.readUTF();
		final String info = in.readUTF();
		final String owner = in.readUTF();
		in.readByte();
		in.readUTF();
		//useless data here
		in.readUTF();
		final String title = "" + firstEntryContents + '\u001e';
		final String description = "" + ListItem.controlCode(2) + '\u001d'
				+ "" + '\u001f' + 13
				+ '\u001e' + "" + '\u001f' + firstEntryContents
				+ '\u001e' + "" + '\u001f' + 12
				+ '\u001e' + "" + '\u001f' + name
				+ '\u001e' + "" + '\u001f' + info
				+ '\u001e' + "" + '\u001f' + "" + owner + '\u001f' + ListItem.controlCode(10) + " " + owner
				+ '\u001e' + "" + '\u001f' + "dirto:" + latlng.toString() + '\u001f' + ListItem.controlCode(25)
				+ '\u001e' + "" + '\u001f' + "dirfrom:" + latlng.toString() + '\u001f' + ListItem.controlCode(24)
				+ '\u001e' + "" + '\u001f' + "hotkey:" + firstEntryContents + '\u001f' + ListItem.controlCode(118)
				+ '\u001e' + '\u001d';
		Waypoint result = new Waypoint(latlng, title, description, Waypoint.TARGETTYPE_ANYPOINT);
		result.setType((byte)6);
		return result;
	}

	/** Builds the description entries of a point that has no name yet.
	 * Adds {@code dirto}, {@code dirfrom} and {@code hotkey} entries. */
	private static String buildHeader(final LatLng location, final String title, final String description) {
		return "" + ListItem.controlCode(2) + '\u001d'
				+ "" + '\u001f' + 13
				+ '\u001e' + "" + '\u001f' + ""
				+ '\u001e' + "" + '\u001f' + 12
				+ '\u001e' + "" + "" + ""
				+ '\u001f' + "dirto:" + location.toString() + '\u001f' + ListItem.controlCode(25)
				+ '\u001e' + "" + '\u001f' + "dirfrom:" + location.toString() + '\u001f' + ListItem.controlCode(24)
				+ '\u001e' + "" + '\u001f' + "hotkey:" + '\u001f' + ListItem.controlCode(28)
				+ '\u001e' + '\u001d';
	}
	
	public final void paint(Graphics g, ListItem listItem, int x, int y, int number) { // character
		Image image = listItem.getImage(imageName);
		if (image != null) {
			g.drawImage(image, x - iconOffsetX, y - iconOffsetY, Graphics.TOP | Graphics.LEFT);
			if (type != Waypoint.VEHICLETYPE_CURRENTPOSX || listItem.getOwner() != this && number != -2) {
				ListItem.getGlyphs().drawChar((char)('1' + number), g, x - iconOffsetX + iconX, y - iconOffsetY + iconY, Graphics.TOP | Graphics.LEFT);
			}
		}
	}
	
	public final boolean isSelectable() {
		return true;
	}

	public static Waypoint readFields(final DataInput in) throws IOException {
		final LatLng latlng = LatLng.read(in);
		final String label = in.readUTF();
		final String title = in.readUTF();
		final String description = in.readUTF();
		final int type = in.readByte();
		final Waypoint result = new Waypoint(latlng, label, title, description, (byte)type);
		if (result.type >= 8) {
			result.imageName = in.readUTF();
			result.iconX = in.readByte();
			result.iconY = in.readByte();
			result.iconOffsetX = in.readByte();
			result.iconOffsetY = in.readByte();
		}
		return result;
	}
	
}
