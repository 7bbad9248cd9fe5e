/*
 * Wraps a TransportServer so each accepted connection becomes a new DatagramHandler; the caller
 * still has to run startServer on it before any datagrams flow.
 */
package de.galralia.cabone.protocol;

public class ServerDatagramHandler
{
	private static int lastId = 0;

	private final TransportServer mTransportServer;

	public ServerDatagramHandler(TransportServer transport){
		mTransportServer = transport;
	}

	public DatagramHandler accept() throws DatagramProtocolException, InterruptedException {
		// The static counter numbers handler names across all instances and advances even when
		// accept returns null.
		String name = "DatagramHandler-" + (++lastId);
		Transport transport = mTransportServer.accept();
		if(transport == null) return null;
		return new DatagramHandler(name, transport);
	}

	public TransportServer getTransportServer()
	{
		return mTransportServer;
	}

	public void close(){
		mTransportServer.close();
	}
}
