/*
 * Integer status codes 0 to 9; FREE and OCCUPIED share the values 1 and 2 with CarStatus.
 */
package de.galralia.cabone.entity;

public interface StatusText {
	int CLEAR              = 0;
	int FREE               = 1;
	int OCCUPIED           = 2;
	int FREE_AT_HALT       = 3;
	int BECOMING_FREE_AT_HALT = 4;
	int LOGGED_OFF         = 5;
	int WORKING            = 6;
	int PAUSE              = 7;
	int LOGGED_ON          = 8;
	int LOCKED             = 9;
}
