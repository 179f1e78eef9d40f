package unnamed;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.StreamConnection;

/**
 * Reads the NMEA sentences of a GPS receiver at a socket:// or btspp://
 * address and reports each valid $GPRMC fix to its listener. Void, invalid
 * and malformed sentences are skipped. Without an address (GPS off) it
 * reports nothing.
 */
public final class LocationManager implements Runnable {
	/** Longest line kept; NMEA sentences are at most 82 characters. */
	private static final int MAX_LINE = 120;

	/** the receiver's address, null when GPS is off */
	private final String address;
	private SelectionListener listener;
	private Thread thread;
	private StreamConnection connection;
	private InputStream input;
	private volatile boolean stopped;
	/** the last valid fix, null before the first */
	private volatile LatLng fix;

	public LocationManager(String address) {
		this.address = address;
	}

	/** Sets the listener of the fixes; the first one starts reading the receiver. */
	public synchronized void setListener(SelectionListener listener) {
		this.listener = listener;
		if (this.address != null && this.thread == null && !this.stopped) {
			this.thread = new Thread(this);
			this.thread.start();
		}
	}

	/** The last valid fix, null when there is none. */
	public LatLng getFix() {
		return this.fix;
	}

	/** Closes the connection and ends the reading thread. */
	public synchronized void stop() {
		this.stopped = true;
		close();
	}

	public void run() {
		try {
			read();
		} catch (IOException e) {
			if (!this.stopped) {
				Engine.logWarning("GPS", e);
			}
		} catch (RuntimeException e) {
			// an address that is not a stream connection, or a failing listener
			Engine.logError("GPS", e);
		}
		close();
	}

	/** Connects to the receiver and reports its fixes until the stream ends or stop. */
	private void read() throws IOException {
		StreamConnection opened = (StreamConnection) Connector.open(this.address, Connector.READ);
		InputStream in;
		synchronized (this) {
			this.connection = opened;
			if (this.stopped) {
				close();
				return;
			}
			in = opened.openInputStream();
			this.input = in;
		}
		StringBuffer line = new StringBuffer();
		for (int c = in.read(); c != -1 && !this.stopped; c = in.read()) {
			if (c == '\n' || c == '\r') {
				LatLng point = line.length() == 0 ? null : parse(line.toString());
				line.setLength(0);
				SelectionListener target = this.listener;
				if (point != null && target != null && !this.stopped) {
					this.fix = point;
					target.onSelect(point, this);
				}
			} else if (line.length() < MAX_LINE) {
				line.append((char) c);
			} else {
				line.setLength(0);
			}
		}
	}

	private synchronized void close() {
		try {
			if (this.input != null) {
				this.input.close();
			}
			if (this.connection != null) {
				this.connection.close();
			}
		} catch (IOException e) {
			// already closed
		}
		this.input = null;
		this.connection = null;
	}

	/**
	 * The fix of a valid $GPRMC sentence, null for any other line: another
	 * sentence, a void fix, a wrong checksum or missing or malformed fields.
	 */
	private static LatLng parse(String line) {
		if (!line.startsWith("$GPRMC,")) {
			return null;
		}
		int star = line.indexOf('*');
		if (star != -1) {
			if (line.length() != star + 3) {
				return null;
			}
			int sum = 0;
			for (int i = 1; i < star; i++) {
				sum ^= line.charAt(i);
			}
			int high = Character.digit(line.charAt(star + 1), 16);
			int low = Character.digit(line.charAt(star + 2), 16);
			if (high == -1 || low == -1 || high * 16 + low != sum) {
				return null;
			}
			line = line.substring(0, star);
		}
		String[] fields = Util.split(line, ',');
		if (fields.length < 7 || !"A".equals(fields[2])) {
			return null;
		}
		int lat = toMicroDegrees(fields[3], 2, fields[4], "N", "S", 90);
		int lon = toMicroDegrees(fields[5], 3, fields[6], "E", "W", 180);
		if (lat == Integer.MIN_VALUE || lon == Integer.MIN_VALUE) {
			return null;
		}
		return new LatLng(lat, lon);
	}

	/**
	 * Degrees and minutes (the degrees in the first digits) and a hemisphere
	 * as signed micro-degrees, Integer.MIN_VALUE when malformed or out of range.
	 */
	private static int toMicroDegrees(String value, int digits, String hemisphere, String positive,
			String negative, int max) {
		int sign = positive.equals(hemisphere) ? 1 : negative.equals(hemisphere) ? -1 : 0;
		int point = digits + 2;
		if (sign == 0 || value.length() < point || value.length() > point && value.charAt(point) != '.') {
			return Integer.MIN_VALUE;
		}
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			if ((c < '0' || c > '9') && i != point) {
				return Integer.MIN_VALUE;
			}
		}
		int degrees = Integer.parseInt(value.substring(0, digits));
		int minutes = Util.parseDecimal(value.substring(digits));
		if (minutes >= 60000000 || degrees * 1000000 + minutes / 60 > max * 1000000) {
			return Integer.MIN_VALUE;
		}
		return sign * (degrees * 1000000 + (minutes + 30) / 60);
	}
}
