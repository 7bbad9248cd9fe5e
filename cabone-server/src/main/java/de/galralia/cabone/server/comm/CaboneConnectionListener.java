package de.galralia.cabone.server.comm;

import de.galralia.cabone.client.CaboneClient;

/**
 * Learns of the clients a {@link CaboneConnectionManager} accepts.
 */
public interface CaboneConnectionListener {

	/**
	 * A new client has connected; it may throw to refuse the client, which is then closed.
	 */
	void connected(CaboneClient client);

	void disconnected(CaboneClient client);

}
