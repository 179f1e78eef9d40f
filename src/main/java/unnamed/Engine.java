package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInput;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Timer;
import java.util.Vector;

/**
 * The request engine: requests queued with {@link #enqueue} go to the server
 * together in one HTTP exchange, and each answer goes to its request's
 * <code>read</code>. The server's cookie and session are kept in
 * {@link #cookie} and {@link #session}.
 * <p>
 * Made over a network engine, the same class holds the map data the main
 * screen shows: the centre and zoom, kept for the next start by
 * {@link #saveViewport()}.
 */
public final class Engine {
	/** Type id of the requests made by {@link #newRequest}. */
	private static final int PENDING_TYPE = 10;
	/** Time requests wait for others to go in the same exchange, in ms. */
	private static final long FLUSH_DELAY = 100;
	/** Store name of the saved centre and zoom. */
	private static final String VIEWPORT = "Viewport";

	/** Engine the requests of {@link #newRequest} go to, null for none. */
	private static Engine active;
	/** The main screen. */
	public static NavigationCanvas canvas;

	/** Session the server gave, 0 for none. */
	public int session;
	/** Cookie the server gave, null or empty for none. */
	public String cookie;
	/**
	 * Map data: bytes of {@link #extraTotal} its data does not take (the
	 * saved centre and zoom it holds); 0 for the network engine.
	 */
	public int extraFree;
	/**
	 * Map data: bytes it may keep in memory (MaxCacheDataSize); 0 for the
	 * network engine.
	 */
	public int extraTotal;
	/** Map data: the centre the canvas shows. */
	public LatLng centre;
	/** Map data: the zoom the canvas shows. */
	public MapState zoom;
	/** The map data engine made over this one. */
	public Engine mapData;

	private final String serverAddress;
	/** Sent as the user agent of the exchanges, null for none. */
	private final String agent;
	/** Requests waiting for the next exchange, in order. */
	private final Vector queue = new Vector();
	private Timer timer;
	/** The flush scheduled and not yet started, null for none. */
	private DelayedTask task;
	private boolean running;
	/** Bytes sent and received in the exchanges that got an answer. */
	private int size;
	/** Requests that went out in the exchanges that got an answer. */
	private int count;

	/** The network engine, talking to the server at the address. */
	public Engine(String serverAddress, String platformId, String version, String cookie) {
		this.serverAddress = serverAddress;
		this.agent = platformId == null ? null
				: new StringBuffer().append(platformId).append('/').append(version).toString();
		this.cookie = cookie;
		this.session = Common.getSession();
	}

	/**
	 * The map data over the network engine: the centre and zoom given, or the
	 * ones saved by {@link #saveViewport()} when there are some.
	 */
	public Engine(Engine net, GpsData gps, int maxCacheDataSize, int unused, int maxFlashSize, LatLng centre,
			MapState zoom, int maxRecordStores) {
		this.serverAddress = null;
		this.agent = null;
		this.centre = centre;
		this.zoom = zoom;
		this.extraTotal = maxCacheDataSize;
		this.extraFree = maxCacheDataSize;
		byte[] saved = StyleHolder.getCompactStyle().readStored(VIEWPORT);
		if (saved != null) {
			try {
				DataInput in = new DataInputStream(new ByteArrayInputStream(saved));
				LatLng savedCentre = LatLng.read(in);
				this.zoom = MapState.of(in.readInt());
				this.centre = savedCentre;
				this.extraFree = maxCacheDataSize - saved.length;
			} catch (IOException e) {
				logWarning("VIEWPORT", e);
			} catch (IllegalArgumentException e) {
				logWarning("VIEWPORT", e);
			}
		}
		net.mapData = this;
	}

	/** Sets the engine the requests of {@link #newRequest} go to. */
	public static void setActive(Engine engine) {
		active = engine;
	}

	/**
	 * A request with no payload queued on the active engine: its
	 * <code>sent</code> and <code>received</code> turn true as it goes out
	 * and its answer comes back, and each wakes the lock.
	 */
	public static PendingRequest newRequest(boolean expectsReply, Object lock) {
		PendingRequest request = new PendingRequest(PENDING_TYPE, new byte[0], expectsReply, lock);
		Engine engine = active;
		if (engine != null) {
			engine.enqueue(request);
		}
		return request;
	}

	public static void setCanvas(NavigationCanvas c) {
		canvas = c;
	}

	/** Reports the error on the console. */
	public static void logError(String tag, Throwable t) {
		System.err.println(new StringBuffer().append(tag).append(": ").append(t).toString());
		t.printStackTrace();
	}

	/** Reports the warning on the console. */
	public static void logWarning(String tag, Throwable t) {
		System.err.println(new StringBuffer().append(tag).append(": ").append(t).toString());
	}

	/**
	 * Sends the waiting requests to the server in one exchange and hands each
	 * its answer. When the exchange fails, the requests that are persistent
	 * wait for the next one and the others are dropped; running out of memory
	 * there makes the holders of memory let it go.
	 */
	public static void flush(Engine engine) {
		Vector batch;
		synchronized (engine) {
			engine.task = null;
			if (engine.queue.isEmpty()) {
				return;
			}
			batch = new Vector(engine.queue.size());
			Util.copyTail(engine.queue, 0, batch);
			engine.queue.removeAllElements();
		}
		byte[][] answers;
		try {
			answers = engine.exchange(batch);
		} catch (IOException e) {
			logError("EXCHANGE", e);
			engine.keepPersistent(batch);
			return;
		} catch (RuntimeException e) {
			logError("EXCHANGE", e);
			engine.keepPersistent(batch);
			return;
		} catch (OutOfMemoryError e) {
			Util.notifyLowMemory();
			logError("EXCHANGE", e);
			engine.keepPersistent(batch);
			return;
		}
		for (int i = 0; i < batch.size(); i++) {
			Persistable request = (Persistable) batch.elementAt(i);
			try {
				request.read(new DataInputStream(new ByteArrayInputStream(answers[i])));
			} catch (IOException e) {
				logError("READ", e);
			} catch (RuntimeException e) {
				logError("READ", e);
			} catch (OutOfMemoryError e) {
				Util.notifyLowMemory();
				logError("READ", e);
			}
		}
	}

	/**
	 * One HTTP POST of the requests; returns their answers in order, or
	 * throws when the server gave none. A request that cannot be written is
	 * dropped from the batch.
	 */
	private byte[][] exchange(Vector batch) throws IOException {
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(body);
		out.writeUTF(this.cookie == null ? "" : this.cookie);
		ByteArrayOutputStream payload = new ByteArrayOutputStream();
		for (int i = 0; i < batch.size(); i++) {
			Persistable request = (Persistable) batch.elementAt(i);
			payload.reset();
			try {
				request.write(new DataOutputStream(payload));
			} catch (IOException e) {
				logError("WRITE", e);
				batch.removeElementAt(i--);
				continue;
			} catch (RuntimeException e) {
				logError("WRITE", e);
				batch.removeElementAt(i--);
				continue;
			}
			out.writeByte(request.getTypeId());
			out.writeInt(payload.size());
			out.write(payload.toByteArray());
		}
		byte[] sent = body.toByteArray();
		byte[] received;
		WebImage connection = new WebImage(this.serverAddress, true, null);
		try {
			connection.setHeader("Content-Type", "application/octet-stream");
			if (this.agent != null) {
				connection.setHeader("User-Agent", this.agent);
			}
			DataOutputStream os = connection.openOutput();
			os.write(sent);
			os.close();
			int code = connection.getResponseCode();
			if (code != 200) {
				throw new IOException(new StringBuffer().append("HTTP ").append(code).toString());
			}
			InputStream is = connection.openInput();
			received = Util.readAll(is);
			is.close();
		} finally {
			connection.close();
		}
		DataInputStream in = new DataInputStream(new ByteArrayInputStream(received));
		String newCookie = in.readUTF();
		int newSession = in.readInt();
		byte[][] answers = new byte[batch.size()][];
		for (int i = 0; i < answers.length; i++) {
			int typeId = in.readUnsignedByte();
			if (typeId != (((Persistable) batch.elementAt(i)).getTypeId() & 0xFF)) {
				throw new IOException(new StringBuffer().append("answer of type ").append(typeId).toString());
			}
			answers[i] = new byte[in.readInt()];
			in.readFully(answers[i]);
		}
		if (newCookie.length() > 0) {
			this.cookie = newCookie;
		}
		this.session = newSession;
		synchronized (this) {
			this.size += sent.length + received.length;
			this.count += answers.length;
		}
		return answers;
	}

	/** Puts the persistent requests back in front of the queue. */
	private synchronized void keepPersistent(Vector batch) {
		int kept = 0;
		for (int i = 0; i < batch.size(); i++) {
			Persistable request = (Persistable) batch.elementAt(i);
			if (request.isPersistent()) {
				this.queue.insertElementAt(request, kept);
				kept++;
			}
		}
	}

	/** Formats a byte count in whole bytes, kilobytes or megabytes: "512B", "12K", "3M". */
	public static String formatBytes(long n) {
		StringBuffer sb = new StringBuffer();
		if (n < 1024 && n > -1024) {
			return sb.append(n).append('B').toString();
		}
		if (n < 1024 * 1024 && n > -1024 * 1024) {
			return sb.append(n / 1024).append('K').toString();
		}
		return sb.append(n / (1024 * 1024)).append('M').toString();
	}

	/** Lets the requests go to the server, the waiting ones at once. */
	public synchronized void start() {
		this.running = true;
		schedule();
	}

	/** Holds the requests back until {@link #start()}. */
	public synchronized void pause() {
		this.running = false;
		if (this.timer != null) {
			this.timer.cancel();
			this.timer = null;
		}
		this.task = null;
	}

	public synchronized boolean isRunning() {
		return this.running;
	}

	/** Queues the request for the next exchange. */
	public synchronized void enqueue(Persistable request) {
		this.queue.addElement(request);
		schedule();
	}

	/** Schedules a flush, unless one is pending, while running with requests waiting. */
	private void schedule() {
		if (this.running && this.task == null && !this.queue.isEmpty()) {
			if (this.timer == null) {
				this.timer = new Timer();
			}
			this.task = new DelayedTask(this, null);
			this.timer.schedule(this.task, FLUSH_DELAY);
		}
	}

	/** Bytes sent and received in the exchanges that got an answer. */
	public synchronized int getSize() {
		return this.size;
	}

	/** Requests that went out in the exchanges that got an answer. */
	public synchronized int getCount() {
		return this.count;
	}

	/** Saves the centre and zoom for the next start. */
	public void saveViewport() {
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(bytes);
			LatLng.write(this.centre, out);
			out.writeInt(this.zoom.level.index);
			StyleHolder.getCompactStyle().storeData(VIEWPORT, bytes.toByteArray());
			this.extraFree = this.extraTotal - bytes.size();
		} catch (IOException e) {
			logWarning("VIEWPORT", e);
		}
	}
}
