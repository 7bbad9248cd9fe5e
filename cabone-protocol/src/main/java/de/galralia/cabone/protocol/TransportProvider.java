package de.galralia.cabone.protocol;

import java.util.Properties;

/**
 * Creates transports of one kind: connect on the client side, createServer on the server side.
 */
public interface TransportProvider
{
	/**
	 * Client call to connect to a server.
	 * @param properties Usually holds "host" and "port" entries.
	 */
	Transport connect(Properties properties) throws DatagramProtocolException;

	/**
	 * Server call to create a transport server.
	 * @param properties Usually holds "host" and "port" entries.
	 */
	TransportServer createServer(Properties properties) throws DatagramProtocolException;
}
