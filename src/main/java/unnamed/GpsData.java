package unnamed;

/**
 * The GPS data the main screen shows: the location manager's current fix.
 */
public final class GpsData {
	private final LocationManager manager;

	public GpsData(Engine engine, LocationManager manager) {
		this.manager = manager;
	}

	/** The current fix, null when there is none. */
	public LatLng getFix() {
		return this.manager.getFix();
	}
}
