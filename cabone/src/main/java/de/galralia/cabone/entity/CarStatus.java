/*
 * Integer codes for a car's state; zero, the int default, means undefined.
 */
package de.galralia.cabone.entity;

public interface CarStatus {

	int UNDEFINED = 0;
	int FREE      = 1;
	int OCCUPIED  = 2;

}
