/*
 * Prints one fixed timestamp parsed with Util.parseDate under five TimeZone IDs, to compare the
 * results. TimeZone.getTimeZone returns GMT for an ID it does not recognize, so identical output
 * lines show which IDs were not honored.
 */
package at.grid.tests;

import at.grid.util.Util;

import java.io.IOException;
import java.text.ParseException;
import java.util.TimeZone;

public class Tests {

	public static void main(String[] args) throws IOException, ParseException {
		TimeZone tz = TimeZone.getTimeZone("CET");
		TimeZone tz2 = TimeZone.getTimeZone("CEST");
		TimeZone tz3 = TimeZone.getTimeZone("UTC");
		TimeZone tz4 = TimeZone.getTimeZone("UTC+1");
		TimeZone tz5 = TimeZone.getTimeZone("GMT+1");
		String dt = "20170702000000";
		
		System.out.println(dt+" -> "+Util.parseDate(dt, "yyyyMMddHHmmss", tz));
		System.out.println(dt+" -> "+Util.parseDate(dt, "yyyyMMddHHmmss", tz2));
		System.out.println(dt+" -> "+Util.parseDate(dt, "yyyyMMddHHmmss", tz3));
		System.out.println(dt+" -> "+Util.parseDate(dt, "yyyyMMddHHmmss", tz4));
		System.out.println(dt+" -> "+Util.parseDate(dt, "yyyyMMddHHmmss", tz5));
	}

}
