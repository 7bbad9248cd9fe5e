package de.galralia.cabone.client;

import de.galralia.cabone.entity.GeoCoordinates;

/**
 * A receiver for client communication events.
 *
 */
public interface CaboneClientReceiver {
    /**
     * Got a new login from the server.
     * 
     * @param clientId ID of the client, the login belongs to
     * @param driverId ID of the login
     * @param geoLocation Geolocation of the client
     */
    void gotLogin(int clientId, int driverId, GeoCoordinates geoLocation);


    /**
     * Got an order receipt from the server.
     *
     * @param order Receipt
     * @param clientId ID of the client, the receipt belongs to
     */
    void gotReceipt(int clientId, int order);


    /**
     * The connection to the server was closed.
     */
    void disconnected();
} // public interface CaboneClientReceiver
