/*
 * Starts a server on a free TCP port before each test and connects terminal 0007, then drives
 * logins, order assignment, receipts, duplicate ids and shutdown through real datagrams. Each test
 * shuts the server down afterwards. Replies are compared field by field as the terminal receives
 * them.
 */
package de.galralia.cabone.server.comm;

import static de.galralia.cabone.server.comm.Terminal.await;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import de.galralia.cabone.entity.ClientOrder;
import de.galralia.cabone.entity.GeoCoordinates;
import de.galralia.cabone.entity.LoginResponse;
import de.galralia.cabone.entity.OrderAssignment;
import de.galralia.cabone.protocol.tcp.TcpTransportProvider;
import de.galralia.cabone.server.CaboneServerListenerBase;
import de.galralia.cabone.server.impl.CaboneServerImpl;
import de.galralia.cabone.store.CaboneServerStoreImpl;

import java.net.ServerSocket;
import java.util.Properties;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * The server joined as cabone-server-config.xml joins it, on a free port, with terminals played
 * over loopback.
 */
class TerminalTest {

	/**
	 * A login datagram: kind 10, status 08, driver 000042, and a position of 52 degrees 30 minutes
	 * north, 13 degrees 15 minutes east, which is 52.5 and 13.25 in decimal degrees.
	 */
	private static final String[] LOGIN = { "10", "08", "000042", "5230.0000,N", "01315.0000,E" };

	private CaboneServerImpl server;
	private int port;
	private Terminal terminal;

	@BeforeEach
	void start() throws Exception {
		// Binding port 0 yields a free port, and closing the socket releases it before the server
		// binds the port.
		try (ServerSocket s = new ServerSocket(0)) {
			port = s.getLocalPort();
		}
		Properties prop = new Properties();
		prop.setProperty("port", String.valueOf(port));
		server = new CaboneServerImpl(new CaboneServerStoreImpl(),
				new CaboneConnectionManagerImpl(new TcpTransportProvider(), prop));
		server.start();
		terminal = new Terminal(port, "0007");
	}

	@AfterEach
	void shutdown() {
		server.shutdown();
	}

	@Test
	void loginIsAnsweredWithTheComputedResponseOrLockedWhenVetoed() throws Exception {
		terminal.send(LOGIN);
		// The balance after is the balance before less the charge: 100.00 - 1.20 = 98.80.
		assertArrayEquals(new String[] { "20", "0007", "08", "02", "0300", "0000", "00", "00", "0", "0", "1",
				"0100.00", "0001.20", "0098.80" }, terminal.next());
		assertEquals(7, server.getClients().iterator().next().getId());

		server.addListener(new CaboneServerListenerBase() {
			@Override
			public boolean preLoginClient(int clientId, int driverId, int status, GeoCoordinates position,
					LoginResponse response) {
				// The listener returns false only for driver 42 with status 8 at longitude 13.25,
				// which is exactly what LOGIN carries, so the second login is vetoed.
				return driverId != 42 || status != 8 || position.getLongitude() != 13.25;
			}
		});
		terminal.send(LOGIN);
		// In the vetoed answer the status and message change, the driver-card flag is 1, nothing
		// is charged and the balance stays at 100.00.
		assertArrayEquals(new String[] { "20", "0007", "09", "18", "0300", "0000", "00", "00", "1", "0", "1",
				"0100.00", "0000.00", "0100.00" }, terminal.next());
	}

	@Test
	void assignedOrderIsAcknowledgedThenAcceptedAfterRefusalTime() throws Exception {
		// The handshake runs on the accept thread, so the test waits until client 7 is listed
		// before it assigns anything.
		await(() -> server.getClient(7) != null);
		ClientOrder order = new ClientOrder();
		order.setText("Main Street 5");
		order.setHaltId(55);
		order.setRefusalTime(1);
		order.setFixedPrice(12.5);
		order.setPriceMessageRequired(true);
		order.setStartCoordinates(new GeoCoordinates(52.5, 13.25));
		order.setTargetCoordinates(new GeoCoordinates(-33.875, -70.5));
		server.createOrder(order);
		server.assignOrder(order.getOrderId(), new int[] { 7 });
		// The order comes out as halt 55 in "0055", order 1 in "000001", refusal time "001" and
		// price "0012.50". -33.875 becomes 33 degrees 52.5 minutes south, and -70.5 becomes 70
		// degrees 30 minutes west.
		assertArrayEquals(new String[] { "21", "00", "0055", "000001", "0000", "00", "00", "00", "00", "00", "001",
				"1", "0012.50", "Main Street 5", "5230.0000,N", "01315.0000,E", "3352.5000,S", "07030.0000,W" },
				terminal.next());

		// datagrams that do not parse or are of no known kind are dropped; the connection stays
		terminal.send("11", "x", "000001");
		// "x" does not parse as a receipt type and "55" is no known kind; only the third datagram,
		// type 0 for order 1, counts.
		terminal.send("55");
		terminal.send("11", "0", "000001");
		// The acknowledgement is recorded first, while confirmed stays null until the assignment
		// is accepted after the refusal time.
		await(() -> assignment(order).getAcknowledged() != null);
		assertNull(assignment(order).getConfirmed());
		await(() -> assignment(order).isAccepted());
		assertNotNull(assignment(order).getConfirmed());

		// the refusal timer of a receipt for order 1 leaves order 2, assigned after it, alone
		order.setKey(0);
		// With key 0 the store generates a new key, so the same object is stored again as order 2.
		server.createOrder(order);
		terminal.send("11", "0", "000001");
		server.assignOrder(order.getOrderId(), new int[] { 7 });
		assertEquals("000002", terminal.next()[3]);
		// The sleep outlasts the refusal time of 1, yet order 2 is still unconfirmed.
		Thread.sleep(1500);
		assertNull(assignment(order).getConfirmed());
	}

	private OrderAssignment assignment(ClientOrder order) {
		try {
			return server.getOrderAssignment(order.getOrderId()).next();
		} catch (Exception ex) {
			throw new IllegalStateException(ex);
		}
	}

	@Test
	void duplicateIdIsRefusedAndClosedTerminalLeavesTheList() throws Exception {
		await(() -> server.getClient(7) != null);
		// A second terminal with id 0007 is refused, so its connection is closed and the server
		// keeps a single client.
		Terminal twin = new Terminal(port, "0007");
		assertSame(Terminal.CLOSED, twin.next());
		assertEquals(1, server.getClients().size());

		terminal.close();
		// Closing the terminal reaches the server as a disconnect, and the client leaves the list.
		await(() -> server.getClients().isEmpty());
	}

	@Test
	void shutdownClosesTerminalsAndEndsTheAcceptThread() throws Exception {
		Terminal[] more = { new Terminal(port, "0008"), new Terminal(port, "0009"), new Terminal(port, "0010") };
		// Four clients: the one from start plus the three new ones.
		await(() -> server.getClients().size() == 4);
		// Accept threads left by earlier tests may still be alive, so the count is taken before
		// shutdown and only a drop of one is checked.
		long acceptThreads = acceptThreads();
		// each closed terminal leaves the client list while shutdown goes through it
		server.shutdown();
		assertSame(Terminal.CLOSED, terminal.next());
		for (Terminal t : more) {
			assertSame(Terminal.CLOSED, t.next());
		}
		// Closing the server makes accept return null, which ends the accept thread.
		await(() -> acceptThreads() == acceptThreads - 1);
	}

	private static long acceptThreads() {
		return Thread.getAllStackTraces().keySet().stream()
				.filter(t -> t.getName().equals("CaboneConnectionManager")).count();
	}
}
