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
     * @param status Status of the client
     * @param driverId ID of the login
     * @param geoLocation Geolocation of the client
     */
    void gotLogin(int status, int driverId, GeoCoordinates geoLocation);


    /**
     * Got an order receipt from the server.
     *
     * @param type Receipt type
     * @param orderId ID of the order, the receipt belongs to
     */
    void gotReceipt(int type, int orderId);


    /**
     * The connection to the server was closed.
     */
    void disconnected();
} // public interface CaboneClientReceiver
