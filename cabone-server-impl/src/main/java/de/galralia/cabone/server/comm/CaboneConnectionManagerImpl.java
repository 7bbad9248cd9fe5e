package de.galralia.cabone.server.comm;

import de.galralia.cabone.protocol.DatagramHandler;
import de.galralia.cabone.protocol.DatagramProtocolException;
import de.galralia.cabone.protocol.ServerDatagramHandler;
import de.galralia.cabone.protocol.TransportProvider;

import java.util.List;
import java.util.Properties;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Accepts terminals through a {@link TransportProvider} on a thread of its own and hands each one
 * to the listeners as a {@link CaboneClientImpl}. A closed connection reaches the server through
 * the client's receivers ({@code CaboneClientReceiver.disconnected}), so the listeners'
 * {@code disconnected} is not called as well.
 */
public class CaboneConnectionManagerImpl implements CaboneConnectionManager {

	private static final Log log = LogFactory.getLog(CaboneConnectionManagerImpl.class);

	private final TransportProvider transportProvider;
	private final Properties properties;
	private final List<CaboneConnectionListener> listeners = new CopyOnWriteArrayList<CaboneConnectionListener>();
	private ServerDatagramHandler server;

	/**
	 * @param properties the transport server's settings, for TCP "port" and optionally "host"
	 */
	public CaboneConnectionManagerImpl(TransportProvider transportProvider, Properties properties) {
		this.transportProvider = transportProvider;
		this.properties = properties;
	}

	@Override
	public void addConnectionListener(CaboneConnectionListener listener) {
		listeners.add(listener);
	}

	@Override
	public void start() {
		try {
			server = new ServerDatagramHandler(transportProvider.createServer(properties));
		} catch (DatagramProtocolException ex) {
			throw new IllegalStateException("cannot listen with " + properties, ex);
		}
		Thread acceptThread = new Thread(this::acceptConnections, "CaboneConnectionManager");
		// a terminal that never finishes its handshake must not keep the program alive
		acceptThread.setDaemon(true);
		acceptThread.start();
	}

	@Override
	public void stop() {
		server.close();
	}

	private void acceptConnections() {
		try {
			DatagramHandler handler;
			// accept gives null once the server is closed
			while ((handler = server.accept()) != null) {
				try {
					new CaboneClientImpl(handler).start(listeners);
				} catch (Exception ex) {
					log.error("refused connection: " + ex.getMessage(), ex);
					handler.close();
				}
			}
		} catch (DatagramProtocolException | InterruptedException ex) {
			log.error("accepting connections failed", ex);
		}
		log.debug("accept thread terminating");
	}
}
