/*
 * An immutable map tile address made of a kind byte, x and y tile indices, and a ZoomLevel, where
 * each tile covers 64 pixels per side. The constructor wraps x around the world width at that
 * zoom, so x always lands in [0, worldSize/64), while y is stored as given. equals compares all
 * four parts, and the precomputed hash mixes them, so tiles can serve as table keys. write and
 * read use the same five-field binary layout.
 */
package unnamed;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

public final class Tile {

	private final byte kind;
	public final int tileX;
	public final int tileY;
	public final ZoomLevel zoom;
	/**
	 * Computed once as ((x*29 + y)*29 + zoom.index)*4 + kind. For x=2, y=3, index 1, kind 0 that
	 * is ((58+3)*29+1)*4 = 7080.
	 */
	public final int hash;
	
	public final int getPixelY() {
		return this.tileY * 64;
	}
	
	public final int getPixelX() {
		return this.tileX * 64;
	}
	
	public final String toString() {
		return new StringBuffer().append("(").append(this.tileX).append(", ").append(this.tileY).append(", ").append(this.zoom).append(")").toString();
	}
	
	public final int hashCode() {
		return this.hash;
	}
	
	public Tile(byte kind, LatLng latLng, ZoomLevel zoomLevel) {
		this(kind, latLng.toTileX(zoomLevel), latLng.toTileY(zoomLevel), zoomLevel);
	}
	
	public Tile(byte kind, Tile tile) {
		this(kind, tile.tileX, tile.tileY, tile.zoom);
	}
	
	public final void write(DataOutput dataOutput) throws IOException {
		dataOutput.writeByte(this.kind);
		dataOutput.writeInt(this.tileX);
		dataOutput.writeInt(this.tileY);
		dataOutput.writeByte(this.zoom.index);
	}
	
	/**
	 * Only y is checked, because the constructor already wraps x into range.
	 */
	public final boolean isOutOfRange() {
		if (this.tileY >= 0 && this.tileY < this.zoom.worldSize / 64) {
			return false;
		}
		return true;
	}
	
	public final boolean equals(Object object) {
		if (this == object) {
			return true;
		}
		if (object instanceof Tile) {
			Tile t = (Tile)object;
			if (this.tileX == t.tileX && this.tileY == t.tileY && this.zoom == t.zoom && this.kind == t.kind) {
				return true;
			}
		}
		return false;
	}
	
	public static Tile read(DataInput dataInput) throws IOException {
		try{
			// Fields are read in the order write emits them: kind byte, x int, y int, then the
			// zoom index as an unsigned byte. An unknown zoom index is reported as an IOException.
			return new Tile(dataInput.readByte(), dataInput.readInt(), dataInput.readInt(), ZoomLevel.fromIndex(dataInput.readUnsignedByte()));
		} catch(IllegalArgumentException iae) {
			throw new IOException(iae.getMessage());
		}
	}
	
	/**
	 * Returns the covering tile at the parent zoom by halving the indices, or null when the zoom
	 * has no parent.
	 */
	public final Tile parent() {
		ZoomLevel parentZoom = this.zoom.parent();
		if (parentZoom != null) {
			int x = this.tileX;
			int y = this.tileY;
			// Subtracting 1 before dividing makes negative indices round down instead of toward
			// zero: y=-1 becomes -2/2 = -1, and y=-3 becomes -4/2 = -2.
			if (x < 0) {
				x--;
			}
			if (y < 0) {
				y--;
			}
			return new Tile(this.kind, x / 2, y / 2, parentZoom);
		}
		return null;
	}
	
	public Tile(byte kind, int x, int y, ZoomLevel zoomLevel) {
		if (zoomLevel == null) {
			throw new IllegalArgumentException("Zoom cannot be null");
		}
		// The world width at this zoom is worldSize/64 tiles. With 4 tiles, x=-1 becomes 3 and x=5
		// becomes 1.
		while (x < 0) {
			x += zoomLevel.worldSize / 64;
		}
		while (x >= zoomLevel.worldSize / 64) {
			x -= zoomLevel.worldSize / 64;
		}
		this.kind = kind;
		this.tileX = x;
		this.tileY = y;
		this.zoom = zoomLevel;
		this.hash = ((this.tileX * 29 + this.tileY) * 29 + this.zoom.index) * 4 + this.kind;
	}
}
