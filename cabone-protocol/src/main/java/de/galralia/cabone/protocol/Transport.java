package de.galralia.cabone.protocol;

public interface Transport
{
	/**
	 * Sends one or more datagrams (each wrapped with DATAGRAM_START and DATAGRAM_END).
	 * May be blocking.
	 */
	void send(String datagram) throws DatagramProtocolException, InterruptedException;

	/**
	 * Tries to assemble one complete datagram (i.e. one wrapped with DATAGRAM_START and DATAGRAM_END).
	 * Blocks until one received or transport is closed.
	 * @return a complete datagram or null if no more data arriving.
	 */

	String receive() throws DatagramProtocolException, InterruptedException;

	/**
	 * Close the transport, thus the connection.
	 * May be called when closing is actively requested,
	 * need be called by the peer when the peer wants to close the connection,
	 * or when the connection is closed spontaneously by anyone (eg. network error).
	 */
	void close();

	/**
	 * Raw read without datagram framing. DatagramHandler uses it only for the connection
	 * handshake, before the receiver thread starts.
	 */
	int receive(char[] buffer) throws DatagramProtocolException, InterruptedException;
}
