/*
 * Callbacks a DatagramHandler makes for each decoded datagram, each error, and closing.
 */
package de.galralia.cabone.protocol;

public interface DatagramReceiver
{
	void receive(String[] field);

	void raisedException(DatagramProtocolException ex);

	void closed();
}
