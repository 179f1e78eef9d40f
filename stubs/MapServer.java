/*
 * Stands in for the map server the program's request engine (unnamed.Engine) talks to at its
 * ServerAddress. It answers the engine's exchange over HTTP POST on 127.0.0.1:
 * the version check (type 4) from the latest version, notes, url and optional required-by date
 * given to it, or with a message (a title, a text, whether dismissing it ends the MIDlet), named
 * resources (type 9) from the files of a folder, and any other type with an empty answer.
 * It hands out a cookie to a request without one and counts the sessions.
 *
 * Run:   java stubs/MapServer.java PORT FOLDER LATEST_VERSION NOTES URL [REQUIRED_BY_MILLIS]
 *    or  java stubs/MapServer.java PORT FOLDER --message TITLE TEXT ENDS_MIDLET
 * e.g.   java stubs/MapServer.java 8818 target/served 1.1.0 "Faster search" http://127.0.0.1/get
 * PORT 0 takes any free port; the port taken is printed. From tests: new MapServer(...), message(...),
 * port(), stop().
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

public final class MapServer {
	/** Type ids of the requests. */
	static final int VERSION_CHECK = 4;
	static final int NAMED_RESOURCE = 9;

	private final HttpServer server;
	private final Path folder;
	private final String latestVersion;
	private final String notes;
	private final String url;
	/** Date the latest version is needed by, epoch millis; null for an offered upgrade. */
	private final Long requiredBy;
	/** Title and text of the message answered in place of an upgrade, and whether it ends the MIDlet. */
	private volatile String messageTitle;
	private volatile String messageText;
	private volatile boolean messageEnds;
	/** Session number of each cookie seen. */
	private final Map<String, Integer> sessions = new HashMap<>();
	private final SecureRandom random = new SecureRandom();
	/** Exchanges answered, requests answered and bytes received and sent in them. */
	public final AtomicInteger exchanges = new AtomicInteger();
	public final AtomicInteger requests = new AtomicInteger();
	public final AtomicInteger bytes = new AtomicInteger();

	/** Starts serving on 127.0.0.1 at the port, 0 for any free one. */
	public MapServer(int port, Path folder, String latestVersion, String notes, String url, Long requiredBy)
			throws IOException {
		this.folder = folder.toAbsolutePath().normalize();
		this.latestVersion = latestVersion;
		this.notes = notes;
		this.url = url;
		this.requiredBy = requiredBy;
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	/** Answers every version check from now on with the message. */
	public MapServer message(String title, String text, boolean endsMidlet) {
		messageEnds = endsMidlet;
		messageTitle = title;
		messageText = text;
		return this;
	}

	/** The port served. */
	public int port() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	/** The session number of the cookie, null when it was never seen. */
	public synchronized Integer sessionOf(String cookie) {
		return sessions.get(cookie);
	}

	private void handle(HttpExchange http) throws IOException {
		try {
			if (!"POST".equals(http.getRequestMethod())) {
				http.sendResponseHeaders(405, -1);
				return;
			}
			ByteArrayOutputStream received = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			for (int n; (n = http.getRequestBody().read(buffer)) > 0;) {
				received.write(buffer, 0, n);
			}
			byte[] body = received.toByteArray();
			byte[] answer = answer(body);
			exchanges.incrementAndGet();
			bytes.addAndGet(body.length + answer.length);
			http.getResponseHeaders().set("Content-Type", "application/octet-stream");
			http.sendResponseHeaders(200, answer.length);
			try (OutputStream out = http.getResponseBody()) {
				out.write(answer);
			}
		} catch (EOFException e) {
			http.sendResponseHeaders(400, -1);
		} finally {
			http.close();
		}
	}

	/** The answer to a request body: cookie, session, then an answer per request. */
	byte[] answer(byte[] body) throws IOException {
		DataInputStream in = new DataInputStream(new ByteArrayInputStream(body));
		String cookie = in.readUTF();
		int session;
		synchronized (this) {
			if (cookie.isEmpty()) {
				cookie = Long.toHexString(random.nextLong() | Long.MIN_VALUE);
			}
			Integer known = sessions.get(cookie);
			if (known == null) {
				known = sessions.size() + 1;
				sessions.put(cookie, known);
				System.out.println("session " + known + ": " + cookie);
			}
			session = known;
		}
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		out.writeUTF(cookie);
		out.writeInt(session);
		while (in.available() > 0) {
			int type = in.readUnsignedByte();
			byte[] payload = new byte[in.readInt()];
			in.readFully(payload);
			DataInputStream request = new DataInputStream(new ByteArrayInputStream(payload));
			ByteArrayOutputStream reply = new ByteArrayOutputStream();
			DataOutputStream replyOut = new DataOutputStream(reply);
			if (type == VERSION_CHECK) {
				request.readUTF(); // platform id
				versionCheck(request.readUTF(), replyOut);
			} else if (type == NAMED_RESOURCE) {
				resource(request.readUTF(), replyOut);
			}
			requests.incrementAndGet();
			out.writeByte(type);
			out.writeInt(reply.size());
			reply.writeTo(out);
		}
		return bytes.toByteArray();
	}

	/**
	 * 3 and the message when there is one; else 0 when the client's version is the latest, else 1 (or 2
	 * and the date) and the latest's details.
	 */
	private void versionCheck(String clientVersion, DataOutputStream out) throws IOException {
		if (messageText != null) {
			out.writeByte(3);
			out.writeUTF(messageTitle);
			out.writeUTF(messageText);
			out.writeBoolean(messageEnds);
			return;
		}
		if (compareVersions(clientVersion, latestVersion) >= 0) {
			out.writeByte(0);
			return;
		}
		if (requiredBy == null) {
			out.writeByte(1);
		} else {
			out.writeByte(2);
			out.writeLong(requiredBy);
		}
		out.writeUTF(latestVersion);
		out.writeUTF(notes);
		out.writeUTF(url);
	}

	/** The file of the folder by the name: its length and bytes, or -1 when there is none. */
	private void resource(String name, DataOutputStream out) throws IOException {
		Path file = folder.resolve(name).normalize();
		if (!file.startsWith(folder) || !Files.isRegularFile(file)) {
			out.writeInt(-1);
			return;
		}
		byte[] data = Files.readAllBytes(file);
		out.writeInt(data.length);
		out.write(data);
	}

	/** Compares dotted versions number by number; parts that are not numbers compare as text. */
	static int compareVersions(String a, String b) {
		String[] x = a.split("\\.");
		String[] y = b.split("\\.");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			String p = i < x.length ? x[i] : "0";
			String q = i < y.length ? y[i] : "0";
			int c;
			try {
				c = Long.compare(Long.parseLong(p.trim()), Long.parseLong(q.trim()));
			} catch (NumberFormatException e) {
				c = p.compareTo(q);
			}
			if (c != 0) {
				return c;
			}
		}
		return 0;
	}

	public static void main(String[] args) throws IOException {
		boolean message = args.length > 2 && args[2].equals("--message");
		if (args.length < (message ? 6 : 5)) {
			System.err.println("usage: java stubs/MapServer.java PORT FOLDER LATEST_VERSION NOTES URL [REQUIRED_BY_MILLIS]\n"
					+ "   or: java stubs/MapServer.java PORT FOLDER --message TITLE TEXT ENDS_MIDLET");
			System.exit(2);
		}
		int port = Integer.parseInt(args[0]);
		MapServer server = message
				? new MapServer(port, Paths.get(args[1]), null, null, null, null)
						.message(args[3], args[4], Boolean.parseBoolean(args[5]))
				: new MapServer(port, Paths.get(args[1]), args[2], args[3], args[4],
						args.length > 5 ? Long.valueOf(args[5]) : null);
		System.out.println("serving on http://127.0.0.1:" + server.port() + "/ from " + server.folder);
	}
}
