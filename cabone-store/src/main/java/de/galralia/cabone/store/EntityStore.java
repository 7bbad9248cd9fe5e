package de.galralia.cabone.store;

import de.galralia.cabone.entity.CaboneEntity;

import java.util.Iterator;

/**
 * Interface for accessing and modifying underlying database of entitys of
 * various type.
 * 
 * @param <T>
 *            the type of entity to be stored
 */
public interface EntityStore<T extends CaboneEntity<T>> {

	/**
	 * Returns an instance of T with fields set from database entry with the
	 * given key. The returned value should be a copy of the original in database
	 * so that modifications to it must be persisted using the {@link #updateEntity(CaboneEntity)}
	 * method.
	 * 
	 * @param key
	 *            the key of the desired instance
	 * @return an instance of entity T with data fields set from database,
	 *         <code>null</code> if no data found
	 * @throws EntityStoreException
	 */
	public T getEntity(int key) throws EntityStoreException;

	/**
	 * Adds a new entry for the given entity into the database. If the given
	 * inputEntity contained an previously unassigned key, an unique key will be
	 * assigned when adding to the store and will be set for the given
	 * inputEntity instance with the {@link CaboneEntity#setKey(int)} method.
	 * 
	 * @param entity
	 *            the entity to add to database, if it contains 0 for the key
	 *            field an appropriate one will be automatically selected
	 * @return the key that got assigned to the entity
	 * @throws EntityStoreException
	 */
	public int addEntity(T entity) throws EntityStoreException;

	/**
	 * Updates the database entry with the given entity.
	 * 
	 * @param entity
	 *            the entity the modify data in database
	 * @throws EntityStoreException
	 */
	public void updateEntity(T entity) throws EntityStoreException;

	/**
	 * Deletes the entity with the given key from store.
	 * 
	 * @param key
	 *            the key of the entity to delete
	 * @throws EntityStoreException
	 */
	public void removeEntity(int key) throws EntityStoreException;

	/**
	 * Returns an iterator that can be used to iterate over all existing
	 * entities in this store.
	 * 
	 * @return the iterator over the entities in this store
	 * @throws EntityStoreException
	 */
	public Iterator<T> getEntities() throws EntityStoreException;

}
