package de.galralia.cabone.client;

/**
 * Creates a new observer instance for derived client objects.
 *
 */
public interface CaboneClientReceiverFactory {
    /**
     * Get an instance of a class that implements the CaboneClientReceiver interface.
     *
     * @return CaboneClientReceiver object
     */
    CaboneClientReceiver createInstance();
} // public interface CaboneClientReceiverFactory
