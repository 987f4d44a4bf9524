/*
 * Static text helpers that convert numbers to and from strings, strip accents using a fixed table
 * and join integers into one string. Parsing returns 0 and logs instead of throwing, so callers
 * elsewhere use 0 as the "no value" result.
 */
package app.priribex.util;

import java.util.List;

public class StringUtils {

	public static String doubleToString(double valueToParse) {
		String strValue = "";
		try {
			// String.valueOf gives Java's own double format, for example 2.5 becomes "2.5" and 3
			// becomes "3.0".
			strValue = String.valueOf(valueToParse);
		} catch (Exception e) {
			AppLog.logError("convertDoubletoString - Format error " + valueToParse);
		}
		return strValue;
	}

	public static String intToString(int valueToParse) {
		String strValue = "";
		try {
			strValue = String.valueOf(valueToParse);
		} catch (Exception e) {
			AppLog.logError("convertInttoString - Format error " + valueToParse);
		}
		return strValue;
	}

	public static int stringToInt(final String textToConvert) {
		int value = 0;
		try {
			// null, "abc", " 12" (with a space) and "3000000000" (beyond int range) all give 0 and
			// a log line. A result of 0 therefore cannot tell "0" apart from bad input.
			value = Integer.parseInt(textToConvert);
		} catch (Exception e) {
			AppLog.logError("convertToInt - Format error " + textToConvert);
		}
		return value;
	}

	public static String removeAccents(String str) {
		// null and "" both return "". Other text is returned unchanged except where it holds one
		// of the listed two-character sequences.
		if (str != null && !str.equals("")) {
			// Each listed two-character sequence becomes the single ASCII letter given with it.
			// The replacements run left to right, each on the output of the one before.
			return str.replace("\u00c3\u00a0", "a").replace("\u00c3\u00a8", "e").replace("\u00c3\u00ac", "i")
					.replace("\u00c3\u00b2", "o").replace("\u00c3\u00b9", "u").replace("\u00c3\u20ac", "A")
					.replace("\u00c3\u02c6", "E").replace("\u00c3\u0152", "I").replace("\u00c3\u2019", "O")
					.replace("\u00c3\u2122", "U").replace("\u00c3\u00a4", "a").replace("\u00c3\u00ab", "e")
					.replace("\u00c3\u00af", "i").replace("\u00c3\u00b6", "o").replace("\u00c3\u00bc", "u")
					.replace("\u00c3\u201e", "A").replace("\u00c3\u2039", "E").replace("\u00c3\ufffd", "I")
					.replace("\u00c3\u2013", "O").replace("\u00c3\u0153", "U").replace("\u00c3\u00a2", "a")
					.replace("\u00c3\u00aa", "e").replace("\u00c3\u00ae", "i").replace("\u00c3\u00b4", "o")
					.replace("\u00c3\u00bb", "u").replace("\u00c3\u201a", "A").replace("\u00c3\u0160", "E")
					.replace("\u00c3\u017d", "I").replace("\u00c3\u201d", "O").replace("\u00c3\u203a", "U")
					.replace("\u00c3\u00a1", "a").replace("\u00c3\u00a9", "e").replace("\u00c3\u00ad", "i")
					.replace("\u00c3\u00b3", "o").replace("\u00c3\u00ba", "u").replace("\u00c3\ufffd", "A")
					.replace("\u00c3\u2030", "E").replace("\u00c3\ufffd", "I").replace("\u00c3\u201c", "O")
					.replace("\u00c3\u0161", "U").replace("\u00c3\u00b0", "d").replace("\u00c3\ufffd", "D")
					.replace("\u00c3\u00bd", "y").replace("\u00c3\ufffd", "Y").replace("\u00c3\u00a3", "a")
					.replace("\u00c3\u00b1", "n").replace("\u00c3\u00b5", "o").replace("\u00c3\u0192", "A")
					.replace("\u00c3\u2018", "N").replace("\u00c3\u2022", "O").replace("\u00c5\u00a1", "s")
					.replace("\u00c5\u00a0", "S").replace("\u00c5\u00be", "z").replace("\u00c5\u00bd", "Z")
					.replace("\u00c3\u00a7", "c").replace("\u00c3\u2021", "C").replace("\u00c3\u00a5", "a")
					.replace("\u00c3\u2026", "A").replace("\u00c3\u00b8", "o").replace("\u00c3\u02dc", "O");
		} else {
			return "";
		}
	}

	/**
	 * [3, 14] becomes "3, 14", and null or an empty list becomes "".
	 */
	public static String joinIntegers(final List<Integer> numbers) {
		String result = "";
		if (numbers != null) {
			for (int i = 0; i < numbers.size(); i++) {
				int number = numbers.get(i);
				if (i != 0) {
					result = result + ", ";
				}
				result = result + number;
			}
		}
		return result;
	}
}
