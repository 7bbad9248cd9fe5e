/*
 * Adapts a connected socket to the stream transport: read moves characters from the socket into a
 * ring buffer, and write sends a string and flushes it at once, both using the platform default
 * charset.
 */
package de.galralia.cabone.protocol.tcp;

import de.galralia.cabone.protocol.RingBuffer;
import de.galralia.cabone.protocol.StreamTransport;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.net.Socket;
import java.net.SocketException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class TcpTransport extends StreamTransport {
	private static final Log log = LogFactory.getLog(TcpTransport.class);
	private final Socket mSocket;
	private final Reader mReader;
	private final Writer mWriter;
	/**
	 * Set only after a successful close, so a close that threw is tried again on the next call.
	 */
	private boolean socketClosed = false;

	public TcpTransport(Socket socket) throws IOException {
		mSocket = socket;
		mReader = new InputStreamReader(socket.getInputStream());
		mWriter = new OutputStreamWriter(socket.getOutputStream());
		log.debug("opened socket " + socket.toString());
	}
	
	public void close() {
		if (!socketClosed) {
			log.debug("closing socket " + mSocket.toString());
			try {
				mSocket.close();
				socketClosed = true;
			} catch (IOException ex) {
			}
		}
	}

	protected void write(String msg) throws IOException, InterruptedException {
		mWriter.write(msg);
		mWriter.flush();
	}

	protected int read(RingBuffer cbuf) throws IOException, InterruptedException {
		// Sized to the ring buffer's free space so every char read fits; with 8 free, at most 8
		// are read.
		char[] buffer = new char[cbuf.free()];
		if (buffer.length==0) return 0;
		try {
			int n = mReader.read(buffer);
			// n is -1 at end of stream; nothing to store then
			if (n > 0) cbuf.put(buffer, 0, n);
			return n;
		} catch (SocketException ex) {
			log.debug("caught socket exception: " + ex.getMessage());
			// A socket error ends reading the same way as end of stream.
			return -1;
		}
	}
}
