/*
 * Reads delta-encoded track points from a stream and keeps each one's speed and an angle derived
 * from its azimuth. readAll reads a point count and a starting latitude and longitude, then for
 * each point adds short deltas to the running position and passes a short azimuth and a byte speed
 * to the constructor. The constructor converts the azimuth to rawAngle, and getAzimuth turns it
 * back. Equality and hashing combine the base class result with speed and rawAngle.
 */
package unnamed;

import java.io.DataInput;
import java.io.IOException;

/**
 * Track point with speed and direction.
 */
public final class PolarPoint extends LatLng {
	/** Speed; negative when unknown, -2 for a stop */
	public final int speed;
	/** angle stored from the azimuth */
    private final int rawAngle;

    public final int hashCode() {
		return 29 * (29 * super.hashCode() + speed) + rawAngle;
	}


    public final int getAzimuth() {
        // Reverses the constructor's conversion: azimuth 90 is stored as (450-90)%360=0 and
        // returns as 450%360=90, while 360 is stored as 90 and comes back as 0.
        final int azi = 450 - rawAngle;
		return (azi % 360);
	}
	
    /** Returns true when a stop  */
    public final boolean isStop() {
        return speed == -2;
    }
	
	/** Checks if a point has speed data attached.
	 * @see #speed */
	public final boolean hasSpeed() {
		return speed >= 0;
	}
	
	public final boolean equals(final Object other) {
		if (this == other) 
			return true; 
		if (other == null || this.getClass() != other.getClass()) 
		    return false;
		
		if (!super.equals(other)) {
			return false;
		}
		final PolarPoint point = (PolarPoint)other;
		return this.rawAngle == point.rawAngle && this.speed == point.speed;

	}

	
	public static PolarPoint[] readAll(final DataInput in) throws IOException {
		PolarPoint[] points = new PolarPoint[in.readUnsignedShort()];
		int savedLat = in.readInt();
		int savedLon = in.readInt();		
		for (int p=0; p < points.length; p++) {
			// Each delta is relative to the previous point, so the points must be read in stream
			// order.
			savedLat += in.readShort();
			savedLon += in.readShort();
			final PolarPoint point = new PolarPoint(
					savedLat,
					savedLon,
					in.readShort(),
					in.readByte());
			points[p] = point;
		}
		return points;
	}

	private PolarPoint(int lat, int lon, int azi, int speed) {
		super(lat, lon);
		if (speed > 127) {
			throw new IllegalArgumentException("Speed wrong: " + speed);
		}
		// The accepted range includes both 0 and 360.
		if (azi < 0 || azi > 360) {
			throw new IllegalArgumentException("Azi wrong: " + azi);
		}
		this.speed = speed;
		rawAngle = (450 - azi) % 360;
	}
}
