/*
 * Checked exception that entity and relation stores throw for store errors, optionally carrying a
 * message and a wrapped cause such as a cloning failure.
 */
package de.galralia.cabone.store;

/**
 * Exception thrown by entity or relation stores.
 * 
 */
public class EntityStoreException extends Exception {
	private static final long serialVersionUID = 1L;

	public EntityStoreException(Throwable cause) {
		super(cause);
	}

	public EntityStoreException(String message, Throwable cause) {
		super(message, cause);
	}

	public EntityStoreException(String message) {
		super(message);
	}

	public EntityStoreException() {
		super();
	}

}
