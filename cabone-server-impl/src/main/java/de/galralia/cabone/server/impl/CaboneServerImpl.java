/*
 * Runs the server side of a client–order dispatch system: it tracks connected clients, answers
 * their logins, stores orders and order-to-client assignments in the entity store, and records
 * each client's acknowledgement, refusal or automatic acceptance. The connection manager reports
 * connects and disconnects through connectionListener, and every client gets an InternalReceiver
 * that forwards its login and receipts tagged with its id. Every event is fanned out to registered
 * listeners through listenerDispatcher, whose pre hooks can veto an action before it is stored or
 * sent. Acknowledging an assignment starts a timer thread that accepts the order once the refusal
 * time runs out, unless the client refused first.
 */
package de.galralia.cabone.server.impl;

import de.galralia.cabone.client.CaboneClient;
import de.galralia.cabone.client.CaboneClientReceiver;
import de.galralia.cabone.entity.ClientOrder;
import de.galralia.cabone.entity.GeoCoordinates;
import de.galralia.cabone.entity.LoginResponse;
import de.galralia.cabone.entity.MessageText;
import de.galralia.cabone.entity.OrderAssignment;
import de.galralia.cabone.entity.StatusText;
import de.galralia.cabone.server.CaboneServer;
import de.galralia.cabone.server.CaboneServerListener;
import de.galralia.cabone.server.comm.CaboneConnectionListener;
import de.galralia.cabone.server.comm.CaboneConnectionManager;
import de.galralia.cabone.store.CaboneServerStore;
import de.galralia.cabone.store.EntityStoreException;

import java.sql.Date;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class CaboneServerImpl implements CaboneServer {

    private static final Log log = LogFactory.getLog(CaboneServerImpl.class);
    /**
     * Holds orders and assignments; the assignment store is keyed by order id on the left and
     * client id on the right, as the lookups below use it.
     */
    private CaboneServerStore entityStore;
    private CaboneConnectionManager connectionManager;
    // Shared by the connection, receiver and console threads; shutdown closes clients while they leave it.
    private Map<Integer, CaboneClient> clients = new ConcurrentHashMap<Integer, CaboneClient>();
    /**
     * Iterated by listenerDispatcher in HashSet order, so listeners are called in no fixed order.
     */
    private Set<CaboneServerListener> listeners = new HashSet<CaboneServerListener>();
    /**
     * Set by the first shutdown call so later calls only log.
     */
    private boolean mShutdown = false;
    /**
     * Pre hooks stop at the first listener that returns false, so later listeners are not asked;
     * with no listeners every pre hook returns true. Post and notify hooks call every listener.
     */
    private CaboneServerListener listenerDispatcher = new CaboneServerListener() {

        @Override
        public boolean preShutdown() {
            for (CaboneServerListener listener : listeners) {
                if (!listener.preShutdown()) {
                    return false;
                }
            }
            return true;
        }

        @Override
        public boolean preCreateOrder(ClientOrder order) {
            for (CaboneServerListener listener : listeners) {
                if (!listener.preCreateOrder(order)) {
                    return false;
                }
            }
            return true;
        }

        @Override
        public void postCreateOrder(ClientOrder order) {
            for (CaboneServerListener listener : listeners) {
                listener.postCreateOrder(order);
            }
        }

        @Override
        public boolean preDeleteOrder(int orderId) {
            for (CaboneServerListener listener : listeners) {
                if (!listener.preDeleteOrder(orderId)) {
                    return false;
                }
            }
            return true;
        }

        @Override
        public void postDeleteOrder(int orderId) {
            for (CaboneServerListener listener : listeners) {
                listener.postDeleteOrder(orderId);
            }
        }

        @Override
        public void updatedOrderAssignment(OrderAssignment ass) {
            for (CaboneServerListener listener : listeners) {
                listener.updatedOrderAssignment(ass);
            }
        }

        @Override
        public void clientConnected(int clientId) {
            for (CaboneServerListener listener : listeners) {
                listener.clientConnected(clientId);
            }
        }

        @Override
        public void clientDisconnected(int clientId) {
            for (CaboneServerListener listener : listeners) {
                listener.clientDisconnected(clientId);
            }
        }

        @Override
        public boolean preLoginClient(int clientId, int driverId, int status, GeoCoordinates position, LoginResponse response) {
            for (CaboneServerListener listener : listeners) {
                if (!listener.preLoginClient(clientId, driverId, status, position, response)) {
                    return false;
                }
            }
            return true;
        }

        @Override
        public void postLoginClient(int clientId, int driverId, int status, GeoCoordinates position, LoginResponse response) {
            for (CaboneServerListener listener : listeners) {
                listener.postLoginClient(clientId, driverId, status, position, response);
            }
        }

        @Override
        public boolean preAssignOrder(OrderAssignment ass) {
            for (CaboneServerListener listener : listeners) {
                if (!listener.preAssignOrder(ass)) {
                    return false;
                }
            }
            return true;
        }

        @Override
        public void postAssignOrder(OrderAssignment ass) {
            for (CaboneServerListener listener : listeners) {
                listener.postAssignOrder(ass);
            }
        }
    };

    /**
     * Client callbacks carry no client id, so each client gets its own receiver that supplies the
     * id it was created with.
     */
    private class InternalReceiver implements CaboneClientReceiver {

        private final int clientId;

        public InternalReceiver(int clientId) {
            this.clientId = clientId;
        }

        public void disconnected() {
            CaboneServerImpl.this.disconnected(clientId);
        }

        public void gotLogin(int status, int driverId, GeoCoordinates position) {
            CaboneServerImpl.this.gotLogin(clientId, status, driverId, position);
        }

        public void gotReceipt(int type, int orderId) {
            CaboneServerImpl.this.gotReceipt(clientId, type, orderId);
        }
    }

    /**
     * Runs on its own thread per acknowledged assignment; an interrupt during the sleep ends it
     * without accepting.
     */
    private class AutoAcceptTimer implements Runnable {

        private int orderId;
        private int clientId;
        private int timeout;

        public AutoAcceptTimer(int orderId, int clientId, int timeout) {
            this.orderId = orderId;
            this.clientId = clientId;
            this.timeout = timeout;
        }

        @Override
        public void run() {
            try {
                // The long literal keeps the multiplication from overflowing int; a refusal time
                // of 30 sleeps 30000 ms.
                Thread.sleep(timeout * 1000L);
                // Passes true, so a silent client is treated as accepting; acceptOrder ignores the
                // call if the assignment was already confirmed or is gone.
                acceptOrder(orderId, clientId, true);
            } catch (InterruptedException ex) {
            }
        }
    }
    /**
     * Called by the connection manager; a disconnect is reduced to the client id so it shares the
     * path used by InternalReceiver.
     */
    private final CaboneConnectionListener connectionListener = new CaboneConnectionListener() {

        public void connected(CaboneClient client) {
            CaboneServerImpl.this.connected(client);
        }

        public void disconnected(CaboneClient client) {
            CaboneServerImpl.this.disconnected(client.getId());
        }
    };
    /**
     * Groups the auto-accept threads, each named "atimer-" plus its order id.
     */
    private ThreadGroup acceptTimerThreads = new ThreadGroup("accept-timers");

    public CaboneServerImpl(CaboneServerStore entityStore, CaboneConnectionManager connectionManager) {
        this.entityStore = entityStore;
        this.connectionManager = connectionManager;
        // Registered before start() is called, so connections arriving once the manager runs are
        // reported.
        connectionManager.addConnectionListener(connectionListener);
    }

    /**
     * The client is put into the map before its receiver is attached, so a login arriving right
     * away finds it; a duplicate id throws in addClient and then no receiver is attached and no
     * listener is told.
     */
    private void connected(CaboneClient client) {
        log.debug("client connected: " + client.getId());
        addClient(client);
        client.addReceiver(new InternalReceiver(client.getId()));
        listenerDispatcher.clientConnected(client.getId());
    }

    /**
     * Unlike disconnectClient, this leaves the client's assignments in the store.
     */
    private void disconnected(int clientId) {
        log.debug("client disconnected: " + clientId);
        removeClient(clientId);
        listenerDispatcher.clientDisconnected(clientId);
    }

    /**
     * Type 3 records a refusal and type 0 an acknowledgement; any other type throws
     * UnsupportedOperationException on the thread that delivered the receipt.
     */
    private void gotReceipt(int client, int type, int orderId) {
        if (log.isDebugEnabled()) {
            log.debug("got receipt client=" + client + ", type=" + type + ", order=" + orderId);
        }
        switch (type) {
            case 3:
                // Passes false, and because acceptOrder only changes unconfirmed assignments, a
                // refusal counts only if it arrives before the auto-accept timer fires.
                acceptOrder(orderId, client, false);
                break;
            case 0: // ack
                try {
                    // The assignment is found by order and client, so only receipts for the order a
                    // client holds are acknowledged.
                    OrderAssignment ass = entityStore.getOrderAssignmentStore().getByKeyPair(orderId, client);
                    if (ass != null) {
                        ass.setAcknowledged(new Date(System.currentTimeMillis()));
                        entityStore.getOrderAssignmentStore().updateEntity(ass);
                        if (log.isDebugEnabled()) {
                            log.debug("acknowledged assignment " + orderId + " -> " + client);
                        }
                        // The order's refusal time, in seconds, becomes the timer's delay.
                        ClientOrder order = entityStore.getClientOrderStore().getEntity(orderId);
                        Thread t = new Thread(acceptTimerThreads, new AutoAcceptTimer(orderId, client, order.getRefusalTime()),
                                "atimer-" + orderId);
                        // Started after the acknowledgement is stored, so the timer's later lookup
                        // finds the assignment.
                        t.start();
                        listenerDispatcher.updatedOrderAssignment(ass);
                    }
                } catch (EntityStoreException ex) {
                    log.error(ex.getMessage(), ex);
                }
                break;
            default:
                throw new UnsupportedOperationException("Not supported yet.");
        }
    }

    /**
     * Builds and sends the login response; the client must already be in the map, or
     * IllegalArgumentException is thrown before any listener is asked.
     */
    private void gotLogin(int clientId, int status, int driverId, GeoCoordinates position) {
        if (log.isDebugEnabled()) {
            log.debug("Received login: client=" + clientId + ", status=" + status + ", driver" + driverId + ", coord=" + position);
        }

        CaboneClient client = clients.get(clientId);
        if (client == null) {
            throw new IllegalArgumentException("Unknown client " + clientId);
        }
        LoginResponse response = new LoginResponse();
        response.setClientId(clientId);
        // A veto from any listener refuses the login and locks the driver card.
        boolean accept = listenerDispatcher.preLoginClient(clientId, driverId, status, position, response);
        response.setLockDriverCard(! accept);
        if (accept) {
            response.setCharge(1.20);
            response.setMsgTextId(MessageText.HELLO);
            response.setStatusTextId(StatusText.LOGGED_ON);
        }
        else {
            response.setCharge(0);
            response.setMsgTextId(MessageText.CARD_ERROR);
            response.setStatusTextId(StatusText.LOCKED);
        }
        response.setCarsAtHalt(0);
        response.setReservationsAtHalt(0);
        response.setHaltId(300);
        response.setNextCarId(0);
        response.setObjectionAllowed(true);
        response.setBalanceBefore(100);
        response.setLockDisplay(false);
        // Derived after the charge is set: an accepted login gives 100 - 1.20 = 98.8, a refused
        // one keeps 100.
        response.setBalanceAfter(response.getBalanceBefore() - response.getCharge());
        // Sent before postLoginClient, so post listeners see the response as the client received
        // it.
        client.sendLoginResponse(response);
        if (log.isDebugEnabled()) {
            log.debug("sent login response: " + response);
        }
        listenerDispatcher.postLoginClient(clientId, driverId, status, position, response);
    }

    /**
     * Rejects a second client with an id already in the map rather than replacing the first.
     */
    private void addClient(CaboneClient client) {
        if (clients.containsKey(client.getId())) {
            throw new IllegalArgumentException("duplicate client id " + client.getId());
        }
        clients.put(client.getId(), client);
    }

    private void removeClient(int clientId) {
        clients.remove(clientId);
    }

    @Override
    public Collection<CaboneClient> getClients() {
        // Returns the map's live values view, so it reflects clients added or removed afterwards.
        return clients.values();
    }

    public CaboneClient getClient(int clientId) {
        return clients.get(clientId);
    }

    public void addListener(CaboneServerListener listener) {
        listeners.add(listener);
    }

    public void removeListener(CaboneServerListener listener) {
        listeners.remove(listener);
    }

    @Override
    public void start() {
        connectionManager.start();
    }

    @Override
    public void shutdown() {
        log.debug("shutdown");
        // The flag is set first, so a second call skips closing clients and stopping the manager.
        if (!mShutdown) {
            mShutdown = true;
            listenerDispatcher.preShutdown();
            // Clients are closed before the connection manager stops.
            for (CaboneClient client : clients.values()) {
                client.close();
            }
            connectionManager.stop();
        }
    }

    public ClientOrder getOrder(int orderId) throws EntityStoreException {
        return entityStore.getClientOrderStore().getEntity(orderId);
    }

    /**
     * Returns false without storing when a listener vetoes; if adding to the store throws, the
     * exception propagates and post listeners are not called.
     */
    @Override
    public boolean createOrder(ClientOrder order) throws EntityStoreException {
        if (!listenerDispatcher.preCreateOrder(order)) {
            return false;
        }
        entityStore.getClientOrderStore().addEntity(order);
        listenerDispatcher.postCreateOrder(order);
        log.debug("created order " + order.getOrderId());
        return true;
    }

    /**
     * Same veto-then-store-then-notify order as createOrder, with the store removal between the
     * two hooks.
     */
    public boolean removeOrder(int orderId) throws EntityStoreException {
        if (!listenerDispatcher.preDeleteOrder(orderId)) {
            return false;
        }
        entityStore.getClientOrderStore().removeEntity(orderId);
        listenerDispatcher.postDeleteOrder(orderId);
        log.debug("removed order " + orderId);
        return true;
    }

    @Override
    public Iterator<ClientOrder> getOrders() throws EntityStoreException {
        return entityStore.getClientOrderStore().getEntities();
    }

    /**
     * Clears the client's assignments even when the id is not in the map; listeners hear of the
     * disconnect only if the client was present, and the connection itself is not closed here.
     */
    public void disconnectClient(int clientId) {
        clearOrderAssignments(clientId);
        if (clients.remove(clientId) != null) {
            listenerDispatcher.clientDisconnected(clientId);
            log.debug("disconnected client " + clientId);
        }

    }

    /**
     * Each client is handled in turn and result only records whether any client was vetoed. For
     * ids {4, 7} with a veto on 7, client 4 is sent the order, client 7 loses its old assignment
     * without getting a new one, and false is returned; an unknown id throws after earlier clients
     * were already handled, and an empty array returns true.
     */
    @Override
    public boolean assignOrder(int orderId, int[] clientIds) throws EntityStoreException {
        boolean result = true;
        for (int clientId : clientIds) {
            CaboneClient client = clients.get(clientId);
            if (client == null) {
                throw new IllegalArgumentException("unknown client " + clientId);
            }
            // Runs before the veto check, so a vetoed client also ends up without its previous
            // assignment.
            clearOrderAssignments(clientId);
            ClientOrder order = entityStore.getClientOrderStore().getEntity(orderId);
            OrderAssignment ass = new OrderAssignment(orderId, clientId);
            ass.setSent(new Date(System.currentTimeMillis()));
            if (! listenerDispatcher.preAssignOrder(ass)) {
                result = false;
            }
            else {
                // Stored before the order is sent, so an acknowledgement from the client can find
                // the assignment.
                entityStore.getOrderAssignmentStore().addEntity(ass);
                client.sendOrder(order);
                listenerDispatcher.postAssignOrder(ass);
                if (log.isDebugEnabled()) {
                    log.debug("assigned order " + orderId + " to " + clientId);
                }
            }
        }
        return result;
    }

    /**
     * Store errors are only logged, so assignOrder and disconnectClient go on as if the clear
     * succeeded.
     */
    private void clearOrderAssignments(int clientId) {
        try {
            entityStore.getOrderAssignmentStore().removeByRightKey(clientId);
        } catch (EntityStoreException e) {
            log.error(e.getMessage(), e);
        }
    }

    @Override
    public Iterator<OrderAssignment> getOrderAssignment(int orderId) throws EntityStoreException {
        // Looks up by the left key, so this yields every client assignment of the order.
        return entityStore.getOrderAssignmentStore().retrieveByLeftKey(orderId);
    }

    public OrderAssignment getClientOrder(int clientId) throws EntityStoreException {
        // Looks up by the right key, returning the assignment held by this client.
        return entityStore.getOrderAssignmentStore().getByRightKey(clientId);
    }

    /**
     * Called from receiver and timer threads, so store errors are logged here instead of thrown.
     */
    private void acceptOrder(int orderId, int clientId, boolean accepted) {
        try {
            // Looked up by order and client, so a timer left from an order the client no longer
            // holds finds nothing.
            OrderAssignment ass = entityStore.getOrderAssignmentStore().getByKeyPair(orderId, clientId);
            acceptOrder(ass, accepted);
        } catch (EntityStoreException ex) {
            log.error(ex.getMessage(), ex);
        }
    }

    /**
     * The first confirmation wins: once confirmed is set, later calls change nothing, so a refusal
     * at 10 s stands when the 30 s timer fires. Listeners are notified only when the assignment
     * actually changes.
     */
    private void acceptOrder(OrderAssignment ass, boolean accepted) throws EntityStoreException {
        if (ass != null && ass.getConfirmed() == null) {
            ass.setAccepted(accepted);
            ass.setConfirmed(new Date(System.currentTimeMillis()));
            entityStore.getOrderAssignmentStore().updateEntity(ass);
            listenerDispatcher.updatedOrderAssignment(ass);
            if (log.isDebugEnabled()) {
                log.debug("client " + ass.getClientId() + (accepted ? " accepted" : " rejected") + " order " + ass.getOrderId());
            }
        }
    }
}
