package de.galralia.cabone.server.comm;

/**
 * Accepts client connections and hands each one to the added listeners.
 */
public interface CaboneConnectionManager {

	void addConnectionListener(CaboneConnectionListener listener);

	/**
	 * Starts accepting connections and returns at once.
	 */
	void start();

	/**
	 * Stops accepting connections.
	 */
	void stop();

}
