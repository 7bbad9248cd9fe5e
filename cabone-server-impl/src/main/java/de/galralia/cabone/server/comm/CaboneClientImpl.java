package de.galralia.cabone.server.comm;

import de.galralia.cabone.client.CaboneClient;
import de.galralia.cabone.client.CaboneClientReceiver;
import de.galralia.cabone.entity.ClientOrder;
import de.galralia.cabone.entity.GeoCoordinates;
import de.galralia.cabone.entity.LoginResponse;
import de.galralia.cabone.protocol.DatagramHandler;
import de.galralia.cabone.protocol.DatagramProtocolException;
import de.galralia.cabone.protocol.DatagramReceiver;
import de.galralia.cabone.util.Formatter;

import java.text.ParseException;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * A connected terminal, seen by the server through its datagram connection. The first field of
 * every datagram names its kind; numbers, flags and positions are written with {@link Formatter}.
 */
public class CaboneClientImpl implements CaboneClient, DatagramReceiver {

	private static final Log log = LogFactory.getLog(CaboneClientImpl.class);

	/** Terminal to server: status, driver id, latitude, longitude. */
	public static final String LOGIN = "10";
	/** Terminal to server: receipt type (0 acknowledged, 3 rejected), order id. */
	public static final String RECEIPT = "11";
	/** Server to terminal: the fields of {@link LoginResponse} in their order. */
	public static final String LOGIN_RESPONSE = "20";
	/** Server to terminal: the fields of {@link ClientOrder} in their order. */
	public static final String ORDER = "21";

	private final DatagramHandler mHandler;
	private final Set<CaboneClientReceiver> mReceivers = new HashSet<CaboneClientReceiver>();
	private int mId;

	public CaboneClientImpl(DatagramHandler handler) {
		mHandler = handler;
		handler.addReceiver(this);
	}

	/**
	 * Takes the terminal's handshake and tells the listeners. Holding the lock, it keeps the
	 * terminal's first datagrams back until the listeners have added their receivers.
	 */
	synchronized void start(Collection<CaboneConnectionListener> listeners)
			throws DatagramProtocolException, InterruptedException, ParseException {
		mId = Formatter.parseInt(mHandler.startServer());
		for (CaboneConnectionListener listener : listeners) {
			listener.connected(this);
		}
	}

	@Override
	public int getId() {
		return mId;
	}

	@Override
	public void addReceiver(CaboneClientReceiver receiver) {
		mReceivers.add(receiver);
	}

	@Override
	public void removeReceiver(CaboneClientReceiver receiver) {
		mReceivers.remove(receiver);
	}

	@Override
	public void close() {
		mHandler.close();
	}

	@Override
	public void sendOrder(ClientOrder order) {
		String[] fields = new String[18];
		fields[0] = ORDER;
		fields[1] = Formatter.formatInt(order.getCarsAtHalt(), 2);
		fields[2] = Formatter.formatInt(order.getHaltId(), 4);
		fields[3] = Formatter.formatInt(order.getOrderId(), 6);
		fields[4] = Formatter.formatInt(order.getNextCarId(), 4);
		fields[5] = Formatter.formatInt(order.getOrdersPreviewed(), 2);
		fields[6] = Formatter.formatInt(order.getReservationsAtHalt(), 2);
		fields[7] = Formatter.formatInt(order.getReservationsPreviewed(), 2);
		fields[8] = Formatter.formatInt(order.getFreeCars(), 2);
		fields[9] = Formatter.formatInt(order.getOccupiedCars(), 2);
		fields[10] = Formatter.formatInt(order.getRefusalTime(), 3);
		fields[11] = Formatter.formatBool(order.getPriceMessageRequired());
		fields[12] = Formatter.formatDouble(order.getFixedPrice(), 7, 2);
		fields[13] = order.getText();
		Formatter.formatGeoCoordinates(fields, 14, order.getStartCoordinates());
		Formatter.formatGeoCoordinates(fields, 16, order.getTargetCoordinates());
		send(fields);
	}

	@Override
	public void sendLoginResponse(LoginResponse response) {
		send(new String[] {
				LOGIN_RESPONSE,
				Formatter.formatInt(response.getClientId(), 4),
				Formatter.formatInt(response.getStatusTextId(), 2),
				Formatter.formatInt(response.getMsgTextId(), 2),
				Formatter.formatInt(response.getHaltId(), 4),
				Formatter.formatInt(response.getNextCarId(), 4),
				Formatter.formatInt(response.getCarsAtHalt(), 2),
				Formatter.formatInt(response.getReservationsAtHalt(), 2),
				Formatter.formatBool(response.isLockDriverCard()),
				Formatter.formatBool(response.isLockDisplay()),
				Formatter.formatBool(response.isObjectionAllowed()),
				Formatter.formatDouble(response.getBalanceBefore(), 7, 2),
				Formatter.formatDouble(response.getCharge(), 7, 2),
				Formatter.formatDouble(response.getBalanceAfter(), 7, 2) });
	}

	private void send(String[] fields) {
		try {
			mHandler.send(fields);
		} catch (DatagramProtocolException ex) {
			log.error("client " + mId + ": sending failed", ex);
		} catch (InterruptedException ex) {
			Thread.currentThread().interrupt();
		}
	}

	/**
	 * A datagram that does not parse, is of an unknown kind or fails in a receiver is logged and
	 * dropped; the connection stays up.
	 */
	@Override
	public synchronized void receive(String[] field) {
		try {
			if (LOGIN.equals(field[0])) {
				int status = Formatter.parseInt(field[1]);
				int driverId = Formatter.parseInt(field[2]);
				GeoCoordinates position = Formatter.parseGeoCoordinates(field, 3);
				for (CaboneClientReceiver receiver : mReceivers) {
					receiver.gotLogin(status, driverId, position);
				}
			} else if (RECEIPT.equals(field[0])) {
				int type = Formatter.parseInt(field[1]);
				int orderId = Formatter.parseInt(field[2]);
				for (CaboneClientReceiver receiver : mReceivers) {
					receiver.gotReceipt(type, orderId);
				}
			} else {
				log.error("client " + mId + ": dropped datagram of unknown kind " + Arrays.toString(field));
			}
		} catch (ParseException | RuntimeException ex) {
			log.error("client " + mId + ": dropped datagram " + Arrays.toString(field) + ": " + ex, ex);
		}
	}

	@Override
	public void raisedException(DatagramProtocolException ex) {
		// DatagramHandler has logged it; the datagram is dropped and the connection stays up.
	}

	@Override
	public synchronized void closed() {
		for (CaboneClientReceiver receiver : mReceivers) {
			receiver.disconnected();
		}
	}
}
