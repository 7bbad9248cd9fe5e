/*
 * Adds two in-memory indexes to the map-backed entity store, grouping stored relations by left key
 * and by right key. Each add, update and remove first changes the base map through the inherited
 * internal methods and then mirrors the change in both indexes, so the indexes hold the same
 * instances as the map. Key-pair lookups scan the left-key index and filter on the right key.
 */
package de.galralia.cabone.store;

import de.galralia.cabone.entity.CaboneEntity;
import de.galralia.cabone.entity.CaboneRelation;
import de.galralia.cabone.util.CloningIterator;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Class extending the {@link InternalEntityStore} with relation specific
 * functions to retrieve and delete data in specific relation specific ways.
 * 
 * 
 * @param <T>
 *            the entity type stored in this store
 */
public class InternalRelationStore<T extends CaboneRelation<T>> extends
		InternalEntityStore<T> implements RelationStore<T> {

	/**
	 * Private index supporting class to save and retrive relations in
	 * relation stores.
	 * 
	 */
	private static class Index<K, E extends CaboneEntity<E>> {

		/**
		 * Maps an index key to the set of stored relations sharing it; sets emptied by remove stay
		 * in the map.
		 */
		private Map<K, Set<E>> index = new HashMap<>();

		/**
		 * An unknown key yields an immutable empty set, so callers can iterate without null
		 * checks.
		 */
		public Set<E> get(K key) {
			Set<E> result = index.get(key);
			if (result == null) {
				result = Collections.emptySet();
			}
			return result;
		}

		/**
		 * Returns a clone of whichever element the HashSet iterator yields first, which has no
		 * defined order; null for a missing or emptied set or when cloning fails.
		 */
		public E getFirst(K key) {
			Set<E> result = index.get(key);
			if (result == null || result.isEmpty()) {
				return null;
			} else {
				try {
					return result.iterator().next().clone();
				} catch (CloneNotSupportedException e) {
					return null;
				}
			}
		}

		public Iterator<E> getSetIterator(K key) {
			return new CloningIterator<>(get(key).iterator());
		}

		public void add(K key, E entity) {
			Set<E> s = index.get(key);
			if (s == null) {
				s = new HashSet<>();
				index.put(key, s);
			}
			s.add(entity);
		}

		public void remove(K key, E entity) {
			Set<E> s = index.get(key);
			if (s != null) {
				s.remove(entity);
			}
		}

	}

	/**
	 * Relations grouped by getLeftKey(); every mutating method of this class keeps it in step with
	 * the base map.
	 */
	private Index<Integer, T> byLeft = new Index<>();

	private Index<Integer, T> byRight = new Index<>();

	/*
	 * @see
	 * de.galralia.cabone.store.EntityStore#addEntity(de.galralia.cabone.
	 * entity.CaboneEntity)
	 */
	@Override
	public int addEntity(T entity) throws EntityStoreException {
		try {
			// The stored copy, not the caller's object, goes into the indexes, so later changes to
			// the caller's object never reach them; the caller only gets the assigned key.
			T stored = internalAddEntity(entity);
			byLeft.add(stored.getLeftKey(), stored);
			byRight.add(stored.getRightKey(), stored);
			entity.setKey(stored.getKey());
			return stored.getKey();
		} catch (CloneNotSupportedException ex) {
			throw new EntityStoreException(ex.getMessage(), ex);
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * de.galralia.cabone.store.EntityStore#removeEntity(int)
	 */
	@Override
	public void removeEntity(int key) throws EntityStoreException {
		T entity = internalRemoveEntity(key);
		if (entity != null) {
			byLeft.remove(entity.getLeftKey(), entity);
			byRight.remove(entity.getRightKey(), entity);
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * de.galralia.cabone.store.EntityStore#updateEntity(de.galralia.
	 * cabone.entity.CaboneEntity)
	 */
	@Override
	public void updateEntity(T entity) throws EntityStoreException {
		try {
			// The old stored instance must be read before the update replaces it in the map, since
			// its keys locate it in the indexes; a missing key makes internalUpdateEntity throw
			// before old is used.
			T old = internalGetEntity(entity.getKey());
			entity = internalUpdateEntity(entity);
			// Removing and re-adding moves the relation when a key changed, e.g. left key 1 to 2
			// moves it from set 1 to set 2.
			byLeft.remove(old.getLeftKey(), old);
			byLeft.add(entity.getLeftKey(), entity);
			byRight.remove(old.getRightKey(), old);
			byRight.add(entity.getRightKey(), entity);
		} catch (CloneNotSupportedException ex) {
			throw new EntityStoreException(ex.getMessage(), ex);
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * de.galralia.cabone.store.RelationStore#retrieveByLeftKey(int)
	 */
	@Override
	public Iterator<T> retrieveByLeftKey(int key) throws EntityStoreException {
		return byLeft.getSetIterator(key);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * de.galralia.cabone.store.RelationStore#retrieveByRightKey(int)
	 */
	@Override
	public Iterator<T> retrieveByRightKey(int key) throws EntityStoreException {
		return byRight.getSetIterator(key);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * de.galralia.cabone.store.RelationStore#retrieveByKeyPair(int,
	 * int)
	 */
	@Override
	public Iterator<T> retrieveByKeyPair(int leftKey, int rightKey)
			throws EntityStoreException {
		List<T> result = new LinkedList<T>();
		// Example: stored (left 1, right 2) and (left 1, right 3); leftKey 1, rightKey 3 yields
		// only the second.
		Iterator<T> base = retrieveByLeftKey(leftKey);
		while (base.hasNext()) {
			T item = base.next();
			if (item.getRightKey() == rightKey) {
				result.add(item);
			}
		}
		return result.iterator();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * de.galralia.cabone.store.RelationStore#getByLeftKey(int)
	 */
	@Override
	public T getByLeftKey(int key) throws EntityStoreException {
		return byLeft.getFirst(key);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * de.galralia.cabone.store.RelationStore#getByRightKey(int)
	 */
	@Override
	public T getByRightKey(int key) throws EntityStoreException {
		return byRight.getFirst(key);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * de.galralia.cabone.store.RelationStore#getByKeyPair(int, int)
	 */
	@Override
	public T getByKeyPair(int leftKey, int rightKey) throws EntityStoreException {
		// Returns the first match in the left-key set's iteration order, or null if none matches.
		Iterator<T> base = retrieveByLeftKey(leftKey);
		while (base.hasNext()) {
			T item = base.next();
			if (item.getRightKey() == rightKey) {
				return item;
			}
		}
		return null;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * de.galralia.cabone.store.RelationStore#removeByLeftKey(int)
	 */
	@Override
	public void removeByLeftKey(int key) throws EntityStoreException {
		// Iterates over a copy because removeEntity removes from this same index set, and changing
		// a HashSet during iteration makes its iterator throw ConcurrentModificationException.
		for (T entity : new LinkedList<T>(byLeft.get(key))) {
			removeEntity(entity.getKey());
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * de.galralia.cabone.store.RelationStore#removeByRightKey(int)
	 */
	@Override
	public void removeByRightKey(int key) throws EntityStoreException {
		for (T entity : new LinkedList<T>(byRight.get(key))) {
			removeEntity(entity.getKey());
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * de.galralia.cabone.store.RelationStore#removeByKeyPair(int,
	 * int)
	 */
	@Override
	public void removeByKeyPair(int leftKey, int rightKey)
			throws EntityStoreException {
		// Only the left-key set is scanned; entries whose right key differs stay stored.
		for (T entity : new LinkedList<T>(byLeft.get(leftKey))) {
			if (entity.getRightKey() == rightKey) {
				removeEntity(entity.getKey());
			}
		}
	}

}
