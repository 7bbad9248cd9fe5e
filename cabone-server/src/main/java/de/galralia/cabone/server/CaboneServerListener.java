/*
 * Declares callbacks for client connection and disconnection, login, order creation, deletion and
 * assignment, and shutdown. Each pre method returns a boolean and has a void post counterpart,
 * except preShutdown, which has none.
 */
package de.galralia.cabone.server;

import de.galralia.cabone.entity.ClientOrder;
import de.galralia.cabone.entity.GeoCoordinates;
import de.galralia.cabone.entity.LoginResponse;
import de.galralia.cabone.entity.OrderAssignment;

public interface CaboneServerListener {

	void clientConnected(int clientId);
	
	void clientDisconnected(int clientId);
	
	/**
	 * Login hooks receive the driver id, status and position together with a LoginResponse.
	 */
	boolean preLoginClient(int clientId, int driverId, int status, GeoCoordinates position, LoginResponse response);
	
	void postLoginClient(int clientId, int driverId, int status, GeoCoordinates position, LoginResponse response);
	
	boolean preAssignOrder(OrderAssignment ass);
	
	void postAssignOrder(OrderAssignment ass);

	/**
	 * Unlike the assignment hooks above it, this one has no pre or post pair.
	 */
	void updatedOrderAssignment(OrderAssignment ass);
	
	boolean preCreateOrder(ClientOrder order);
	
	void postCreateOrder(ClientOrder order);
	
	boolean preDeleteOrder(int orderId);

	void postDeleteOrder(int orderId);
	
	boolean preShutdown();
	
}
