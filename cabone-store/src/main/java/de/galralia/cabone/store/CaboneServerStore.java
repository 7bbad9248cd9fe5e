package de.galralia.cabone.store;

import de.galralia.cabone.entity.ClientOrder;
import de.galralia.cabone.entity.OrderAssignment;

/**
 * Interface to access the actual database implementation for the server side
 * part of the cabone application.
 * 
 */
public interface CaboneServerStore {

	/**
	 * Entity store for client orders; the same instance is returned on every call until replaced.
	 */
	public EntityStore<ClientOrder> getClientOrderStore();

	/**
	 * Order assignments are relations, so this store also supports lookup and removal by left and
	 * right key.
	 */
	public RelationStore<OrderAssignment> getOrderAssignmentStore();

}
