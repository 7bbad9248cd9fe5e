/*
 * Plays a taxi terminal in tests. It connects over TCP to localhost on the given port, does the
 * client handshake with its id, and queues every received datagram for the test thread. A closed
 * connection is queued as the shared empty CLOSED array, so tests can check for it by identity.
 * await polls a condition for about five seconds.
 */
package de.galralia.cabone.server.comm;

import static org.junit.jupiter.api.Assertions.assertTrue;

import de.galralia.cabone.protocol.DatagramHandler;
import de.galralia.cabone.protocol.DatagramProtocolException;
import de.galralia.cabone.protocol.DatagramReceiver;
import de.galralia.cabone.protocol.tcp.TcpTransportProvider;

import java.util.Properties;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/**
 * A taxi terminal played over loopback with the project's own TCP transport and datagram handler.
 */
public class Terminal implements DatagramReceiver {

	/**
	 * One shared instance, so assertSame tells a closed connection from a datagram that has no
	 * fields.
	 */
	public static final String[] CLOSED = {};

	private final BlockingQueue<String[]> received = new LinkedBlockingQueue<>();
	private final DatagramHandler handler;

	public Terminal(int port, String id) throws Exception {
		Properties prop = new Properties();
		prop.setProperty("host", "localhost");
		prop.setProperty("port", String.valueOf(port));
		handler = new DatagramHandler("terminal-" + id, new TcpTransportProvider().connect(prop));
		// The receiver is added before the handshake, so datagrams the server sends right after it
		// are already queued.
		handler.addReceiver(this);
		handler.startClient(id);
	}

	public void send(String... fields) throws Exception {
		handler.send(fields);
	}

	/** The next datagram's fields, or {@link #CLOSED} once the server has closed the connection. */
	public String[] next() throws InterruptedException {
		String[] fields = received.poll(5, TimeUnit.SECONDS);
		// A poll that times out gives null, which fails the test here instead of being returned.
		assertTrue(fields != null, "nothing received");
		return fields;
	}

	public void close() {
		handler.close();
	}

	@Override
	public void receive(String[] field) {
		received.add(field);
	}

	@Override
	public void raisedException(DatagramProtocolException ex) {
	}

	@Override
	public void closed() {
		received.add(CLOSED);
	}

	public static void await(BooleanSupplier condition) throws InterruptedException {
		// At most 100 checks, 50 ms apart, which is about five seconds; the final assertion makes
		// one last check.
		for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
			Thread.sleep(50);
		}
		assertTrue(condition.getAsBoolean(), "condition not met in 5 s");
	}
}
