/*
 * Accepts TCP connections on a server socket and wraps each in a TcpTransport. close sets the
 * closed flag before closing the socket, so an accept blocked in another thread that then fails
 * returns null rather than throwing.
 */
package de.galralia.cabone.protocol.tcp;

import de.galralia.cabone.protocol.DatagramProtocolException;
import de.galralia.cabone.protocol.Transport;
import de.galralia.cabone.protocol.TransportServer;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class TcpTransportServer implements TransportServer {
	private static final Log log = LogFactory.getLog(TcpTransportServer.class);
	private final ServerSocket mSocket;
	public boolean socketClosed = false;
	
	
	public TcpTransportServer(ServerSocket socket) {
		mSocket = socket;
		log.debug("start server socket " + mSocket.toString());
	}

	/**
	 * method blocks until an incoming connection request arrives and then returns
	 * the accepted socket as a transport object.
	 */
	public Transport accept() throws DatagramProtocolException, InterruptedException {
		try {
			Socket socket = mSocket.accept();
			log.debug("accepted socket " + socket.toString());
			return new TcpTransport(socket);
		} catch (IOException ex) {
			// Any failure while the flag is unset is passed on, wrapped as a protocol error.
			if (socketClosed) return null; // returning null indicates the server socket was closed
			throw new DatagramProtocolException(ex);
		}
	}

	public void close() {
		if (!socketClosed) {
			log.debug("closing server socket " + mSocket.toString());
			try {
				// Set before closing so a failing accept sees it; it stays set even if close
				// throws, so close is not retried.
				socketClosed = true;
				mSocket.close();
			} catch (IOException ex) {
			}
		}
	}
}
