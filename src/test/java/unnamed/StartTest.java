/*
 * Tests of how the MIDlet starts in the emulator and which map view it opens on. Each test clears
 * the stores, starts the MIDlet with JAD text and waits for the NavigationCanvas to become ready.
 * It then checks the map centre and zoom level. The tests cover a view kept across restarts,
 * fallbacks to the locale for settings that cannot be used, and an error form raised during
 * startup.
 */
package unnamed;

import static org.junit.Assert.*;

import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;

import org.junit.After;
import org.junit.Test;

import com.google.googlenav.GoogleNav;

/** Startup, the default view from the settings, and what a teardown keeps for the next start. */
public class StartTest {

	@After
	public void defaultLocale() {
		// startFresh sets the locale as a system property, so removing it here keeps it from
		// reaching the next test.
		System.getProperties().remove("microedition.locale");
	}

	private static NavigationCanvas startFresh(String jad, String locale) throws Exception {
		// Clearing the stores first means a view saved by an earlier start cannot take the place
		// of the JAD's.
		Emulator.deleteStores();
		if (locale != null) {
			System.setProperty("microedition.locale", locale);
		}
		return shown(Emulator.start(jad));
	}

	private static NavigationCanvas shown(GoogleNav nav) throws Exception {
		NavigationCanvas canvas = (NavigationCanvas) Emulator.waitFor(nav, NavigationCanvas.class);
		// Polls up to 200 times, 25 ms apart, for about 5 s; the assertion below then fails the
		// test instead of letting it hang.
		for (int i = 0; i < 200 && !canvas.isReady(); i++) {
			Thread.sleep(25);
		}
		assertTrue(canvas.isReady());
		return canvas;
	}

	private static void assertView(NavigationCanvas canvas, int lat, int lon, int zoom) {
		assertEquals(new LatLng(lat, lon), canvas.mapData.centre);
		assertEquals(zoom, canvas.mapData.zoom.level.index);
	}

	@Test
	public void showsTheJadViewAndKeepsItUnlessTheUserQuits() throws Exception {
		NavigationCanvas canvas = startFresh("DefaultLatLon: 1000000,-2000000\nDefaultZoom: 7\n", null);
		assertView(canvas, 1000000, -2000000, 7);
		GoogleNav nav = (GoogleNav) org.microemu.MIDletBridge.getCurrentMIDlet();
		nav.pauseApp();
		nav.startApp();
		nav.destroyApp(true);

		// The stores are not cleared here, so the saved view of 1000000, -2000000 at zoom 7 is
		// expected instead of the JAD's 5,6.
		nav = Emulator.start("DefaultLatLon: 5,6\n");
		canvas = shown(nav);
		assertView(canvas, 1000000, -2000000, 7);
		canvas.mapData.centre = new LatLng(3, 4);
		canvas.commandAction(SoftKeys.infoCommand, canvas);

		canvas = shown(Emulator.start("DefaultLatLon: 5,6\n"));
		assertView(canvas, 1000000, -2000000, 7);
		((GoogleNav) org.microemu.MIDletBridge.getCurrentMIDlet()).quit();
	}

	@Test
	public void badSettingsFallBackToTheLocale() throws Exception {
		// Each row holds the JAD text, the locale (null leaves it unset), and the expected
		// latitude, longitude and zoom; the third row keeps its DefaultZoom of 9.
		String[][] cases = { { "DefaultLatLon: abc\nDefaultZoom: x\n", null, "36149777", "-95993398", "3" },
				{ "DefaultLatLon: 1,2,3\n", "en-GB", "51500208", "-126729", "5" },
				{ "DefaultLatLon: 7\nDefaultZoom: 9\n", "fr-CA", "49875832", "-97150726", "9" },
				{ "", "de", "52372026", "9735672", "5" } };
		for (int i = 0; i < cases.length; i++) {
			NavigationCanvas canvas = startFresh(cases[i][0], cases[i][1]);
			assertView(canvas, Integer.parseInt(cases[i][2]), Integer.parseInt(cases[i][3]),
					Integer.parseInt(cases[i][4]));
			((GoogleNav) org.microemu.MIDletBridge.getCurrentMIDlet()).quit();
		}
	}

	@Test
	public void startupErrorIsShownWithItsStage() throws Exception {
		Emulator.deleteStores();
		GoogleNav nav = Emulator.start("DefaultZoom: 99\n");
		Form form = (Form) Emulator.waitFor(nav, Form.class);
		String last = "";
		// Reads the last item's text until it contains "Init Stage"; the size check skips a form
		// that is still empty.
		for (int i = 0; i < 200 && last.indexOf("Init Stage") < 0; i++) {
			Thread.sleep(25);
			if (form.size() > 0) {
				last = ((StringItem) form.get(form.size() - 1)).getText();
			}
		}
		assertEquals("\nInit Stage: 4", last);
		nav.exit();
	}
}
