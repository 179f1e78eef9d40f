package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;

import com.google.googlenav.GoogleNav;

public class StartTest {
	@Test
	public void startsAndShowsMainScreen() throws Exception {
		GoogleNav nav = Emulator.start("DefaultLatLon: 1000000,2000000\nDefaultZoom: 7\n");
		NavigationCanvas canvas = (NavigationCanvas) Emulator.waitFor(nav, NavigationCanvas.class);
		for (int i = 0; i < 100 && !canvas.isReady(); i++) Thread.sleep(20);
		assertTrue(canvas.isReady());
		assertEquals(new LatLng(1000000, 2000000), canvas.mapData.centre);
		nav.destroyApp(true);
		GoogleNav nav2 = Emulator.start("DefaultZoom: 7\n");
		System.out.println("second " + nav2 + " " + (nav2 != nav) + " " + java.util.Arrays.toString(javax.microedition.rms.RecordStore.listRecordStores()) + " " + Common.getStoreKey() + " " + ((NavigationCanvas) Emulator.waitFor(nav2, NavigationCanvas.class)).mapData.centre);
	}
}
