/*
 * Static date helpers that reject null dates with EcoDateRuntimeException and compare, shift and
 * measure java.util.Date values. Day shifting uses Joda-Time, day differences use exact elapsed
 * milliseconds, and year differences use calendar dates in the system default time zone.
 */
package de.bririrex.core.date;

import de.bririrex.core.date.exception.EcoDateRuntimeException;

import java.time.Duration;
import java.time.Instant;
import java.time.LocalDate;
import java.time.Period;
import java.time.ZoneId;
import java.util.Date;

import org.joda.time.DateTime;

public class EcoDateUtility {


	/**
	 * Delegates with the arguments swapped, so the result is true only when afterDate is strictly
	 * later.
	 */
	public static boolean isDateAfterDate(Date afterDate, Date beforeDate) throws EcoDateRuntimeException {
		return isDateBeforeDate(beforeDate, afterDate);
	}

	/**
	 * Counts whole 24-hour periods and drops the remainder: from 10:00 on one day to 09:00 two
	 * days later is 47 hours, giving 1. Throws when afterDate is earlier.
	 */
	public static long getDiffDays(Date beforeDate, Date afterDate) throws EcoDateRuntimeException {
		nullCheck(beforeDate, afterDate);

		if (!(isDateBeforeDate(beforeDate, afterDate)|| isDateEqualDate(beforeDate, afterDate)))
			throw new EcoDateRuntimeException("beforeDate is not before or equal afterDate");

		if (isDateEqualDate(beforeDate, afterDate))
			return 0;

		Instant start = Instant.ofEpochMilli(beforeDate.getTime());
		Instant end = Instant.ofEpochMilli(afterDate.getTime());
		Duration dur = Duration.between(start, end);

		return dur.toDays();
	}

	
	/**
	 * Joda plusDays moves the calendar day in the default zone while keeping the local time of
	 * day, so across a daylight-saving change a day is not exactly 24 hours. Negative counts move
	 * backwards.
	 */
	public static Date addDays(Date date, Integer days) throws EcoDateRuntimeException {
		nullCheck(date);
		DateTime now = new DateTime(date);
		return now.plusDays(days).toDate();
	}

	
	public static Date subtractDays(Date date, Integer days) throws EcoDateRuntimeException {
		nullCheck(date);
		DateTime now = new DateTime(date);
		return now.minusDays(days).toDate();
	}

	public static boolean isDateBeforeDate(Date beforeDate, Date afterDate) throws EcoDateRuntimeException {
		boolean ret = false;
		nullCheck(beforeDate, afterDate);
		ret = beforeDate.before(afterDate);
		return ret;
	}

	public static boolean isDateEqualDate(Date date1, Date date2) throws EcoDateRuntimeException {
		boolean ret = false;
		nullCheck(date1, date2);
		ret = date1.equals(date2);
		return ret;
	}

	
	private static void nullCheck(Date d1, Date d2) throws EcoDateRuntimeException {
		if (d1 == null || d2 == null) {
			throw new EcoDateRuntimeException("Both dates must be filled");
		}
	}

	private static void nullCheck(Date d1) throws EcoDateRuntimeException {
		if (d1 == null) {
			throw new EcoDateRuntimeException("Date must be filled");
		}
	}

	/**
	 * Returns the gap as a Date whose epoch milliseconds equal the difference, or null when
	 * dateToSubtract is not strictly earlier, including when the dates are equal.
	 */
	public static Date subtractDate(Date date, Date dateToSubtract) throws EcoDateRuntimeException {
		Date ret = null;
		if (isDateBeforeDate(dateToSubtract, date)) {

			ret = new Date(date.getTime() - dateToSubtract.getTime());
		}
		return ret;
	}
	
	/**
	 * Counts full calendar years between the local dates after dropping the time of day: one day
	 * short of the anniversary yields one year less. Equal or reversed dates throw.
	 */
	public static int getDiffYears(Date beforeDate, Date afterDate) throws EcoDateRuntimeException {
	    int yearDiff = 0;
		if (isDateBeforeDate(beforeDate, afterDate)) {
			LocalDate from = beforeDate.toInstant().atZone(ZoneId.systemDefault()).toLocalDate();
			LocalDate to = afterDate.toInstant().atZone(ZoneId.systemDefault()).toLocalDate();

			Period period = Period.between(from, to);

			yearDiff = period.getYears();
		} else {
			throw new EcoDateRuntimeException("beforeDate is not before afterDate");
		}
		return yearDiff;
	}

}
