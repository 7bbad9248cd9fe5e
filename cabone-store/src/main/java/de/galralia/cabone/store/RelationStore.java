package de.galralia.cabone.store;

import de.galralia.cabone.entity.CaboneRelation;

import java.util.Iterator;

/**
 * Additional interface for stores handling Relation like entities.
 * 
 *
 * @param <T> the type of relation stored in this store
 */
public interface RelationStore<T extends CaboneRelation<T>> extends
		EntityStore<T> {

	/**
	 * Returns all relations entities with the same left key.
	 * 
	 * @param leftKey
	 *            the left key value to search for
	 * @return an iterator over all matching entities, entities are not modifiable so they
	 *         must be modified in-situ if so
	 * @throws EntityStoreException
	 */
	public Iterator<T> retrieveByLeftKey(int leftKey)
			throws EntityStoreException;

	/**
	 * Returns all relations entities with the same right key.
	 * 
	 * @param rightKey
	 *            the right key value to search for
	 * @return an iterator over all matching entities, entities are not modifiable so they
	 *         must be modified in-situ if so
	 * @throws EntityStoreException
	 */
	public Iterator<T> retrieveByRightKey(int rightKey)
			throws EntityStoreException;

	/**
	 * Returns all relations entities with the same left and right key.
	 * 
	 * @param leftKey
	 *            the left key value to search for
	 * @param rightKey
	 *            the right key value to search for
	 * @return an iterator over all matching entities, entities are not modifiable so they
	 *         must be modified in-situ if so
	 * @throws EntityStoreException
	 */
	public Iterator<T> retrieveByKeyPair(int leftKey, int rightKey)
			throws EntityStoreException;

	/**
	 * Returns the first relation entity with the same left key.
	 * 
	 * @param leftKey
	 *            the left key to be searched for
	 * @return a instance of the desired entity or <code>null</code> if no
	 *         matching entity could be found, entities are not modifiable so they
	 *         must be modified in-situ if so
	 * @throws EntityStoreException
	 */
	public T getByLeftKey(int leftKey) throws EntityStoreException;

	/**
	 * Returns the first relation entity with the same right key.
	 * 
	 * @param rightKey
	 *            the right key to be searched for
	 * @return a instance of the desired entity or <code>null</code> if no
	 *         matching entity could be found, entities are not modifiable so they
	 *         must be modified in-situ if so
	 * @throws EntityStoreException
	 */
	public T getByRightKey(int rightKey) throws EntityStoreException;

	/**
	 * Returns the first relation entity with the same left and right key.
	 * 
	 * @param leftKey
	 *            the left key to be searched for
	 * @param rightKey
	 *            the right key to be searched for
	 * @return a instance of the desired entity or <code>null</code> if no
	 *         matching entity could be found, entities are not modifiable so they
	 *         must be modified in-situ if so
	 * @throws EntityStoreException
	 */
	public T getByKeyPair(int leftKey, int rightKey) throws EntityStoreException;

	/**
	 * Removes all entities with the same left key
	 * 
	 * @param leftKey
	 *            the left key to be searched for
	 * @throws EntityStoreException
	 */
	public void removeByLeftKey(int leftKey) throws EntityStoreException;

	/**
	 * Removes all entities with the same right key
	 * 
	 * @param rightKey
	 *            the right key to be searched for
	 * @throws EntityStoreException
	 */
	public void removeByRightKey(int rightKey) throws EntityStoreException;

	/**
	 * Removes all entities with the same left and right key
	 * 
	 * @param leftKey
	 *            the left key to be searched for
	 * @param rightKey
	 *            the right key to be searched for
	 * @throws EntityStoreException
	 */
	public void removeByKeyPair(int leftKey, int rightKey)
			throws EntityStoreException;

}
