/*
 * Generates random map requests at a given scale within a fixed bounding box. It then either times
 * HTTP reads or prints shell commands that render images. main chooses by its first argument:
 * 'map' appends a fresh query to a CGI URL on each pass, 'data' times plain reads of the URL, and
 * 'layer' prints one render command per pass. Both the query and the command pick the mapfile by
 * scale and a random square window whose side comes from extentSize. createCommand advances the
 * shared counter so that each image gets its own name.
 */
package at.grid.gridmap.util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Date;

/**
 * Handy tool to test reliability of softwares under heavy load of requests spread over the 
 * whole coverage area. 
 * Every definition is anchored to the extents of a bbox with lower x,y and upper x,y of
 * 3614140,2248070,4651377,2763062.
 */
public class PerformanceTester {
	public static String version = "Version 1.0.0, 23.1.2008";
	/**
	 * Preset scales exposed through getScales; main takes its scale from the arguments instead.
	 */
	private int[] scales;
	/**
	 * Image side in pixels, used both for the requested image size and for turning a scale into
	 * ground size.
	 */
	private int mapsize;
	private int dpi;
	/**
	 * Bounds from which the random windows are drawn.
	 */
	private int xmin;
	private int ymin;
	private int xmax;
	private int ymax;
	private String layers;
	private String out;
	/**
	 * Suffix for output image names, incremented once per createCommand.
	 */
	private int counter;
	
	public PerformanceTester() {
		scales = new int[] { 5270000, 1823000, 618300, 22750, 7870 };
		mapsize = 1000;
		dpi = 82;
		xmin = 3614140;
		ymin = 2248070;
		xmax = 4651377;
		ymax = 2763062;
		layers = "administration landcover road cities parking";
		out = "/home/mapuser/maptest/";
		counter = 0;
	}

	public int[] getScales() {
		return scales;
	}
	
	/**
	 * Ground size covered by mapsize pixels at dpi: 1000 * 0.0254 / 82 ≈ 0.3098 of screen, times
	 * the scale. At 22750 this gives about 7046.95, truncated to 7046.
	 */
	private int extentSize(int scale) {
		double screenSize = mapsize*0.0254/dpi;
		return (int)(screenSize*scale);
	}	

	private int[] getUpperLeftCorner(int scale) {
		int result[] = new int[2];

		int extSize = extentSize(scale);
		// Keeps the window inside the bounds by narrowing the range for its origin. At scale
		// 22750, rangex = 4651377 - 3614140 - 7046 = 1030191.
		int rangex = xmax-xmin-extSize;
		int rangey = ymax-ymin-extSize;
		result[0] = (int)(xmin+Math.random()*rangex);
		result[1] = (int)(ymin+Math.random()*rangey);
		return result;
	}
	
	private String getExtent(int scale) {
		int corner[] = getUpperLeftCorner(scale);
		// Returns 'x1 y1 x2 y2' separated by spaces. Both sides use extentSize of the same scale,
		// so the window is square.
		String result = (corner[0]) + " " + (corner[1]) + " " + (corner[0]+extentSize(scale)) + " " + (corner[1]+extentSize(scale));
		return result;
	}
	
	private String getMapfile(int scale) {
		// Inclusive bounds, first match wins: 6000 gives suffix _12, 6001 gives _11, and anything
		// above 10000000 gives _01.
		if (scale<=6000) {
			return "/var/wwwdata/gpsserver/ticom_12.map";
		}
		if (scale<=12000) { 
			return "/var/wwwdata/gpsserver/ticom_11.map";
		}
		if (scale<=25000) {
			return "/var/wwwdata/gpsserver/ticom_10.map";
		}
		if (scale<=50000) {
			return "/var/wwwdata/gpsserver/ticom_09.map";
		}
		if (scale<=100000) {
			return "/var/wwwdata/gpsserver/ticom_08.map";
		}
		if (scale<=200000) {
			return "/var/wwwdata/gpsserver/ticom_07.map";
		}
		if (scale<=400000) {
			return "/var/wwwdata/gpsserver/ticom_06.map";
		}
		if (scale<=1000000) {
			return "/var/wwwdata/gpsserver/ticom_05.map";
		}
		if (scale<=2000000) {
			return "/var/wwwdata/gpsserver/ticom_04.map";
		}
		if (scale<=3000000) {
			return "/var/wwwdata/gpsserver/ticom_03.map";
		}
		if (scale<=10000000) {
			return "/var/wwwdata/gpsserver/ticom_02.map";
		}
		return "/var/wwwdata/gpsserver/ticom_01.map";
	}

	/**
	 * Each call draws a new random window and increments counter, so repeated calls at one scale
	 * name images image22750_0.jpg, image22750_1.jpg and so on.
	 */
	public String createCommand(int scale) {
		StringBuffer sb = new StringBuffer("/usr/bin/shp2img");
		sb.append(" -m "+getMapfile(scale));
		sb.append(" -o "+out+"image"+scale+"_"+counter+".jpg");
		sb.append(" -l \""+layers+"\"");
		sb.append(" -e "+getExtent(scale));
		sb.append(" -s "+mapsize+" "+mapsize);
		sb.append(" -map_debug 3");
		counter++;
		return (sb.toString());
	}
	
	/**
	 * Echoes each stderr line of the process, prefixed with '...', until stderr closes. An
	 * IOException from starting or reading is printed and not rethrown.
	 */
	protected void executeCommand(String cmd) {
	try {
		System.out.println(cmd);
		Process p = Runtime.getRuntime().exec(cmd);
		BufferedReader in = new BufferedReader(new InputStreamReader(p.getErrorStream()));
		String ln; 
		while((ln=in.readLine())!=null) {
			System.out.println("..."+ln);
		}
		System.out.println("---------------");
		} catch (IOException e) {
		System.out.println("ERROR: "+e.getMessage());
		e.printStackTrace();
		}
	}
	
	/**
	 * Appends mode, map, layers and mapext after a '?', so url must not carry a query already.
	 * Returns the read time in ms, or -1 if the read fails.
	 */
	public long executeRead(int scale, String url) {
		StringBuffer urls = new StringBuffer(url);
		urls.append("?mode=map&map="+getMapfile(scale));
		// spaces are not allowed in a URL, '+' stands for them in a query
		urls.append("&layers="+layers.replace(' ', '+'));
		urls.append("&mapext="+getExtent(scale).replace(' ', '+'));
		return readHttp(urls.toString());
	}
	
	private long getData(String address) throws MalformedURLException, IOException {
		URL url = new URL(address);
		Date t0 = new Date();
		InputStream is = url.openStream();
		InputStreamReader in = new InputStreamReader(is);
		// Drains the body character by character so the time covers the whole response, not just
		// the opening of the connection.
		while(in.read()>=0) {}
		in.close();
		Date t1 = new Date();
		return t1.getTime()-t0.getTime();
	}

	/**
	 * Milliseconds to read the address, -1 when it cannot be read.
	 */
	private long readHttp(String address) {
		try {
			return getData(address);
		} catch (IOException e) {
			System.out.println("ERROR: "+e.getMessage());
			return -1;
		}
	}
	
	public static void main(String[] args) {
		if (args.length==0) {
			System.out.println("Usage: PERFORMANCE layer count scale");
			System.out.println("       PERFORMANCE map count scale url");
			System.out.println("       PERFORMANCE data count url");
			System.out.println("This program reads HTML data or images and measures");
			System.out.println("the time required to read both.");
			System.out.println("COUNT defines the length of the loop of repeated reading.");
			System.out.println("URL is the URL to be read.");
			System.exit(0);
		}
		String type = args[0];
		// A missing or non-numeric count ends the run with an exception.
		int count = Integer.parseInt(args[1]);
		
		PerformanceTester pt = new PerformanceTester();
		int scale=0;
		boolean map = "map".equalsIgnoreCase(type);
		if (map || "data".equalsIgnoreCase(type)) {
			// map mode asks the CGI at url for maps of the scale; data mode reads url itself
			if (map) {
				scale = Integer.parseInt(args[2]);
			}
			String 
				u = args[map ? 3 : 2];
				// A failed read adds -1 to the sum and becomes t_min, so the min line then shows
				// -1.
				long t = 0, t_sum = 0, t_max = 0, t_min = 9999999;
				for (int ii=0; ii<count;ii++) {
					t = map ? pt.executeRead(scale,u) : pt.readHttp(u);
					t_sum = t_sum + t;
					if (t>t_max) { t_max = t; }
					if (t<t_min) { t_min = t; }
					System.out.print(".");
				}
				System.out.println(" done");
				System.out.println("count "+count);
				System.out.println("Result:");
				// Integer average of ms per read. A count of 0 makes this division throw
				// ArithmeticException.
				System.out.println("  ave   " + (t_sum/count));
				System.out.println("  min   " + (t_min));
				System.out.println("  max   " + (t_max));
		
		} else if ("layer".equalsIgnoreCase(type)) {
			// prints a shell script that renders count random extents
			scale = Integer.parseInt(args[2]);
			// The '>' truncates the log once, and every render command then appends its stderr
			// with '2>>', so the log holds only this script's run.
			System.out.println("echo \"SCALE (1:"+scale+")\" > /home/mapuser/maptest/out.txt");
			for (int ii=0; ii<count; ii++) {
				System.out.println(pt.createCommand(scale)+" 2>> /home/mapuser/maptest/out.txt");
			}
			System.out.println("# =====================");
		} else {
			// Any other mode prints this message and ends normally.
			System.out.println("not yet supported");
		}
	}
}
