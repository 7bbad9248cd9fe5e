/*
 * Checks the in-memory entity and relation stores. Entity keys are either given or generated,
 * duplicate and unknown keys throw, and fetched entities are copies until updated. Assignments are
 * found by order key (left), client key (right) or both, including after an update changes a key
 * and after removals.
 */
package de.galralia.cabone.store;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import de.galralia.cabone.entity.ClientOrder;
import de.galralia.cabone.entity.OrderAssignment;

import java.util.Iterator;

import org.junit.jupiter.api.Test;

class StoreTest {

	private static ClientOrder order(int key, String text) {
		ClientOrder order = new ClientOrder();
		order.setKey(key);
		order.setText(text);
		return order;
	}

	private static int count(Iterator<?> it) {
		int n = 0;
		for (; it.hasNext(); it.next()) n++;
		return n;
	}

	@Test
	void entityStoreAssignsKeysAndRejectsDuplicateAndUnknownKeys() throws EntityStoreException {
		EntityStore<ClientOrder> store = new CaboneServerStoreImpl().getClientOrderStore();
		ClientOrder first = order(0, "a");
		// Key 0 asks the store for a key; the first generated key is 1 and is written back into
		// the entity.
		assertEquals(1, store.addEntity(first));
		assertEquals(1, first.getOrderId());
		assertEquals(7, store.addEntity(order(7, "b")));
		// A given key 7 is kept as it is, and the next generated key, 8, follows the highest key
		// in use.
		assertEquals(8, store.addEntity(order(0, "c")));
		assertThrows(EntityStoreException.class, () -> store.addEntity(order(7, "dup")));
		assertEquals("b", store.getEntity(7).getText());

		// a fetched entity is a copy until it is updated
		ClientOrder copy = store.getEntity(1);
		copy.setText("changed");
		assertEquals("a", store.getEntity(1).getText());
		store.updateEntity(copy);
		assertEquals("changed", store.getEntity(1).getText());

		// Updating or removing a key that is not stored throws.
		assertThrows(EntityStoreException.class, () -> store.updateEntity(order(99, "x")));
		store.removeEntity(8);
		assertNull(store.getEntity(8));
		assertThrows(EntityStoreException.class, () -> store.removeEntity(8));
		assertEquals(2, count(store.getEntities()));
		// generated keys are not reused
		assertEquals(9, store.addEntity(order(0, "d")));
	}

	@Test
	void relationStoreFindsByLeftAndRightKeyAfterUpdateAndRemove() throws EntityStoreException {
		RelationStore<OrderAssignment> store = new CaboneServerStoreImpl().getOrderAssignmentStore();
		store.addEntity(new OrderAssignment(1, 10));
		store.addEntity(new OrderAssignment(1, 11));
		store.addEntity(new OrderAssignment(2, 10));
		assertEquals(2, count(store.retrieveByLeftKey(1)));
		assertEquals(2, count(store.retrieveByRightKey(10)));
		assertEquals(1, count(store.retrieveByKeyPair(1, 11)));
		assertEquals(0, count(store.retrieveByLeftKey(5)));

		// Client 11 holds just one assignment, with order 1.
		OrderAssignment ass = store.getByRightKey(11);
		assertEquals(1, ass.getOrderId());
		ass.setClientId(12);
		ass.setAccepted(true);
		// The update moves the assignment from client 11 to client 12, so the old right key finds
		// nothing.
		store.updateEntity(ass);
		assertNull(store.getByRightKey(11));
		assertEquals(ass.getKey(), store.getByKeyPair(1, 12).getKey());
		assertEquals(true, store.getByRightKey(12).isAccepted());

		// Removing by right key 10 drops both (1,10) and (2,10), so order 1 keeps only its
		// assignment to client 12.
		store.removeByRightKey(10);
		assertEquals(1, count(store.retrieveByLeftKey(1)));
		assertNull(store.getByLeftKey(2));
		assertFalse(store.retrieveByRightKey(10).hasNext());
		store.removeByKeyPair(1, 12);
		assertEquals(0, count(store.getEntities()));
	}
}
