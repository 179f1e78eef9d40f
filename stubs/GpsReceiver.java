package stubs;

import java.io.Closeable;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stands in for a GPS receiver: serves NMEA sentences, the lines of a file,
 * over a TCP socket on 127.0.0.1, one line per period, looping, to each client
 * that connects (the program reads it at LocationProviderAddress
 * socket://127.0.0.1:PORT).
 *
 * <pre>java stubs/GpsReceiver.java PORT FILE [periodMs]</pre>
 *
 * In-process: {@code new GpsReceiver(0, lines, period).start()}, then
 * {@link #getPort()}, {@link #getClientCount()} and {@link #stop()}.
 */
public final class GpsReceiver {
	private final ServerSocket server;
	private final List<String> lines;
	private final long period;
	private final List<Socket> clients = new CopyOnWriteArrayList<>();
	private volatile boolean stopped;

	/** Binds 127.0.0.1:port (0 picks a free port) to serve the lines every period ms. */
	public GpsReceiver(int port, List<String> lines, long period) throws IOException {
		this.lines = new ArrayList<>();
		for (String line : lines) {
			if (!line.trim().isEmpty()) {
				this.lines.add(line.trim());
			}
		}
		if (this.lines.isEmpty()) {
			throw new IllegalArgumentException("no NMEA lines to serve");
		}
		this.period = period;
		this.server = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
	}

	public static void main(String[] args) throws IOException {
		if (args.length < 2) {
			System.err.println("usage: java stubs/GpsReceiver.java PORT FILE [periodMs]");
			System.exit(2);
		}
		long period = args.length > 2 ? Long.parseLong(args[2]) : 1000;
		GpsReceiver receiver = new GpsReceiver(Integer.parseInt(args[0]),
				Files.readAllLines(Paths.get(args[1]), StandardCharsets.US_ASCII), period);
		System.out.println("GPS receiver on socket://127.0.0.1:" + receiver.getPort());
		receiver.serve();
	}

	/** Accepts clients on a background thread. */
	public GpsReceiver start() {
		Thread thread = new Thread(this::serve, "GpsReceiver");
		thread.setDaemon(true);
		thread.start();
		return this;
	}

	public int getPort() {
		return this.server.getLocalPort();
	}

	/** The clients connected now. */
	public int getClientCount() {
		return this.clients.size();
	}

	/** Closes the server socket and every client. */
	public void stop() {
		this.stopped = true;
		close(this.server);
		for (Socket client : this.clients) {
			close(client);
		}
	}

	private void serve() {
		while (!this.stopped) {
			try {
				Socket client = this.server.accept();
				this.clients.add(client);
				Thread writer = new Thread(() -> send(client), "GpsReceiver client");
				writer.setDaemon(true);
				writer.start();
			} catch (IOException e) {
				if (!this.stopped) {
					System.err.println("GpsReceiver: " + e);
				}
			}
		}
	}

	/** Writes the lines to the client, looping, until it goes away. */
	private void send(Socket client) {
		try {
			OutputStream out = client.getOutputStream();
			for (int i = 0; !this.stopped; i = (i + 1) % this.lines.size()) {
				out.write((this.lines.get(i) + "\r\n").getBytes(StandardCharsets.US_ASCII));
				out.flush();
				Thread.sleep(this.period);
			}
		} catch (IOException | InterruptedException e) {
			// the client went away, or the receiver stopped
		} finally {
			this.clients.remove(client);
			close(client);
		}
	}

	private static void close(Closeable closeable) {
		try {
			closeable.close();
		} catch (IOException e) {
			// already closed
		}
	}
}
