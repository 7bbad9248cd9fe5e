package de.galralia.cabone.protocol;

import java.util.HashSet;
import java.util.Set;
import java.util.regex.Pattern;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Sort of like a UDP socket but implemented on top of a datagram-less transport like a stream of bytes.
 * 
 */
public class DatagramHandler
{
	private final static Log log = LogFactory.getLog(DatagramHandler.class);

	private final Transport mTransport;
	
	private final ReceiverThread mReceiverThread;
	public static final String DATAGRAM_START = "^";
	public static final String DATAGRAM_END = "~";
	public static final String DATAGRAM_DELIMITER = "|";
	public static final String DATAGRAM_NEWLINE = "\u0002"; //start of text character

	private Set<DatagramReceiver> mReceivers = new HashSet<DatagramReceiver>();

	public static final String CONNECTION_REQUEST = "99";
	
	public static final int CONNECTION_ID_LENGTH = 4;

	public static final String CONNECTION_RECEIPT = "OK";

    public DatagramHandler(String name, Transport transport){
		mTransport = transport;
		mReceiverThread = new ReceiverThread(name, this, transport);
	}

	public void send(String[] fields) throws DatagramProtocolException, InterruptedException
	{
		if(log.isDebugEnabled()){
			StringBuffer buf = new StringBuffer("Sending datagram");
			for(String field: fields){
				buf.append(DATAGRAM_DELIMITER).append(field);
			}
			log.debug(buf.toString());
		}
		mTransport.send(joinDatagram(fields));
	}

	public void addReceiver(DatagramReceiver receiver)
	{
		mReceivers.add(receiver);
	}

	public void removeReceiver(DatagramReceiver receiver)
	{
		mReceivers.remove(receiver);
	}

	void received(String datagram)
	{
		String[] fields;
		try {
			fields = splitDatagram(datagram);
		} catch(IllegalArgumentException ex){
			raiseException(new DatagramProtocolException(ex.getMessage(), ex));
			return;
		}

		if(log.isDebugEnabled()){
			StringBuffer buf = new StringBuffer("Received datagram");
			for(String field: fields){
				buf.append(DATAGRAM_DELIMITER).append(field);
			}
			log.debug(buf.toString());
		}

		for(DatagramReceiver receiver: mReceivers){
			receiver.receive(fields);
		}
	}

	private String[] splitDatagram(String datagram)
	{
		if(datagram.length() < DATAGRAM_START.length() + DATAGRAM_END.length()
				|| !datagram.startsWith(DATAGRAM_START) || !datagram.endsWith(DATAGRAM_END)){
			throw new IllegalArgumentException("bad datagram format");
		}

		String[] ret;

		ret = datagram.substring(DATAGRAM_START.length(), datagram.length() - DATAGRAM_END.length()).split(Pattern.quote(DATAGRAM_DELIMITER), -1);

		for(int i = 0; i < ret.length; i++){
			ret[i] = decodeNewlines(ret[i]);
		}

		return ret;
	}

	private String joinDatagram(String[] fields)
	{
		if(fields.length == 0){
			throw new IllegalArgumentException("empty field list");
		}
		StringBuffer buf = new StringBuffer();
		buf.append(DATAGRAM_START).append(encodeNewlines(fields[0]));
		for(int i = 1; i < fields.length; i++){
			buf.append(DATAGRAM_DELIMITER).append(encodeNewlines(fields[i]));
		}
		buf.append(DATAGRAM_END);

		return buf.toString();
	}

	private String encodeNewlines(String field)
	{
		if(field.contains("\n")){
			field = field.replaceAll("\n", DATAGRAM_NEWLINE);
		}
		return field;
	}

	private String decodeNewlines(String field)
	{
		if(field.contains(DATAGRAM_NEWLINE)){
			field = field.replaceAll(DATAGRAM_NEWLINE, "\n");
		}
		return field;
	}

	public void close()
	{
		mTransport.close();
	}

	public Transport getTransport()
	{
		return mTransport;
	}

	void raiseException(DatagramProtocolException ex)
	{
		log.error("Raising eception", ex);
		for(DatagramReceiver receiver: mReceivers){
			receiver.raisedException(ex);
		}
	}

	public String startServer() throws DatagramProtocolException, InterruptedException
	{
		log.debug("starting server");
		char[] buffer = new char[CONNECTION_REQUEST.length() + DATAGRAM_DELIMITER.length() + CONNECTION_ID_LENGTH];

		int len = mTransport.receive(buffer);
		log.debug("start server received size = " + len);
		if(len == buffer.length
				&& new String(buffer, 0, CONNECTION_REQUEST.length() + DATAGRAM_DELIMITER.length()).equals(CONNECTION_REQUEST + DATAGRAM_DELIMITER)){

			String id = new String(buffer, CONNECTION_REQUEST.length() + DATAGRAM_DELIMITER.length(), CONNECTION_ID_LENGTH);
			log.debug("start server client id = " + id);
			mTransport.send(CONNECTION_RECEIPT);
			mReceiverThread.start();
			return id;
		} else {
			throw new DatagramProtocolException("Unexpected connection request format");
		}
	}

	public void startClient(String id) throws DatagramProtocolException, InterruptedException
	{
		if(id.length() != CONNECTION_ID_LENGTH){
			throw new IllegalArgumentException("Wrong identifier length " + id);
		}
		StringBuffer hello = new StringBuffer();
		hello.append(CONNECTION_REQUEST).append(DATAGRAM_DELIMITER).append(id);
		mTransport.send(hello.toString());

		char[] receipt = new char[CONNECTION_RECEIPT.length()];
		int len = mTransport.receive(receipt);
		if(len == receipt.length && String.valueOf(receipt).equals(CONNECTION_RECEIPT)){
			mReceiverThread.start();
		} else {
			log.error("Bad or no receipt " + String.valueOf(receipt));
			throw new DatagramProtocolException("Bad or no receipt");
		}
	}

	void receiverClosed()
	{
		log.debug("receiver closed");
		for(DatagramReceiver receiver: mReceivers){
			receiver.closed();
		}
	}
}
