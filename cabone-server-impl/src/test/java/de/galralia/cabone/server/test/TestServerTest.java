/*
 * Runs the console program's main on its own thread. Standard input is replaced by a pipe the test
 * types commands into, and standard output is captured. A terminal connects on port 4711, logs in,
 * receives an assigned order and rejects it. The printed client and order listings are then
 * checked, and typing exit must end the program and close the terminal.
 */
package de.galralia.cabone.server.test;

import static de.galralia.cabone.server.comm.Terminal.await;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;

import de.galralia.cabone.server.comm.Terminal;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;

/**
 * The console program as started from the README, with cabone-server-config.xml and its port.
 */
class TestServerTest {

	@Test
	void consoleCommandsReachTheTerminal() throws Exception {
		InputStream stdin = System.in;
		PrintStream stdout = System.out;
		PipedOutputStream console = new PipedOutputStream();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Bytes written to console become the program's standard input.
		System.setIn(new PipedInputStream(console));
		// Autoflush makes each printed line show up in out, which await reads while it waits for
		// the prompt.
		System.setOut(new PrintStream(out, true));
		try {
			Thread main = new Thread(() -> TestServer.main(new String[0]));
			main.start();
			await(() -> out.toString().contains("CabOne>"));
			Terminal terminal = new Terminal(4711, "0007");
			// once the login is answered, the terminal is a listed client
			login(terminal);

			// The double space in "Main  Street" is kept in the order text, as the listings
			// checked below show.
			type(console, "clients\norder create Main  Street\norder assign 1 7\n");
			assertArrayEquals(new String[] { "21", "00", "0055", "000001", "0022", "05", "00", "00", "00", "02", "015",
					"0", "0000.00", "Main  Street", "0000.0000,N", "00000.0000,E", "0000.0000,N", "00000.0000,E" },
					terminal.next());
			// Receipt type 3 rejects order 1.
			terminal.send("11", "3", "000001");
			// the receipt is handled before the login that follows it
			login(terminal);
			type(console, "orders\nexit\n");
			// exit has to end main within five seconds and close the terminal's connection.
			main.join(5000);
			assertFalse(main.isAlive());
			assertSame(Terminal.CLOSED, terminal.next());
		} finally {
			// Restoring the standard streams keeps later tests off the pipe and the buffer.
			System.setIn(stdin);
			System.setOut(stdout);
		}
		String text = out.toString(StandardCharsets.UTF_8);
		assertContains(text, "Connected clients:\n  7\n");
		assertContains(text, "Created order:\n  1: Main  Street\n");
		// The rejected order was never acknowledged, so its assignment prints acknowledged null.
		assertContains(text, "Orders:\n  1: Main  Street\n     -> 7 acknowledged null confirmed ");
		assertContains(text, " rejected\n");
	}

	private static void login(Terminal terminal) throws Exception {
		terminal.send("10", "08", "000042", "5230.0000,N", "01315.0000,E");
		assertEquals("20", terminal.next()[0]);
	}

	private static void type(PipedOutputStream console, String lines) throws Exception {
		console.write(lines.getBytes(StandardCharsets.UTF_8));
		console.flush();
	}

	private static void assertContains(String text, String part) {
		if (!text.contains(part)) {
			throw new AssertionError("missing " + part + " in:\n" + text);
		}
	}
}
