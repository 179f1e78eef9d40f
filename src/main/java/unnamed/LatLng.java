package unnamed;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

/**
 * A point on the earth in micro-degrees.
 */
public class LatLng {
	/** natural logarithm of 2 */
	private static final double LN2 = 0.6931471805599453;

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

	/** Column of the 64-pixel tile under the point at the zoom. */
	public final int toTileX(ZoomLevel zoom) {
		long tiles = zoom.worldSize / 64;
		long scaled = ((long) this.lon + 180000000L) * tiles;
		long x = scaled / 360000000L;
		if (scaled < 0 && x * 360000000L != scaled) {
			x--;
		}
		return (int) x;
	}

	/** Row of the 64-pixel tile under the point at the zoom (Mercator). */
	public final int toTileY(ZoomLevel zoom) {
		int tiles = zoom.worldSize / 64;
		double sin = Math.sin(Math.toRadians(this.lat / 1000000.0));
		if (sin >= 1) {
			return -1;
		}
		if (sin <= -1) {
			return tiles;
		}
		double y = 0.5 - log((1 + sin) / (1 - sin)) / (4 * Math.PI);
		return (int) Math.floor(y * tiles);
	}

	/** Natural logarithm of a positive number (CLDC has no Math.log). */
	private static double log(double x) {
		int exponent = 0;
		while (x > 1.5) {
			x /= 2;
			exponent++;
		}
		while (x < 0.75) {
			x *= 2;
			exponent--;
		}
		// ln x = 2 atanh((x - 1) / (x + 1)), the series converging fast for x near 1
		double t = (x - 1) / (x + 1);
		double t2 = t * t;
		double term = t;
		double sum = 0;
		for (int k = 1; k < 40; k += 2) {
			sum += term / k;
			term *= t2;
		}
		return 2 * sum + exponent * LN2;
	}

	public String toString() {
		return new StringBuffer().append(degrees(this.lat)).append(',').append(degrees(this.lon)).toString();
	}

	/** Micro-degrees as decimal degrees, six digits after the point. */
	private static String degrees(int micro) {
		StringBuffer sb = new StringBuffer();
		long value = micro;
		if (value < 0) {
			sb.append('-');
			value = -value;
		}
		String frac = String.valueOf(1000000 + value % 1000000).substring(1);
		return sb.append(value / 1000000).append('.').append(frac).toString();
	}

	/** Equal to a point of the same class at the same place (subclasses add their own fields). */
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (o == null || o.getClass() != this.getClass()) {
			return false;
		}
		LatLng other = (LatLng) o;
		return this.lat == other.lat && this.lon == other.lon;
	}

	public int hashCode() {
		return 29 * this.lat + this.lon;
	}
}
