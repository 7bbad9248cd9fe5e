/*
 * Turns a plain char stream into whole datagrams. Subclasses supply read and write, and received
 * chars collect in a ring buffer until the end marker appears. send writes the framed string
 * unchanged, while receive(char[]) serves the fixed-size handshake that DatagramHandler runs
 * before framing starts.
 */
package de.galralia.cabone.protocol;

import java.io.IOException;

public abstract class StreamTransport
	implements Transport
{
	/**
	 * Holds 4096 chars, the most one datagram may span including its markers.
	 */
	private final RingBuffer mBuffer = new RingBuffer(16 * 256);

	@Override
	public void send(String datagram) throws
		DatagramProtocolException, InterruptedException
	{
		try {
			write(datagram);
		} catch(IOException ex){
			throw new DatagramProtocolException(ex);
		}
	}

	@Override
	public String receive() throws DatagramProtocolException, InterruptedException {
		int end;
		// findDatagramEnd gives 0 while no end marker is buffered and a positive length once one
		// is, so this loop keeps reading until then; a negative read means the stream has ended.
		while ((end = findDatagramEnd()) <= 0) {
			// A full buffer without an end marker can never complete: drop it, so that reading goes on.
			if (this.mBuffer.free() == 0) {
				this.mBuffer.get(new char[16 * 256]);
				throw new DatagramProtocolException("datagram longer than 4096 chars dropped");
			}
			try {
				if (read(this.mBuffer) < 0) {
					return null;
				}
			} catch (IOException ex) {
				throw new DatagramProtocolException(ex);
			}
		}
		// Takes everything from the read position through the end marker: with "^a|b~^c" buffered,
		// end is 5, "^a|b~" is returned and "^c" is kept for the next call.
		char[] datagram = new char[end];
		this.mBuffer.get(datagram);
		return new String(datagram);
	}

	private int findDatagramEnd(){
		int i;
		if((i = this.mBuffer.find(DatagramHandler.DATAGRAM_END)) < 0){
			return 0;
		} else {
			return i + DatagramHandler.DATAGRAM_END.length();
		}
	}

	public abstract void close();

	protected abstract void write(String datagram) throws IOException, InterruptedException;

	@Override
	public int receive(char[] buffer) throws
		DatagramProtocolException, InterruptedException {
		try {
			// The caller's array is wrapped in an empty ring buffer so read fills it directly;
			// chars already held in mBuffer are not seen here.
			RingBuffer rb = new RingBuffer(buffer);
			return read(rb);
		} catch(IOException ex){
			throw new DatagramProtocolException(ex);
		}
	}

	/**
	 * Must add chars to the given buffer within its free() room; receive treats a negative result
	 * as end of stream.
	 */
	protected abstract int read(RingBuffer buffer) throws IOException, InterruptedException;

	public RingBuffer getBuffer()
	{
		return mBuffer;
	}
}
