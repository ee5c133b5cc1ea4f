package com.zendanor.android.commons;

/**
 * Null-safe string helpers used by the parsers and the sign-in screens.
 */
public class StringUtil {

	/** True when the text has at least one character that is not white space. */
	public static boolean isNotBlank(String text) {
		return text != null && !text.trim().isEmpty();
	}

	/** True when both are null or both hold the same characters. */
	public static boolean equals(String first, String second) {
		return first == null ? second == null : first.equals(second);
	}

	/**
	 * The text before the first separator; the whole text when the separator is absent, null for
	 * null. "OEBPS/content.opf" and '/' give "OEBPS".
	 */
	public static String substringBefore(String text, char separator) {
		if (text == null) {
			return null;
		}
		int index = text.indexOf(separator);
		return index < 0 ? text : text.substring(0, index);
	}

	/**
	 * A hash code that agrees with equalsIgnoreCase: each character counts in the case that
	 * equalsIgnoreCase compares, so "Ab" and "aB" hash alike.
	 */
	public static int hashIgnoreCase(String text) {
		int h = 0;
		for (int i = 0; i < text.length();) {
			int cp = text.codePointAt(i);
			h = 31 * h + Character.toLowerCase(Character.toUpperCase(cp));
			i += Character.charCount(cp);
		}
		return h;
	}
}
