/*
 * Feeds NMEA sentences from a GpsReceiver on a loopback socket, first to the running MIDlet and
 * then to a LocationManager directly. The first test checks that a fix recentres the
 * NavigationCanvas map, and that the viewport saved by destroyApp comes back on the next start.
 * The second checks which RMC sentences become fixes, and that stop closes the connection and ends
 * delivery.
 */
package unnamed;

import static org.junit.Assert.*;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Vector;

import org.junit.Test;

import com.google.googlenav.GoogleNav;

import stubs.GpsReceiver;

public class GpsTest {
	/** the first fix of stubs/track.nmea: 51 28.6120 N, 0 00.3000 W */
	private static final LatLng TRACK_START = new LatLng(51476867, -5000);

	@Test
	public void fixBecomesMainScreenCentre() throws Exception {
		GpsReceiver receiver = new GpsReceiver(0, Files.readAllLines(Paths.get("stubs/track.nmea")), 20).start();
		GoogleNav nav = Emulator.start("GpsEnabled: true\nLocationProviderAddress: socket://127.0.0.1:"
				+ receiver.getPort() + "\n");
		NavigationCanvas canvas = (NavigationCanvas) Emulator.waitFor(nav, NavigationCanvas.class);
		// Polls every 5 ms, for about five seconds at most, until the map centre equals the first
		// fix and the GPS holds a fix.
		for (int i = 0; i < 1000 && !(TRACK_START.equals(canvas.mapData.centre) && canvas.gps.getFix() != null); i++) {
			Thread.sleep(5);
		}
		assertEquals(TRACK_START, canvas.mapData.centre);
		assertNotNull(canvas.gps.getFix());
		nav.destroyApp(true);
		receiver.stop();
		// the viewport saved at teardown is the last fix's
		LatLng last = canvas.gps.getFix();
		nav = Emulator.start("");
		canvas = (NavigationCanvas) Emulator.waitFor(nav, NavigationCanvas.class);
		assertEquals(last, canvas.mapData.centre);
		nav.destroyApp(true);
		// Clearing Viewport keeps this saved centre from carrying into other tests.
		StyleHolder.getCompactStyle().storeData("Viewport", null);
	}

	@Test
	public void reportsValidFixesOnlyUntilStopped() throws Exception {
		GpsReceiver receiver = new GpsReceiver(0, Arrays.asList(
				"$GPRMC,120000,A,3351.5000,S,07030.0000,W,000.0,000.0,010124,,*12",
				"$GPRMC,120001,V,3351.5000,S,07030.0000,W,000.0,000.0,010124,,*04", // void
				"$GPRMC,120002,A,3351.5000,S,07030.0000,W,000.0,000.0,010124,,*12", // checksum is 10
				"$GPRMC,120003,A,3351.5000,S*76", // no longitude
				"$GPRMC,123519,A,4807.038,N,01131.000,E,022.4,084.4,230394,003.1,W"), 10).start();
		final Vector fixes = new Vector();
		SelectionListener listener = new SelectionListener() {
			public void onSelect(LatLng point, LocationManager gpsHint) {
				fixes.addElement(point);
			}

			public void setIndex(int trackId) {
			}
		};
		LocationManager manager = new LocationManager("socket://127.0.0.1:" + receiver.getPort());
		manager.setListener(listener);
		// A manager with a null address must deliver nothing to the shared listener, or the
		// four-fix check below would fail.
		new LocationManager(null).setListener(listener); // GPS off
		// Only the first and last sentences pass, so four fixes alternating between them show that
		// the receiver replays its lines.
		for (int i = 0; i < 500 && fixes.size() < 4; i++) {
			Thread.sleep(10);
		}
		// 3351.5000 S is 33 degrees 51.5 minutes, 33.858333 degrees south, and 07030.0000 W is
		// 70.5 degrees west, both kept in millionths of a degree; the last sentence gives 48 +
		// 7.038/60 and 11 + 31/60.
		LatLng southWest = new LatLng(-33858333, -70500000);
		LatLng northEast = new LatLng(48117300, 11516667);
		assertEquals(Arrays.asList(southWest, northEast, southWest, northEast), fixes.subList(0, 4));

		manager.stop();
		// stop must close the socket, which shows as the client count falling to 0; afterwards the
		// last fix stays readable and no further fixes arrive.
		for (int i = 0; i < 200 && receiver.getClientCount() > 0; i++) {
			Thread.sleep(10);
		}
		assertEquals(0, receiver.getClientCount());
		int count = fixes.size();
		assertEquals(fixes.lastElement(), manager.getFix());
		Thread.sleep(100);
		assertEquals(count, fixes.size());
		receiver.stop();
	}
}
