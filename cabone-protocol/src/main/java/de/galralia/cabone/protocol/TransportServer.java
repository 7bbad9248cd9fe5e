package de.galralia.cabone.protocol;

/**
 * ServerDatagramHandler treats a null from accept as no connection.
 */
public interface TransportServer
{
	/**
	 * Closes the server.
	 */
	void close();

	/**
	 * Call this method to accept a connection.
	 */
	Transport accept() throws DatagramProtocolException, InterruptedException;
}
