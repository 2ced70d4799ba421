/*
 * Number and calendar helpers with no shared state: rounding a double to a set number of decimals,
 * finding the Monday-to-Sunday week containing a date, counting the days in a month, and
 * formatting money amounts as short strings with K, M or HM suffixes.
 */
package com.zalneno.app.deposit.util;

import java.math.BigDecimal;
import java.util.Calendar;
import java.util.Date;

public class AppUtil {

	public static double getDouble(double d, int length) {
		// Going through Double.toString keeps the shortest decimal form. For example, 2.675 stays
		// "2.675" and rounds half-up to 2.68 with length 2, where the raw binary value would give
		// 2.67.
		BigDecimal bd = new BigDecimal(Double.toString(d));
		return bd.setScale(length, BigDecimal.ROUND_HALF_UP).doubleValue();
	}

	public static String[] getFirstEndDateOfWeek(Date date) {
		Calendar c = Calendar.getInstance();
		c.setTime(date);
		// Calendar numbers Sunday as 1, so after subtracting 1 Sunday becomes 0, and it is
		// remapped to 7 to make weeks run Monday through Sunday.
		int day_of_week = c.get(Calendar.DAY_OF_WEEK) - 1;
		if (day_of_week == 0)
			day_of_week = 7;
		// Steps back to Monday. For example, Wednesday (4) becomes 3, so the date moves back 2
		// days; Sunday becomes 7, so it moves back 6 days. Adding 6 then lands on Sunday, and both
		// dates are formatted as yyyy-mm-dd.
		c.add(Calendar.DATE, -day_of_week + 1);
		Date first = c.getTime();
		c.add(Calendar.DATE, 6);
		Date end = c.getTime();
		return new String[] { String.format("%1$tY-%1$tm-%1$td", first),
				String.format("%1$tY-%1$tm-%1$td", end) };
	}

	/**
	 * The month is 1-based, so 2 means February, which gives 29 in a leap year and 28 otherwise.
	 */
	public static int getDaysOfMonth(int year, int month) {
		int days;

		Calendar c = Calendar.getInstance();
		// The day is set to 1 so that a current day such as the 31st cannot roll the chosen month
		// over into the next one.
		c.set(Calendar.DAY_OF_MONTH, 1);
		c.set(Calendar.YEAR, year);
		c.set(Calendar.MONTH, month - 1);
		days = c.getActualMaximum(Calendar.DAY_OF_MONTH);

		return days;
	}

	/**
	 * 
	 * to get better viewer of money.
	 * 
	 * @param money
	 *            the money to show in views,use it in needs.
	 * @param pointLength
	 *            point length.
	 * @return the formatted money text.
	 */
	public static String getFineMoneyView(double money, int pointLength) {
		if (money >= 1e8) {
			return getMorethanString(money, 1e8) + "HM";
		} else if (money >= 1e6) {
			return getMorethanString(money, 1e6) + "M";
		} else if (money >= 10000) {
			// Amounts of 10000 or more use the thousands divisor. For example, 25000 / 1000 = 25,
			// which gives "25K", and 3500000 / 1e6 = 3.5, which rounds to "4M".
			return getMorethanString(money, 1000) + "K";
		}
		return String.format("%." + pointLength + "f", money);
	}

	/**
	 * Divides by the unit and formats with no decimals, using HALF_UP rounding, so 2.5 gives "3".
	 */
	private static String getMorethanString(double money, double moneyTemple) {
		double resultBack;
		String resultString;
		resultBack = money / moneyTemple;

		resultString = String.format("%.0f", resultBack);
		return resultString;

	}
}
