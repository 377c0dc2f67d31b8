package at.grid.file;

import java.util.Date;
import java.util.TimeZone;

/**
 * Julian day numbers: the days counted from 1 January 4713 BC (Julian calendar), so that
 * 1 January 2000 is day 2451545.
 */
public class JulianDay {

	/** Julian day number of 1 January 1970 */
	private static final int EPOCH_DAY = 2440588;

	/**
	 * @return the Julian day number of the calendar day (in the default time zone) holding date
	 */
	public static int toJulDay(Date date) {
		long local = date.getTime() + TimeZone.getDefault().getOffset(date.getTime());
		return (int) Math.floorDiv(local, 86400000L) + EPOCH_DAY;
	}
}
