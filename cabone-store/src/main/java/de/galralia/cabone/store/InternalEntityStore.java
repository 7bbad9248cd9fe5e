package de.galralia.cabone.store;

import de.galralia.cabone.entity.CaboneEntity;
import de.galralia.cabone.util.CloningIterator;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Entity store implementation backed by an in memory database, but can be also
 * extended to add different implementation twicks.
 * 
 * 
 * @param <T>
 *            the type of entities to store in this store
 */
public class InternalEntityStore<T extends CaboneEntity<T>> implements
		EntityStore<T> {

	/** the map used for holding data in this instance */
	private final Map<Integer, T> store = new HashMap<>();

	/** highest key in use in the database */
	private int maxKey = 0;

	/**
	 * Method to be overridden by custom implementations that holds data
	 * elsewhere, than into an in memory map.
	 * 
	 * @param key
	 *            the key of the entity to return
	 * @return the stored entity with the given key
	 * @throws EntityStoreException
	 *             if some error with backing data
	 */
	protected T internalGetEntity(int key) throws EntityStoreException {
		// Returns the stored instance itself, not a copy; public callers clone it before handing
		// it out.
		return store.get(key);
	}

	/**
	 * Method to be overridden by custom implementations that holds data
	 * elsewhere, than into an in memory map.
	 * 
	 * @param inputEntity
	 *            the entity to add
	 * @return a copy of the given inputEntity, if the entity contained 0 for
	 *         the key field then an appropriate one was selected, if the given
	 *         key was already available an {@link EntityStoreException} will be
	 *         thrown
	 * @throws EntityStoreException
	 *             if some error with backing data
	 * @throws CloneNotSupportedException
	 *             if error cloning object
	 */
	protected T internalAddEntity(T inputEntity) throws EntityStoreException,
			CloneNotSupportedException {
		int key = inputEntity.getKey();
		if (key == 0) {
			// Key 0 means unassigned and gets maxKey + 1. For example, after keys 3 and 7 were
			// added, the next unassigned entity gets 8. maxKey never decreases on removal, so
			// generated keys are not reused.
			key = maxKey + 1;
		}
		// Checked before cloning and storing, so a duplicate leaves the store unchanged.
		if (store.containsKey(key)) {
			throw new EntityStoreException("dupliate key " + key);
		}
		// The map holds its own clone, so later changes to the caller's object do not reach stored
		// data.
		T entity = inputEntity.clone();
		store.put(key, entity);
		// Explicit keys raise maxKey too, so a later generated key cannot collide with them.
		if (key > maxKey) {
			maxKey = key;
		}
		// The clone is already in the map, so setting its key here also updates the stored entry.
		entity.setKey(key);
		return entity;
	}

	/**
	 * Method to be overridden by custom implementations that holds data
	 * elsewhere, than into an in memory map.
	 * 
	 * @param modifiedEntity
	 *            the new state of the entity to be updated
	 * @return a copy of the given modifiedEntity
	 * @throws EntityStoreException
	 *             if some error with backing data
	 * @throws CloneNotSupportedException
	 *             if error cloning object
	 */
	protected T internalUpdateEntity(T modifiedEntity)
			throws EntityStoreException, CloneNotSupportedException {
		// Updating an unknown key fails instead of inserting a new entry.
		if (!store.containsKey(modifiedEntity.getKey())) {
			throw new EntityStoreException("no entity with key "
					+ modifiedEntity.getKey());
		}
		T copy = modifiedEntity.clone();
		store.put(copy.getKey(), copy);
		return copy;
	}

	/**
	 * Method to be overridden by custom implementations that holds data
	 * elsewhere, than into an in memory map.
	 * 
	 * @param key
	 *            the key to delete
	 * @return the old entity that got deleted, usefull for computing complex
	 *         index values
	 * @throws EntityStoreException
	 *             if some error with backing data or no entity to remove
	 */
	protected T internalRemoveEntity(int key) throws EntityStoreException {
		// Removing a missing key throws rather than being ignored.
		T entity = store.remove(key);
		if (entity == null) {
			throw new EntityStoreException("no entity with key " + key);
		}
		return entity;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * de.galralia.cabone.store.EntityStore#addEntity(de.galralia.cabone.
	 * entity.CaboneEntity)
	 */
	@Override
	public int addEntity(T entity) throws EntityStoreException {
		try {
			T stored = internalAddEntity(entity);
			// Copies the assigned key back onto the caller's object, as the interface requires.
			entity.setKey(stored.getKey());
			return stored.getKey();
		} catch (CloneNotSupportedException ex) {
			throw new EntityStoreException(ex.getMessage(), ex);
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see de.galralia.cabone.store.EntityStore#getEntity(int)
	 */
	@Override
	public T getEntity(int key) throws EntityStoreException {
		try {
			T entity = internalGetEntity(key);
			if (entity != null) {
				// Returns a copy, so edits by the caller take effect only through updateEntity.
				entity = entity.clone();
			}
			return entity;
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
		internalRemoveEntity(key);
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
			internalUpdateEntity(entity);
		} catch (CloneNotSupportedException e) {
			throw new EntityStoreException(e.getMessage(), e);
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see de.galralia.cabone.store.EntityStore#getEntities()
	 */
	@Override
	public Iterator<T> getEntities() throws EntityStoreException {
		return new CloningIterator<>(store.values().iterator());
	}

}
