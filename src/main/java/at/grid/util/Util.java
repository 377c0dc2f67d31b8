package at.grid.util;

import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;
import java.util.logging.Logger;

/**
 * Static helpers for files, dates, numbers, images and logging.
 */
public class Util {

	/** date and time as SQL writes it */
	public static final String DATETIME_SQL = "yyyy-MM-dd HH:mm:ss";

	/** date as SQL writes it */
	public static final String DATE_SQL = "yyyy-MM-dd";

	/**
	 * @return the text after the last dot of the file name, "" when there is none
	 */
	public static String getFileExtension(File f) {
		String name = f.getName();
		int dot = name.lastIndexOf('.');
		return dot < 0 ? "" : name.substring(dot + 1);
	}

	/**
	 * Parse a date in the given format and time zone.
	 */
	public static Date parseDate(String date, String format, TimeZone tz) throws ParseException {
		SimpleDateFormat sdf = new SimpleDateFormat(format);
		sdf.setTimeZone(tz);
		return sdf.parse(date);
	}

	/**
	 * Format a date in the given format and time zone.
	 */
	public static String formatDate(Date date, String format, TimeZone tz) {
		SimpleDateFormat sdf = new SimpleDateFormat(format);
		sdf.setTimeZone(tz);
		return sdf.format(date);
	}

	/**
	 * Round to the given number of decimals.
	 */
	public static double round(double value, int decimals) {
		double factor = Math.pow(10, decimals);
		return Math.round(value * factor) / factor;
	}

	/**
	 * Scale an image to the given width, keeping its aspect ratio.
	 */
	public static BufferedImage resizeImage(BufferedImage img, int width) {
		int height = Math.max(1, (int) Math.round((double) img.getHeight() * width / img.getWidth()));
		int type = img.getType() == BufferedImage.TYPE_CUSTOM ? BufferedImage.TYPE_INT_ARGB : img.getType();
		BufferedImage result = new BufferedImage(width, height, type);
		Graphics2D g = result.createGraphics();
		g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
		g.drawImage(img, 0, 0, width, height, null);
		g.dispose();
		return result;
	}

	/**
	 * @return the integer value of the text, or def when it is no integer
	 */
	public static int parseInt(String value, int def) {
		try {
			return Integer.parseInt(value.trim());
		} catch (NumberFormatException | NullPointerException ex) {
			return def;
		}
	}

	public static Logger getLogger(String name) {
		return Logger.getLogger(name);
	}
}
