/*
 * Drives Engine against a local MapServer: queued requests are held until start and then travel in
 * one exchange, cookies and sessions carry over, persistent requests survive a failed exchange,
 * and an OutOfMemoryError frees memory. Other tests start the whole MIDlet through Emulator with a
 * JAD that points at the server, and check the version and message alerts it shows over the
 * NavigationCanvas. Each test makes its server through serve, which stores it in the server field
 * so that tearDown can stop it. Files the server hands out go in the folder created once per
 * class.
 */
package unnamed;

import static org.junit.Assert.*;

import java.awt.image.BufferedImage;
import java.io.DataInput;
import java.io.DataOutput;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Vector;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.MIDletBridge;

import com.google.googlenav.GoogleNav;

import stubs.MapServer;

/** The request engine against the map server stand-in, on 127.0.0.1. */
public class EngineTest {
	/**
	 * Created once per class and shared by every test; a file written here, such as "blob" or the
	 * cobranding image, is what the server returns for that name.
	 */
	private static Path folder;
	private MapServer server;

	@BeforeClass
	public static void setUpClass() throws Exception {
		// The MIDlet is started once, and its painted main screen is waited for before any test
		// runs.
		shown(Emulator.start(""));
		folder = Files.createTempDirectory("served");
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/**
	 * Port 0 lets the server pick a free port, read back through server.port(); latest is the
	 * version it reports as newest, and requiredBy, when not null, is the time by which that
	 * version is needed.
	 */
	private MapServer serve(int port, String latest, Long requiredBy) throws Exception {
		return server = new MapServer(port, folder, latest, "notes", "http://127.0.0.1/new", requiredBy);
	}

	private static Engine engine(int port, String cookie) {
		// A null cookie makes the server open a new session, as the first test's check for session
		// 1 shows.
		return new Engine("http://127.0.0.1:" + port + "/", "test", "1.0.0", cookie);
	}

	private static PendingRequest pending(boolean persistent) {
		// Type id 10 with an empty body; persistent decides whether the request outlives a failed
		// exchange.
		return new PendingRequest(10, new byte[0], persistent);
	}

	private static void waitUntil(BooleanSupplier done) throws InterruptedException {
		// Polls every 25 ms for at most 200 rounds, about five seconds, then checks once more so
		// that a timeout fails the test.
		for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
			Thread.sleep(25);
		}
		assertTrue(done.getAsBoolean());
	}

	@Test
	public void queuedRequestsGoInOneExchangeAndAnswersReachRead() throws Exception {
		serve(0, "1.0.0", null);
		Files.write(folder.resolve("blob"), new byte[] { 1, 2, 3 });
		Object[] got = new Object[4];
		Engine net = engine(server.port(), null);
		// A KeyedBlob hands its key and the returned bytes to its callback; slots 0 and 1 hold the
		// found blob, 2 and 3 the missing one.
		net.enqueue(new KeyedBlob("blob", (key, bytes) -> { got[0] = key; got[1] = bytes; }));
		net.enqueue(new KeyedBlob("missing", (key, bytes) -> { got[2] = key; got[3] = bytes; }));
		PendingRequest last = pending(false);
		net.enqueue(last);
		// The pause gives an unstarted engine time to send, so a count of zero shows that requests
		// are held until start.
		Thread.sleep(200);
		assertEquals("held until started", 0, server.exchanges.get());
		net.start();
		waitUntil(() -> last.received);
		assertEquals(1, server.exchanges.get());
		assertArrayEquals(new byte[] { 1, 2, 3 }, (byte[]) got[1]);
		assertEquals("missing", got[2]);
		assertNull("answered -1", got[3]);
		assertEquals(1, net.session);
		assertTrue(net.cookie.length() > 0);

		// A second engine given the first cookie must keep it and resume session 1 rather than
		// open session 2.
		Engine again = engine(server.port(), net.cookie);
		PendingRequest next = pending(false);
		again.enqueue(next);
		again.start();
		waitUntil(() -> next.received);
		assertEquals(net.cookie, again.cookie);
		assertEquals(1, again.session);
		assertEquals(Integer.valueOf(1), server.sessionOf(net.cookie));
	}

	@Test
	public void newRequestWakesTheLockWhenSentAndReceived() throws Exception {
		serve(0, "1.0.0", null);
		Engine net = engine(server.port(), null);
		net.start();
		Engine.setActive(net);
		Object lock = new Object();
		// The lock is held before the request is made, so a notify from the engine thread cannot
		// arrive before wait begins and be lost.
		synchronized (lock) {
			PendingRequest request = Engine.newRequest(true, lock);
			lock.wait(5000);
			assertTrue(request.sent);
			// Both sending and receiving notify the lock; if both happened before the first wait
			// returned, the second wait is skipped.
			if (!request.received) {
				lock.wait(5000);
			}
			assertTrue(request.received);
		}
		Engine.setActive(null);
	}

	@Test
	public void persistentRequestIsKeptAfterAFailedExchange() throws Exception {
		// Binding port 0 and closing the socket gives a port with nothing listening, so the first
		// flush cannot connect.
		ServerSocket free = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
		int port = free.getLocalPort();
		free.close();
		Engine net = engine(port, null);
		PendingRequest kept = pending(true);
		PendingRequest dropped = pending(false);
		net.enqueue(kept);
		net.enqueue(dropped);
		// This flush fails: the persistent request is kept and the other is dropped, so after the
		// server starts on that port the second flush delivers only the kept one, and the server
		// counts one request.
		Engine.flush(net);
		serve(port, "1.0.0", null);
		Engine.flush(net);
		assertTrue(kept.received);
		assertFalse(dropped.received);
		assertEquals(1, server.requests.get());
	}

	@Test
	public void versionCheckShowsOverTheMainScreenAndImagesAreFetched() throws Exception {
		// the latest version: nothing shown; the image is stored for the next start's splash
		String name = "c" + System.currentTimeMillis() + ".png";
		// The time-stamped name keeps an image stored by an earlier run from satisfying the wait
		// below.
		ImageIO.write(new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB), "png", folder.resolve(name).toFile());
		serve(0, "1.0.0", null);
		GoogleNav nav = start("CobrandingImage: " + name + "\n");
		waitUntil(() -> WebImage.loadImage(name) != null);
		assertSame(shown(nav), Display.getDisplay(nav).getCurrent());
		// Clearing the stored image keeps later starts from finding it.
		StyleHolder.getCompactStyle().storeData(name, null);
		try {
			// The name is 31 characters long, one over the limit.
			new WebImage("0123456789012345678901234567890", (Engine) null);
			fail("name over 30 characters");
		} catch (IllegalArgumentException e) {
		}
		nav.quit();
		server.stop();
		// The cookie and session the quit MIDlet left in the store; session 1 shows that one
		// session was opened.
		String cookie = Common.getStoreKey();
		assertEquals(1, Common.getSession());

		// an upgrade offered: Cancel goes back to the main screen; the saved cookie is sent
		serve(0, "1.2.0", null);
		nav = start("");
		press(Emulator.waitFor(nav, Alert.class), Command.CANCEL);
		shown(nav);
		assertEquals(Integer.valueOf(1), server.sessionOf(cookie));
		nav.quit();
		server.stop();

		// needed by a date that has passed: dismissing ends the MIDlet
		serve(0, "2.0", 1000L);
		// A requiredBy of 1000 is long past, so the alert's OK ends the MIDlet and the emulator's
		// current MIDlet changes.
		GoogleNav expired = start("");
		press(Emulator.waitFor(expired, Alert.class), Command.OK);
		waitUntil(() -> MIDletBridge.getCurrentMIDlet() != expired);
	}

	@Test
	public void serverMessageShowsOverTheMainScreenAndMayEndTheMIDlet() throws Exception {
		// The last argument says whether dismissing the message ends the MIDlet: false here, true
		// for the second server.
		serve(0, "1.0.0", null).message("Notice", "Down tonight", false);
		GoogleNav nav = start("");
		Alert alert = (Alert) Emulator.waitFor(nav, Alert.class);
		assertEquals("Notice", alert.getTitle());
		assertEquals("Down tonight", alert.getString());
		press(alert, Command.CANCEL);
		shown(nav);
		assertSame(nav, MIDletBridge.getCurrentMIDlet());
		nav.quit();
		server.stop();

		serve(0, "1.0.0", null).message("Closed", "Service ended", true);
		GoogleNav ended = start("");
		press(Emulator.waitFor(ended, Alert.class), Command.OK);
		waitUntil(() -> MIDletBridge.getCurrentMIDlet() != ended);
	}

	/** Waits until the main screen is shown and painted. */
	private static NavigationCanvas shown(GoogleNav nav) throws InterruptedException {
		NavigationCanvas canvas = (NavigationCanvas) Emulator.waitFor(nav, NavigationCanvas.class);
		waitUntil(canvas::isReady);
		return canvas;
	}

	private GoogleNav start(String jad) throws Exception {
		// PlatformID and ServerAddress point the MIDlet at this test's server, and the caller's
		// lines follow them.
		return Emulator.start("PlatformID: test\nServerAddress: http://127.0.0.1:" + server.port() + "/\n" + jad);
	}

	/** Gives the screen's listener its command of the type. */
	private static void press(Displayable screen, int type) throws Exception {
		// The screen's commands and listener are read through reflection with setAccessible; only
		// the first command of the type is fired, as a key press would.
		Method commands = Displayable.class.getDeclaredMethod("getCommands");
		Method listener = Displayable.class.getDeclaredMethod("getCommandListener");
		commands.setAccessible(true);
		listener.setAccessible(true);
		for (Object c : (Vector) commands.invoke(screen)) {
			if (((Command) c).getCommandType() == type) {
				((CommandListener) listener.invoke(screen)).commandAction((Command) c, screen);
				return;
			}
		}
		fail("no command of type " + type);
	}

	@Test
	public void aboutFiguresAreComputed() throws Exception {
		serve(0, "1.0.0", null);
		Engine net = engine(server.port(), null);
		PendingRequest last = pending(false);
		net.enqueue(pending(false));
		net.enqueue(last);
		net.start();
		waitUntil(() -> last.received);
		// getSize must equal the bytes the server counted for the exchange, and getCount the two
		// requests sent.
		assertEquals(server.bytes.get(), net.getSize());
		assertEquals(2, net.getCount());
		assertEquals("512B", Engine.formatBytes(512));
		// 12*1024+100 = 12388 bytes prints as 12K because the part below a whole kilobyte is
		// dropped; 3 MB plus 5 bytes likewise gives 3M.
		assertEquals("12K", Engine.formatBytes(12 * 1024 + 100));
		assertEquals("3M", Engine.formatBytes(3 * 1024 * 1024 + 5));

		// The stored Viewport is saved here and put back in finally, so the test leaves the record
		// store as it found it.
		byte[] saved = StyleHolder.getCompactStyle().readStored("Viewport");
		try {
			StyleHolder.getCompactStyle().storeData("Viewport", null);
			// With no stored viewport, the new map engine registers itself as net.mapData and
			// starts with all 5000 extra bytes free.
			Engine map = new Engine(net, null, 5000, -1, -1, new LatLng(1, 2), MapState.of(3), 31);
			assertSame(map, net.mapData);
			assertEquals(5000, map.extraTotal);
			assertEquals(5000, map.extraFree);
			map.saveViewport();
			// Saving the viewport takes 12 of those bytes.
			assertEquals("the viewport it holds", 5000 - 12, map.extraFree);
			// A second engine given other coordinates and zoom reads the saved viewport instead,
			// and gets back centre (1,2) and zoom 3.
			Engine restored = new Engine(net, null, 5000, -1, -1, new LatLng(5, 6), MapState.of(9), 31);
			assertEquals(new LatLng(1, 2), restored.centre);
			assertEquals(3, restored.zoom.level.index);
		} finally {
			StyleHolder.getCompactStyle().storeData("Viewport", saved);
		}
	}

	@Test
	public void outOfMemoryInAnExchangeReleasesMemory() throws Exception {
		serve(0, "1.0.0", null);
		// A WebImage holding a 1x1 image; once the exchange fails with OutOfMemoryError, its image
		// must have been released to null.
		WebImage holder = new WebImage("/none.png", "a");
		holder.image = Image.createImage(1, 1);
		Engine net = engine(server.port(), null);
		net.enqueue(new Persistable() {
			public void write(DataOutput out) {
				throw new OutOfMemoryError();
			}

			public boolean read(DataInput in) {
				return true;
			}

			public boolean isPersistent() {
				return false;
			}

			public int getTypeId() {
				return 10;
			}
		});
		Engine.flush(net);
		assertNull(holder.image);
	}
}
