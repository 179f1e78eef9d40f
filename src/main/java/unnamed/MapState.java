package unnamed;

/**
 * The view's zoom that the map data keeps ({@link #of}), and the listener of
 * the location manager ({@link #MapState(Engine)}) that makes each fix the map
 * centre the main screen shows.
 */
public final class MapState implements SelectionListener {
	/** the zoom of the view, null for the location listener */
	public final ZoomLevel level;
	/** the engine whose map data follows the fixes, null for a zoom */
	private final Engine engine;
	/** the track the fixes belong to */
	private int trackId;

	private MapState(ZoomLevel level) {
		this.level = level;
		this.engine = null;
	}

	/** The location listener moving the centre of the engine's map data. */
	public MapState(Engine engine) {
		this.level = null;
		this.engine = engine;
	}

	/** The view's zoom at the level index. */
	public static MapState of(int zoom) {
		return new MapState(ZoomLevel.fromIndex(zoom));
	}

	/** Makes the fix the map centre and repaints the main screen. */
	public void onSelect(LatLng point, LocationManager gpsHint) {
		Engine mapData = this.engine.mapData;
		if (mapData != null) {
			mapData.centre = point;
		}
		NavigationCanvas canvas = Engine.canvas;
		if (canvas != null) {
			canvas.repaint();
		}
	}

	/** Keeps the track the following fixes belong to. */
	public void setIndex(int trackId) {
		this.trackId = trackId;
	}
}
