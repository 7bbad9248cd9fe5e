/*
 * Checks the fixed-width field formats for the protocol. Integers and decimals are padded to a
 * width, booleans are written as 1 or 0, and coordinates use degrees and minutes with a direction
 * letter. Each format is parsed back, and parsing throws ParseException on malformed input.
 */
package de.galralia.cabone.util;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.galralia.cabone.entity.GeoCoordinates;

import java.text.ParseException;

import org.junit.jupiter.api.Test;

class FormatterTest {

	@Test
	void intsAndDoublesHaveFixedWidth() throws ParseException {
		assertEquals("007", Formatter.formatInt(7, 3));
		// 1234 does not fit in three digits, so only its last three, "234", are kept.
		assertEquals("234", Formatter.formatInt(1234, 3));
		assertEquals(42, Formatter.parseInt("0042"));
		assertEquals("0098.80", Formatter.formatDouble(98.8, 7, 2));
		// With 0 decimals no point is written, and 5 fills the width as "005".
		assertEquals("005", Formatter.formatDouble(5, 3, 0));
		assertEquals(98.8, Formatter.parseDouble("0098.80", 2), 1e-9);
	}

	@Test
	void booleansAreOneOrZero() throws ParseException {
		assertEquals("1", Formatter.formatBool(true));
		assertEquals("0", Formatter.formatBool(false));
		// Blanks around the digit are ignored when parsing.
		assertTrue(Formatter.parseBool(" 1 "));
		assertFalse(Formatter.parseBool("0"));
		assertThrows(ParseException.class, () -> Formatter.parseBool("x"));
		assertThrows(ParseException.class, () -> Formatter.parseBool(""));
	}

	@Test
	void coordinatesInAllFourDirections() throws ParseException {
		String[] fields = new String[3];
		// 52.5 degrees is 52 degrees plus 0.5 * 60 = 30 minutes, giving "5230.0000". The longitude
		// takes three degree digits, so 13.25 becomes "01315.0000".
		Formatter.formatGeoCoordinates(fields, 1, new GeoCoordinates(52.5, 13.25));
		assertArrayEquals(new String[] { null, "5230.0000,N", "01315.0000,E" }, fields);
		GeoCoordinates back = Formatter.parseGeoCoordinates(fields, 1);
		assertEquals(52.5, back.getLatitude(), 1e-9);
		assertEquals(13.25, back.getLongitude(), 1e-9);

		Formatter.formatGeoCoordinates(fields, 0, new GeoCoordinates(-33.875, -70.5));
		// 33.875 degrees is 33 degrees plus 0.875 * 60 = 52.5 minutes, and the negative sign
		// becomes S.
		assertEquals("3352.5000,S", fields[0]);
		assertEquals("07030.0000,W", fields[1]);
		back = Formatter.parseGeoCoordinates(fields, 0);
		assertEquals(-33.875, back.getLatitude(), 1e-9);
		assertEquals(-70.5, back.getLongitude(), 1e-9);
	}

	@Test
	void rejectsMalformedCoordinates() {
		String lon = "01315.0000,E";
		// The direction letter is missing, the field is one digit short, the letter is lowercase,
		// the letter is for a longitude, or there is an extra part.
		for (String lat : new String[] { "5230.0000", "523.0000,N", "5230.0000,n", "5230.0000,E", "5230.0000,N,N" }) {
			assertThrows(ParseException.class, () -> Formatter.parseGeoCoordinates(new String[] { lat, lon }, 0), lat);
		}
		// a latitude letter is no longitude direction
		assertThrows(ParseException.class,
				() -> Formatter.parseGeoCoordinates(new String[] { "5230.0000,N", "01315.0000,N" }, 0));
	}
}
