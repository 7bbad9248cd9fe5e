/*
 * Static helpers that turn values into fixed-width text fields and back: zero-padded integers,
 * doubles with fixed decimals, booleans as 1 or 0, and coordinates as degrees, decimal minutes and
 * a hemisphere letter. Parsing reuses the same formats, taking the width from the input's length.
 */
package de.galralia.cabone.util;

import de.galralia.cabone.entity.GeoCoordinates;

import java.text.MessageFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.Locale;

public class Formatter {

	private Formatter() {}

	/**
	 * Minimum and maximum integer digits are both set to digits, so output is padded and cut to
	 * that width. formatInt(7, 3) gives "007", formatInt(12345, 3) keeps the low digits "345", and
	 * a minus sign adds one character.
	 */
	public static NumberFormat getIntegerFormat(int digits) {
		NumberFormat format = NumberFormat.getIntegerInstance(Locale.ENGLISH);
		format.setMinimumIntegerDigits(digits);
		format.setMaximumIntegerDigits(digits);
		format.setGroupingUsed(false);
		return format;
	}

	public static String formatInt(int value, int digits) {
		return getIntegerFormat(digits).format(value);
	}

	/**
	 * digits is the total width including the decimal point, so precision + 1 is subtracted for
	 * the integer part. With digits 6 and precision 2, three integer digits remain and 3.14159
	 * formats as "003.14".
	 */
	private static NumberFormat getDoubleFormat(int digits, int precision) {
		NumberFormat format;
		if (precision != 0) {
			format = NumberFormat.getNumberInstance(Locale.ENGLISH);
			format.setMaximumFractionDigits(precision);
			format.setMinimumFractionDigits(precision);
			digits -= (precision +1);
		}
		else {
			format = NumberFormat.getIntegerInstance(Locale.ENGLISH);
		}
		format.setMinimumIntegerDigits(digits);
		format.setMaximumIntegerDigits(digits);
		format.setGroupingUsed(false);
		return format;
	}

	public static String formatDouble(double value, int digits, int precision) {
		return getDoubleFormat(digits, precision).format(value);
	}

	public static String formatBool(boolean value) {
		return (value ? "1" : "0");
	}

	public static void formatGeoCoordinates(String[] target, int targetIndex, GeoCoordinates coord) {
		target[targetIndex] = latitudeFormatter.format(coord.getLatitude());
		target[targetIndex+1] = longitudeFormatter.format(coord.getLongitude());
	}

	public static int parseInt(String value) throws ParseException {
		return getIntegerFormat(value.length()).parse(value.trim()).intValue();
	}

	public static double parseDouble(String value, int precision) throws ParseException {
		return getDoubleFormat(value.length(), precision).parse(value.trim()).doubleValue();
	}

	/**
	 * Accepts only "1" or "0" after trimming; anything else throws with error offset 0.
	 */
	public static boolean parseBool(String value) throws ParseException {
		value = value.trim();
		if ("1".equals(value)) return true;
		if ("0".equals(value)) return false;
		throw new ParseException("Bad boolean value: " + value, 0);
	}

	public static GeoCoordinates parseGeoCoordinates(String[] source, int sourceIndex) throws ParseException {
		return new GeoCoordinates(
				latitudeFormatter.parse(source[sourceIndex]), 
				longitudeFormatter.parse(source[sourceIndex+1]));
	}

	private static CoordinateFormatter latitudeFormatter = new CoordinateFormatter(2, 'S', 'N');
	private static CoordinateFormatter longitudeFormatter = new CoordinateFormatter(3, 'W', 'E');

	private static class CoordinateFormatter {
		private final int degreeDigits;
		private final String negativeDir;
		private final String positiveDir;
		private final MessageFormat coordFormat;

		public CoordinateFormatter(int degreeDigits, char negativeDir, char positiveDir) {
			this.degreeDigits = degreeDigits;
			this.negativeDir = String.valueOf(negativeDir);
			this.positiveDir = String.valueOf(positiveDir);
			// For latitude the pattern becomes "{0,number,00}{1,number,00.0000},{2}"; degreeDigits
			// must be at most 3 to fit the "000" source.
			this.coordFormat = new MessageFormat("{0,number,"
					+ "000".subSequence(0, degreeDigits) + "}{1,number,00.0000},{2}", Locale.ENGLISH);
		}

		public String format(double deg) {
			String dir;
			if (deg < 0.0) {
				deg = -deg;
				dir = this.negativeDir;
			}
			else {
				dir = this.positiveDir;
			}
			// Degrees are truncated and the remainder becomes minutes. As a latitude, 48.5 gives
			// 48 and 30.0, formatted "4830.0000,N", and -12.25 gives "1215.0000,S".
			int ideg = (int)deg;
			double min = (deg - ideg) * 60;

			return coordFormat.format(new Object[] { ideg, min, dir }, new StringBuffer(), null).toString();
		}

		public double parse(String source) throws ParseException {
			String[] split = source.split(",");

			// The numeric part must be exactly degreeDigits + 7 characters: 9 for the latitude
			// "4830.0000" and 10 for the longitude "00845.0000".
			if (split.length != 2 
					|| split[0].length() != this.degreeDigits + 7)
				throw new ParseException("No geo coordinate " + source, 0);

			int ideg = parseInt(split[0].substring(0, degreeDigits));
			// minutes are the 7 characters "00.0000" after the degrees
			double min = parseDouble(split[0].substring(degreeDigits, degreeDigits + 7), 4);

			double deg = ideg + (min/60);

			if (this.negativeDir.equals(split[1])) deg = -deg;
			else if (!this.positiveDir.equals(split[1]))
				throw new ParseException("Illegal geo direction in " + source, 0);

			return deg;
		}

	} 
}
