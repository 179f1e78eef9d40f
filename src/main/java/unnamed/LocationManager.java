package unnamed;

// SKELETON: to be written (issue 6)
public final class LocationManager {
	public LocationManager(String address) {
	}

	public void setListener(SelectionListener listener) {
	}

	public void stop() {
	}
}
