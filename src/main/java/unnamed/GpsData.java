package unnamed;

// SKELETON: to be written (issue 6)
public final class GpsData {
	private final LocationManager manager;

	public GpsData(Engine engine, LocationManager manager) {
		this.manager = manager;
	}

	/** The current fix, null when there is none. */
	public LatLng getFix() {
		return null;
	}
}
