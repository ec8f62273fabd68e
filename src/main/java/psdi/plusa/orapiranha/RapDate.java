/*
 * Formats Calendar and Date values as SQL date literals for DB2 or Oracle and as MM/DD/YYYY
 * HH:MM:SS display text, and parses fixed-position date-time strings back into Dates. dbToDate
 * reads the database clock through RapDateSysDate when no date is given, and every formatter pads
 * its fields with f00.
 */
package psdi.plusa.orapiranha;

import java.util.Calendar;
import java.util.Date;

public class RapDate {
	/**
	 * A null date means the database's current time, not the local clock; when that time cannot
	 * be read, this throws.
	 */
	public static String dbToDate(Rap rap, Date d) throws RapException {
		Calendar c;
		if (d == null) {
			c = RapDateSysDate.now(rap);
			if (c == null) {
				throw new RapException("Couldn't read the database time");
			}
		} else {
			c = Calendar.getInstance();
			c.setTime(d);
		}
		return dbToDate(rap, c);
	}

	/**
	 * DB2 gets a quoted 'YYYY-MM-DD HH:MM:SS' literal and Oracle gets the same text inside to_date
	 * with a 24-hour mask; any other database type throws with the message from rap.unknowndb().
	 */
	public static String dbToDate(Rap rap, Calendar c) throws RapException {
		if (rap.isDB2()) {
			return "'" + dbDate(c) + " " + userTime(c) + "'";
		} else if (rap.isOracle()) {
			return "to_date('" + dbDate(c) + " " + userTime(c)
					+ "', 'YYYY-MM-DD HH24:MI:SS')";
		} else {
			throw new RapException(rap.unknowndb());
		}
	}

	public static String dbDate(Calendar c) {
		// Calendar months count from 0, so the +1 turns index 2 into "03" after padding.
		int iMonth = c.get(Calendar.MONTH) + 1;
		return c.get(Calendar.YEAR) + "-" + f00(iMonth) + "-"
				+ f00(c.get(Calendar.DAY_OF_MONTH));
	}

	public static String userDate(Calendar c) {
		int iMonth = c.get(Calendar.MONTH) + 1;
		return f00(iMonth) + "" + "/" + f00(c.get(Calendar.DAY_OF_MONTH)) + "/"
				+ c.get(Calendar.YEAR);
	}

	public static String userTime(Calendar c) {
		return f00(c.get(Calendar.HOUR_OF_DAY)) + ":"
				+ f00(c.get(Calendar.MINUTE)) + ":" + f00(c.get(Calendar.SECOND));
	}

	/**
	 * Pads only one-digit values: 7 gives "07", while 12 and 123 stay unchanged.
	 */
	private static String f00(int i) {
		String s = "" + i;
		if (s.length() == 1) {
			s = "0" + s;
		}
		return s;
	}

	public static String userDateTime(Date d) {
		if (d == null) {
			return "";
		} else {
			Calendar c = Calendar.getInstance();
			c.setTime(d);
			return userDate(c) + " " + userTime(c);
		}
	}

	public static Date dateNow(Rap rap) {
		return RapDateSysDate.now(rap).getTime();
	}

	/**
	 * Reads fields by position, not by separator: year at 0-3, month 5-6, day 8-9, hour 11-12,
	 * minute 14-15, second 17-18. Shorter strings throw StringIndexOutOfBoundsException and
	 * non-digits throw NumberFormatException, while null leaves the calendar cleared, at the epoch
	 * start in the default time zone.
	 */
	public static Date parseDescDateTimeString(String s) {
		Calendar c = Calendar.getInstance();
		c.clear();
		if (s != null) {
			parseDateStringSetComponent(c, s.substring(0, 4), 2);
			parseDateStringSetComponent(c, s.substring(5, 7), 0);
			parseDateStringSetComponent(c, s.substring(8, 10), 1);
			parseDateStringSetComponent(c, s.substring(11, 13), 3);
			parseDateStringSetComponent(c, s.substring(14, 16), 4);
			parseDateStringSetComponent(c, s.substring(17, 19), 5);
		}
		c.set(Calendar.MILLISECOND, 0);
		return c.getTime();
	}

	/* componentIndex: 0 month, 1 day, 2 year, 3 hour, 4 minute, 5 second */
	private static void parseDateStringSetComponent(Calendar c, String number,
			int componentIndex) {
		int iComponent = Integer.parseInt(number);
		switch (componentIndex) {
		case 2:
			// Two-digit years are windowed: 0 to 50 map to 2000-2050 and 51 to 99 map to
			// 1951-1999, so "0049" gives 2049, while 100 and above are used as is.
			if (iComponent <= 50) {
				iComponent = iComponent + 2000;
			} else if (iComponent > 50 && iComponent < 100) {
				iComponent = iComponent + 1900;
			}
			c.set(Calendar.YEAR, iComponent);
			break;
		case 0:
			iComponent = iComponent - 1; /* Calendar is 0-based on months */
			c.set(Calendar.MONTH, iComponent);
			break;
		case 1:
			c.set(Calendar.DAY_OF_MONTH, iComponent);
			break;
		case 3:
			c.set(Calendar.HOUR_OF_DAY, iComponent);
			break;
		case 4:
			c.set(Calendar.MINUTE, iComponent);
			break;
		case 5:
			c.set(Calendar.SECOND, iComponent);
			break;
		}
	}

}
