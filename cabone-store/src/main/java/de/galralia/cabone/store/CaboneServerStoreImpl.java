package de.galralia.cabone.store;

import de.galralia.cabone.entity.ClientOrder;
import de.galralia.cabone.entity.OrderAssignment;

/**
 * Implementation for a {@link CaboneServerStore} backed by an in memory
 * database.
 * 
 */
public class CaboneServerStoreImpl implements CaboneServerStore {

	private EntityStore<ClientOrder> clientOrderStore;

	private RelationStore<OrderAssignment> orderAssignmentStore;

	/**
	 * No arg constructor that uses the in memory database
	 */
	public CaboneServerStoreImpl() {
		// Each instance starts with its own empty in-memory stores, so nothing is shared between
		// instances.
		clientOrderStore = new InternalEntityStore<>();
		orderAssignmentStore = new InternalRelationStore<>();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * de.galralia.cabone.store.CaboneServerStore#getClientOrderStore
	 * ()
	 */
	@Override
	public EntityStore<ClientOrder> getClientOrderStore() {
		return clientOrderStore;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see de.galralia.cabone.store.CaboneServerStore#
	 * getOrderAssignmentStore()
	 */
	@Override
	public RelationStore<OrderAssignment> getOrderAssignmentStore() {
		return orderAssignmentStore;
	}

	/**
	 * Sets the {@link EntityStore} used for client order entities
	 * 
	 * @param clientOrderStore
	 *            the entity store for {@link ClientOrder}
	 */
	public void setClientOrderStore(EntityStore<ClientOrder> clientOrderStore) {
		// Replaces the store without copying entries, so data held in the previous store is no
		// longer reachable here; passing null makes the getter return null.
		this.clientOrderStore = clientOrderStore;
	}

	/**
	 * Sets the {@link RelationStore} used for storing order assignments.
	 * 
	 * @param orderAssignmentStore
	 *            the relation store for order assignments
	 */
	public void setOrderAssignmentStore(
			RelationStore<OrderAssignment> orderAssignmentStore) {
		// Same as the client order setter: entries of the old store and its indexes are not
		// carried over.
		this.orderAssignmentStore = orderAssignmentStore;
	}

}
