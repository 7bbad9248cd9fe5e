/*
 * Background loop that pulls framed datagrams from the transport and hands each to its
 * DatagramHandler, which starts this thread only after its connection handshake succeeds. An error
 * on one datagram is logged and forwarded to the receivers, and reading goes on. End of stream or
 * an interrupt stops the loop; the transport is then closed and the handler notified so its
 * receivers get closed().
 */
package de.galralia.cabone.protocol;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Receives datagrams from a transport and passes them to the handler.
 */
class ReceiverThread extends Thread
{
	private final static Log log = LogFactory.getLog(ReceiverThread.class);
	private static final ThreadGroup receiverThreads = new ThreadGroup(
                "ReceiverThreads");

	private final Transport mTransport;
	private DatagramHandler mDatagramHandler;

	public ReceiverThread(String name, DatagramHandler handler, Transport transport)
	{
		super(receiverThreads, name);
		mTransport = transport;
		mDatagramHandler = handler;
	}

	@Override
		public void run(){
			log.debug("Receiver thread " + getName() + " running");
			try {
				while(true){
					try {
						String s = mTransport.receive();
						// A null from receive means the stream has ended, the normal way out of
						// the loop.
						if(s == null){
							break;
						} else {
							mDatagramHandler.received(s);
						}
					} catch(DatagramProtocolException ex){
						log.error(ex.getMessage(), ex);
						mDatagramHandler.raiseException(ex);
					}
				}
			} catch(InterruptedException ex){
			}
			log.debug("Receiver thread " + getName() + " terminating");
			mTransport.close();
			mDatagramHandler.receiverClosed();
		}
}
