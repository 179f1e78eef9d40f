package unnamed;

// SKELETON: to be written (issue 3)
public final class Engine {
	public int session;
	public String cookie;
	public int extraFree;
	public int extraTotal;
	/** map data: the centre and zoom the canvas shows */
	public LatLng centre;
	public MapState zoom;
	/** the map data engine made over this one */
	public Engine mapData;
	public static NavigationCanvas canvas;

	public Engine(String serverAddress, String platformId, String version, String cookie) {
		this.cookie = cookie;
	}

	public Engine(Engine net, GpsData gps, int maxCacheDataSize, int unused, int maxFlashSize, LatLng centre,
			MapState zoom, int maxRecordStores) {
		this.centre = centre;
		this.zoom = zoom;
		net.mapData = this;
	}

	public static void setActive(Engine engine) {
	}

	public static PendingRequest newRequest(boolean expectsReply, Object lock) {
		return new PendingRequest(10, new byte[0], expectsReply, lock);
	}

	public static void setCanvas(NavigationCanvas c) {
		canvas = c;
	}

	public static void logError(String tag, Throwable t) {
		System.err.println(tag + ": " + t);
	}

	public static void logWarning(String tag, Throwable t) {
		System.err.println(tag + ": " + t);
	}

	public static void flush(Engine engine) {
	}

	public static String formatBytes(long n) {
		return String.valueOf(n);
	}

	public void start() {
	}

	public void pause() {
	}

	public boolean isRunning() {
		return false;
	}

	public void enqueue(Persistable request) {
	}

	public int getSize() {
		return 0;
	}

	public int getCount() {
		return 0;
	}

	/** Saves the centre and zoom for the next start. */
	public void saveViewport() {
	}
}
