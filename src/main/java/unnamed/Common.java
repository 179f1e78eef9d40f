package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataInput;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

/**
 * The program's settings and context: the JAD settings, the session and
 * cookie kept in the store, and the one instance that reaches the main screen.
 */
public final class Common {
	/** Size unit of the map symbols, in pixels. */
	public static final int baseSize = 3;
	/** Store name of the saved session and cookie. */
	private static final String SETTINGS = "Settings";

	private static Common instance;
	private static int session;
	private static String cookie;

	private final NavigationCanvas canvas;

	public Common(NavigationCanvas canvas, MIDlet midlet) {
		this.canvas = canvas;
		instance = this;
	}

	public static Common getInstance() {
		return instance;
	}

	/** The JAD or manifest property, null when it is not set. */
	public static String readSetting(MIDlet midlet, String name) {
		return midlet.getAppProperty(name);
	}

	public static boolean readBoolean(MIDlet midlet, String name, boolean defaultValue) {
		String value = readSetting(midlet, name);
		return value == null ? defaultValue : "true".equals(value.trim().toLowerCase());
	}

	public static int readInt(MIDlet midlet, String name, int defaultValue) {
		String value = readSetting(midlet, name);
		if (value != null) {
			try {
				return Integer.parseInt(value.trim());
			} catch (NumberFormatException e) {
				Engine.logWarning("SETTINGS", e);
			}
		}
		return defaultValue;
	}

	/** Reads the session and cookie saved in the store. */
	public static void loadSettings(MIDlet midlet) {
		DataInput in = Util.openStoredData(SETTINGS);
		if (in != null) {
			try {
				session = in.readInt();
				cookie = in.readUTF();
			} catch (IOException e) {
				Engine.logWarning("SETTINGS", e);
			}
		}
	}

	/** The saved cookie, null when there is none. */
	public static String getStoreKey() {
		return cookie;
	}

	/** The saved session. */
	public static int getSession() {
		return session;
	}

	/** The device locale with '_' between language and country, "en" when unset. */
	public static String getLocale() {
		String locale = System.getProperty("microedition.locale");
		if (locale == null || locale.length() == 0) {
			return "en";
		}
		return locale.replace('-', '_');
	}

	/** A location manager reading the address, reporting nothing when GPS is off. */
	public static LocationManager createLocationManager(boolean enabled, Engine engine, String address) {
		return new LocationManager(enabled ? address : null);
	}

	/** Closes the record stores the program opened. */
	public static void clearStore() {
		ListItem.closeStores();
	}

	public static void fillDot(Graphics g, int x, int y, int radius) {
		g.fillArc(x - radius, y - radius, 2 * radius + 1, 2 * radius + 1, 0, 360);
	}

	public final void setSession(int newSession) {
		session = newSession;
		save();
	}

	public final void setCookie(String newCookie) {
		cookie = newCookie;
		save();
	}

	private static void save() {
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(bytes);
			out.writeInt(session);
			out.writeUTF(cookie == null ? "" : cookie);
			StyleHolder.getCompactStyle().storeData(SETTINGS, bytes.toByteArray());
		} catch (IOException e) {
			Engine.logWarning("SETTINGS", e);
		}
	}

	/** Shows the message in the main screen's status line. */
	public final void showMessage(String message) {
		this.canvas.setStatus(message);
	}

	/** Lets the main screen go of its page and timer, saving the viewport when asked to. */
	public final void release() {
		this.canvas.release();
	}
}
