package psdi.plusa.orapiranha;

import java.sql.SQLException;
import java.util.Calendar;
import java.util.Date;

/* Purpose: provide simple access to db sysdate or current_time functions
 *          taking db platform into account. */
public class RapDateSysDate {
	/**
	 * now(): static Calendar
	 */
	public static Calendar now(Rap rap) {
		// Any failure is passed to handleException and null is returned, so callers such as
		// dbToDate must handle null.
		try {
			Date tsNow = selectTimeStamp(rap);
			/* turn timestamp into Calendar: */
			Calendar c = Calendar.getInstance(); // creates Calendar with current time
			c.setTime(tsNow);
			return c;
		} catch (Exception t) {
			rap.handleException(t);
		}
		return null;
	}

	private static Date selectTimeStamp(Rap rap) throws RapException,
			SQLException {
		return rap.queryDate("select " + rap.systimestamp() + " from "
				+ rap.systable());
	}
}
