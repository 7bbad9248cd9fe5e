/*
 * Runs the TCP transport with the datagram handlers over loopback. A client handshake hands its id
 * to the server side, and fields holding newlines or nothing arrive intact. A datagram longer than
 * the receive buffer is dropped, while later ones still arrive, and a closed connection and a
 * closed server are reported. Peers that answer or ask wrongly make the handshake throw.
 */
package de.galralia.cabone.protocol.tcp;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import de.galralia.cabone.protocol.DatagramHandler;
import de.galralia.cabone.protocol.DatagramProtocolException;
import de.galralia.cabone.protocol.DatagramReceiver;
import de.galralia.cabone.protocol.ServerDatagramHandler;

import java.io.IOException;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Properties;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

class TcpDatagramTest {

	private final TcpTransportProvider provider = new TcpTransportProvider();

	private static Properties props(int port) {
		Properties prop = new Properties();
		prop.setProperty("host", "localhost");
		prop.setProperty("port", String.valueOf(port));
		return prop;
	}

	/**
	 * Binding port 0 yields a free port; the socket is closed again before the port is reused.
	 */
	private static int freePort() throws IOException {
		try (ServerSocket s = new ServerSocket(0)) {
			return s.getLocalPort();
		}
	}

	@Test
	void handshakeThenFieldsWithNewlineSurviveTheTrip() throws Exception {
		int port = freePort();
		ServerDatagramHandler server = new ServerDatagramHandler(provider.createServer(props(port)));
		BlockingQueue<Object> got = new LinkedBlockingQueue<>();
		// accept and startServer block until the client connects and sends its handshake, so they
		// run apart from the test thread. Results and errors reach the test through one queue.
		Thread acceptor = new Thread(() -> {
			try {
				DatagramHandler handler = server.accept();
				handler.addReceiver(new DatagramReceiver() {
					public void receive(String[] field) { got.add(field); }
					public void raisedException(DatagramProtocolException ex) { got.add(ex); }
					public void closed() { got.add("closed"); }
				});
				// startServer returns the id the client sent, here "0042".
				got.add(handler.startServer());
			} catch (Exception ex) {
				got.add(ex);
			}
		});
		acceptor.start();

		DatagramHandler client = new DatagramHandler("test-client", provider.connect(props(port)));
		client.startClient("0042");
		assertEquals("0042", got.poll(5, TimeUnit.SECONDS));
		// A field containing a newline and, next, an empty field must reach the server unchanged.
		client.send(new String[] { "10", "two\nlines", "" + 3 });
		assertArrayEquals(new String[] { "10", "two\nlines", "3" }, (String[]) got.poll(5, TimeUnit.SECONDS));
		client.send(new String[] { "11", "0", "" });
		assertArrayEquals(new String[] { "11", "0", "" }, (String[]) got.poll(5, TimeUnit.SECONDS));
		// a datagram longer than the receive buffer is dropped, and the next one still arrives
		client.send(new String[] { "10", "x".repeat(5000) });
		client.send(new String[] { "12" });
		Object next;
		// The oversized datagram may raise any number of exceptions, so they are skipped until the
		// next datagram arrives.
		do {
			next = got.poll(5, TimeUnit.SECONDS);
		} while (next instanceof DatagramProtocolException);
		assertArrayEquals(new String[] { "12" }, (String[]) next);
		client.close();
		assertEquals("closed", got.poll(5, TimeUnit.SECONDS));

		server.close();
		// After close, accept returns null instead of blocking.
		assertNull(server.accept());
	}

	@Test
	void badReceiptOrRequestFails() throws Exception {
		try (ServerSocket peer = new ServerSocket(0)) {
			DatagramHandler client = new DatagramHandler("c", provider.connect(props(peer.getLocalPort())));
			try (Socket s = peer.accept()) {
				// The peer answers "NO" instead of the expected receipt, so the client handshake
				// throws.
				s.getOutputStream().write("NO".getBytes());
				assertThrows(DatagramProtocolException.class, () -> client.startClient("0001"));
			}
			// A one-digit id is refused with an IllegalArgumentException, unlike the four-digit
			// "0001".
			assertThrows(IllegalArgumentException.class, () -> client.startClient("1"));
		}

		int port = freePort();
		ServerDatagramHandler server = new ServerDatagramHandler(provider.createServer(props(port)));
		try (Socket s = new Socket("localhost", port)) {
			OutputStream out = s.getOutputStream();
			// A raw request that is not a valid handshake makes startServer throw on the accepted
			// handler.
			out.write("98|0001".getBytes());
			out.flush();
			DatagramHandler handler = server.accept();
			assertThrows(DatagramProtocolException.class, handler::startServer);
		} finally {
			server.close();
		}
	}
}
