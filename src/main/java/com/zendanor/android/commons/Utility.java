package com.zendanor.android.commons;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Display helpers of the book detail screens.
 */
public class Utility {

	/**
	 * A stored published date ("yyyy-MM-dd") as it is shown ("MM-dd-yyyy"); text in another form
	 * is shown as it is.
	 */
	public static String changeDateFormat(String date) {
		try {
			return new SimpleDateFormat("MM-dd-yyyy", Locale.US)
					.format(new SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(date));
		} catch (ParseException e) {
			return date;
		}
	}
}
