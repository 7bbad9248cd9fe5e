package de.galralia.cabone.client;

import de.galralia.cabone.entity.ClientOrder;
import de.galralia.cabone.entity.LoginResponse;

/**
 * A communication client for the CaboneServer classes.
 *
 */
public interface CaboneClient {
    /**
     * Get the ID of this client.
     *
     * @return Client ID
     */
    int getId();


    /**
     * Add an observer to inform about errors etc.
     *
     * @param receiver CaboneClientReceiver object
     */
    void addReceiver(CaboneClientReceiver receiver);


    /**
     * Remove an obeserver.
     *
     * @param receiver CaboneClientReceiver object
     */
    void removeReceiver(CaboneClientReceiver receiver);


    /**
     * Close all connections.
     */
    void close();


    /**
     * Send a client order to the server.
     *
     * @param order ClientOrder object
     */
    void sendOrder(ClientOrder order);


    /**
     * Reply to a server client login request.
     *
     * @param response LoginResponse object
     */
    void sendLoginResponse(LoginResponse response);
} // public interface CaboneClient
