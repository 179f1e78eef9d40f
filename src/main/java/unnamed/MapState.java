package unnamed;

// SKELETON: to be written (issue 6)
public final class MapState implements SelectionListener {
	public final ZoomLevel level;
	private final Engine engine;

	private MapState(ZoomLevel level) {
		this.level = level;
		this.engine = null;
	}

	public MapState(Engine engine) {
		this.level = null;
		this.engine = engine;
	}

	public static MapState of(int zoom) {
		return new MapState(ZoomLevel.fromIndex(zoom));
	}

	public void onSelect(LatLng point, LocationManager gpsHint) {
	}

	public void setIndex(int trackId) {
	}
}
