package de.galralia.cabone.entity;

/**
 * An entity referencing a right and a left component.
 */
public interface CaboneRelation<T> extends CaboneEntity<T> {

	/**
	 * Left and right keys; OrderAssignment returns its order and client ids.
	 */
	int getLeftKey();

	int getRightKey();
	
}
