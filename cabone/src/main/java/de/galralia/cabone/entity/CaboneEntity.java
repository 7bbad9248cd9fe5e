package de.galralia.cabone.entity;

import java.io.Serializable;

/**
 * Interface to indicate entities with a key.
 * @param <T> statically bound self-type
 */
public interface CaboneEntity<T> extends Serializable, Cloneable {

	int getKey();

	void setKey(int key);

	/**
	 * Returns the implementing type, so callers need no cast after copying.
	 */
	T clone() throws CloneNotSupportedException;

}
