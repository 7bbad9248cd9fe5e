/*
 * Declares what a server offers: adding and removing listeners, looking up connected clients,
 * starting and shutting down, and handling orders and their assignments. Every order, assignment
 * and disconnect method can throw EntityStoreException, so callers must handle store failures.
 */
package de.galralia.cabone.server;

import de.galralia.cabone.client.CaboneClient;
import de.galralia.cabone.entity.ClientOrder;
import de.galralia.cabone.entity.OrderAssignment;
import de.galralia.cabone.store.EntityStoreException;

import java.util.Collection;
import java.util.Iterator;

public interface CaboneServer {
	
	void addListener(CaboneServerListener listener);
	
	void removeListener(CaboneServerListener listener);
	
	Collection<CaboneClient> getClients();
	
	CaboneClient getClient(int clientId);
	
	void start();
	
	void shutdown();
	
	ClientOrder getOrder(int orderId) throws EntityStoreException;
	
	boolean createOrder(ClientOrder order) throws EntityStoreException;
	
	boolean removeOrder(int orderId) throws EntityStoreException;
	
	Iterator<ClientOrder> getOrders() throws EntityStoreException;
	
	/**
	 * Takes an array of client ids for one order and reports the outcome only as a boolean.
	 */
	boolean assignOrder(int orderId, int[] clientIds) throws EntityStoreException;
	
	Iterator<OrderAssignment> getOrderAssignment(int orderId) throws EntityStoreException;
	
	OrderAssignment getClientOrder(int clientId) throws EntityStoreException;
	
	void disconnectClient(int clientId) throws EntityStoreException;
	
}
