package de.galralia.cabone.protocol.tcp;

import de.galralia.cabone.protocol.DatagramProtocolException;
import de.galralia.cabone.protocol.Transport;
import de.galralia.cabone.protocol.TransportProvider;
import de.galralia.cabone.protocol.TransportServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Properties;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * TcpTransportProvider serves as a factory for TCP transport objects. You need to supply a
 * properties object with a port number and a host name (optional for servers) to create new
 * transport objects or server objects.
 */
public class TcpTransportProvider implements TransportProvider {
	private static final Log log = LogFactory.getLog(TcpTransportProvider.class);

	public Transport connect(Properties prop) throws DatagramProtocolException {
		// determine host settings
		String host = prop.getProperty("host");
		// A missing port makes parseInt throw NumberFormatException before the host is checked.
		int port = Integer.parseInt(prop.getProperty("port"));
		
		if (log.isDebugEnabled()) log.debug("connecting to "+host+":"+port);
		
		// A client gets no default host. A missing host surfaces as IllegalArgumentException, not
		// as DatagramProtocolException.
		if (host==null) throw new IllegalArgumentException("missing host");
		try {
			Socket socket = new Socket(host, port);
			return new TcpTransport(socket);
		} catch (IOException ex) {
			throw new DatagramProtocolException(ex);
		}
	}
	

	public TransportServer createServer(Properties prop) throws DatagramProtocolException {
		ServerSocket socket;
		
		// determine host settings
		String host = prop.getProperty("host");
		int port = Integer.parseInt(prop.getProperty("port"));
		
		// create server socket
		try {
			// Without a host the server binds to all local addresses.
			if (host==null) {
				log.debug("listening at port "+port);
				socket = new ServerSocket(port);
			} else {
				log.debug("listening at port "+host+":"+port);
				InetAddress addr = InetAddress.getByName(host);
				// A backlog of 0 lets the socket implementation choose its default queue length.
				socket = new ServerSocket(port, 0, addr);
			}
		} catch (IOException ex) {
			throw new DatagramProtocolException(ex);
		}
		
		return new TcpTransportServer(socket);
	}

}
