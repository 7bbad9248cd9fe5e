/*
 * Checked exception for datagram-level failures, whether a bad frame or handshake detected by the
 * handler or an IOException that a stream transport wraps.
 */
package de.galralia.cabone.protocol;

/**
 * Exception thrown by the DatagramHandler and its transports.
 *
 */
public class DatagramProtocolException extends Exception
{
	private static final long serialVersionUID = 1L;

	public DatagramProtocolException()
	{
	}

	public DatagramProtocolException(Throwable cause)
	{
		super(cause);
	}

	public DatagramProtocolException(String message, Throwable cause)
	{
		super(message, cause);
	}

	public DatagramProtocolException(String message)
	{
		super(message);
	}
}
