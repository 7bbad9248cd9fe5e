/*
 * Implements every listener callback with a default, so a subclass overrides only the events it
 * needs. Each boolean pre hook returns true and each void method has an empty body.
 */
package de.galralia.cabone.server;

import de.galralia.cabone.entity.ClientOrder;
import de.galralia.cabone.entity.GeoCoordinates;
import de.galralia.cabone.entity.LoginResponse;
import de.galralia.cabone.entity.OrderAssignment;

public class CaboneServerListenerBase implements CaboneServerListener {

	@Override
	public void clientConnected(int clientId) {
	}

	@Override
	public void clientDisconnected(int clientId) {
	}

	@Override
	public void postLoginClient(int clientId, int driverId, int status, GeoCoordinates position, LoginResponse response) {
	}

	/**
	 * Returning true, as every pre hook here does, is the answer a subclass inherits unless it
	 * overrides the method.
	 */
	@Override
	public boolean preLoginClient(int clientId, int driverId, int status, GeoCoordinates position, LoginResponse response) {
		return true;
	}

	@Override
	public boolean preAssignOrder(OrderAssignment ass) {
		return true;
	}

	@Override
	public void postAssignOrder(OrderAssignment ass) {
	}
	
	@Override
	public void updatedOrderAssignment(OrderAssignment ass) {
	}

	@Override
	public boolean preCreateOrder(ClientOrder order) {
		return true;
	}

	@Override
	public void postCreateOrder(ClientOrder order) {
	}

	@Override
	public boolean preDeleteOrder(int orderId) {
		return true;
	}

	@Override
	public void postDeleteOrder(int orderId) {
	}

	/**
	 * Shutdown follows the same default as the other pre hooks and also returns true.
	 */
	@Override
	public boolean preShutdown() {
		return true;
	}

}
