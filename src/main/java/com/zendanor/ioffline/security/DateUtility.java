/*
 * Date helpers that turn retail timestamps and formatted text into dates and grade an item's
 * expiry by the whole days between purchase and expiry.
 */
package com.zendanor.ioffline.security;

import android.util.Log;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateUtility {

	private static final String TAG = "DateUtility";
	/**
	 * signifies the book is new
	 */
	public static final int NEW = -1;
	/**
	 * constant signifies that the book expired
	 */
	public static final int EXPIRED = 0;

	/**
	 * constant signifies that the book expired today
	 */
	public static final int EXPIRED_TODAY = 1;

	/**
	 * constant signifies that the book nearly expire
	 */
	public static final int NEARLY_EXPIRE = 3;
	/**
	 * constant signifies that the book is valid
	 */
	public static final int NOT_EXPIRED = 4;

	private static final SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yy|HH:mm|z");

	/**
	 * Integer division truncates the difference, so 47 hours gives 1 day. The result is negative
	 * when endDate is earlier than startDate.
	 */
	public static Long daysBetweenDates(final Calendar startDate, final Calendar endDate) {
		final long millisBetween = endDate.getTimeInMillis() - startDate.getTimeInMillis();
		final long secondsBetween = millisBetween / 1000;
		final long minutesBetween = millisBetween / (1000 * 60);
		final long hoursBetween = millisBetween / (1000 * 60 * 60);
		final long daysBetween = millisBetween / (1000 * 60 * 60 * 24);

		return daysBetween;
	}

	/**
	 * Returns only EXPIRED, NEARLY_EXPIRE or NOT_EXPIRED, and NOT_EXPIRED when either date is
	 * null. Equal instants and gaps under 3 whole days give NEARLY_EXPIRE: 2 days 23 hours
	 * truncates to 2 and counts as nearly expired, while exactly 3 days is NOT_EXPIRED.
	 */
	public final static Integer findExpired(final Date purchageddate, final Date expirydate) {
		Integer result = NOT_EXPIRED;
		if (purchageddate != null && expirydate != null) {
			final Calendar purchaseCal = Calendar.getInstance();
			purchaseCal.setTime(purchageddate);
			final Calendar expiryCal = Calendar.getInstance();
			expiryCal.setTime(expirydate);
			if (purchaseCal.after(expiryCal)) {
				return EXPIRED;
			} else if (purchaseCal.before(expiryCal)) {
				final Long dayDifference = daysBetweenDates(purchaseCal, expiryCal);

				if (dayDifference < 3) {
					result = NEARLY_EXPIRE;

				}

			} else {
				result = NEARLY_EXPIRE;
			}
		}
		return result;

	}

	public static Date formatRetailDate(String dateValue) {
		// The text is seconds since the epoch scaled to milliseconds, so "86400" becomes 86400000
		// ms. Non-numeric text throws NumberFormatException.
		final long time = Long.parseLong(dateValue) * 1000L;
		final Date date = new Date(time);
		return date;

	}

	public static Date formateDate(String date) throws ParseException {
		// Parses the text twice, once for the log and once for the result. The pattern expects
		// day-month-two-digit-year, then hour:minute, then a time zone, separated by bars.
		Log.d(TAG, "formateDate:: value is " + sdf.parse(date));
		return sdf.parse(date);

	}

}
