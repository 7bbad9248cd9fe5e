/*
 * Integer message codes numbered consecutively from 0 to 21, with no gaps or duplicates. CLEAR is
 * 0, the int default, so an int field that was never assigned reads as CLEAR.
 */
package de.galralia.cabone.entity;

public interface MessageText {
	int CLEAR               = 0;
	int ORDER_CLEARED       = 1;
	int HELLO               = 2;
	int CALLBACK_WAIT       = 3;
	int ERROR_TRIP          = 4;
	int PRICE_RESPONSE      = 5;
	int CHANGE_LOCATION     = 6;
	int TRIP_DUPLICATED     = 7;
	int MESSAGE_INVALID     = 8;
	int QUERY_PROCESSING    = 9;
	int REPEAT_REQUEST      = 10;
	int DRIVER_BALANCE      = 11;
	int T21_TERMINATING     = 12;
	int DRIVING_FAST        = 13;
	int LEFT_HALT           = 14;
	int NO_GPS_RECEPTION    = 15;
	int CARD_QUERIED        = 16;
	int CARD_EXPIRED        = 17;
	int CARD_ERROR          = 18;
	int AMOUNT_BOOKED       = 19;
	int TRANSMISSION_SUCCESFUL = 20;
	int T21_STARTING        = 21;
}
