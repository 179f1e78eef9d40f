package unnamed;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

/**
 * A point on the earth in micro-degrees.
 */
public class LatLng {
	/** latitude in micro-degrees */
	public final int lat;
	/** longitude in micro-degrees */
	public final int lon;

	public LatLng(int lat, int lon) {
		this.lat = lat;
		this.lon = lon;
	}

	public static LatLng read(DataInput in) throws IOException {
		int lat = in.readInt();
		return new LatLng(lat, in.readInt());
	}

	public static void write(LatLng point, DataOutput out) throws IOException {
		out.writeInt(point.lat);
		out.writeInt(point.lon);
	}

	/** Pixel column of the point at the zoom, in 64-pixel tiles. */
	public final int toTileX(ZoomLevel zoom) {
		return (int) (((long) this.lon + 180000000L) * zoom.worldSize / 360000000L) / 64;
	}

	/** Pixel row of the point at the zoom (Mercator), in 64-pixel tiles. */
	public final int toTileY(ZoomLevel zoom) {
		double sin = Math.sin(Math.toRadians(this.lat / 1000000.0));
		double y = 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
		return (int) Math.floor(y * zoom.worldSize / 64);
	}

	public String toString() {
		return new StringBuffer().append(degrees(this.lat)).append(',').append(degrees(this.lon)).toString();
	}

	/** Micro-degrees as decimal degrees, six digits after the point. */
	private static String degrees(int micro) {
		StringBuffer sb = new StringBuffer();
		if (micro < 0) {
			sb.append('-');
			micro = -micro;
		}
		String frac = String.valueOf(1000000 + micro % 1000000).substring(1);
		return sb.append(micro / 1000000).append('.').append(frac).toString();
	}

	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (!(o instanceof LatLng)) {
			return false;
		}
		LatLng other = (LatLng) o;
		return this.lat == other.lat && this.lon == other.lon;
	}

	public int hashCode() {
		return 29 * this.lat + this.lon;
	}
}
