/*
 * Times how long fetching a URL takes, whether decoded as an image, read as text lines or drained
 * as characters. main repeats the character fetch a given number of times and prints average, min
 * and max milliseconds. All three fetch methods write the shared static fields url, t0 and t1.
 * After any call, those fields hold that call's address and its start and end times.
 */
package at.grid.gridmap.util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Date;

import javax.imageio.ImageIO;

public class Performance {

	/**
	 * Start and end of the latest fetch; each get method overwrites both.
	 */
	static public Date t0, t1;
	static public URL url;

	
	static public long getImage(String address) throws MalformedURLException, IOException {
		url = new URL(address);
		t0 = new Date();
		ImageIO.read(url);
		t1 = new Date();
		return t1.getTime()-t0.getTime();
	}
	
	static public long getText(String address) throws MalformedURLException, IOException {
		url = new URL(address);
		t0 = new Date();
		BufferedReader in = new BufferedReader(new InputStreamReader(url.openStream()));
		// Discards the lines, so the loop only drains the stream and the timing covers the full
		// download.
		while (in.readLine() != null) {}
		in.close();
		t1 = new Date();
		return t1.getTime()-t0.getTime();
	}

	static public long getData(String address) throws MalformedURLException, IOException {
		url = new URL(address);
		t0 = new Date();
		InputStreamReader in = new InputStreamReader(url.openStream());
		while(in.read()>=0) {}
		in.close();
		t1 = new Date();
		return t1.getTime()-t0.getTime();
	}
	
	public static void main(String[] args) throws Exception {
		if (args.length!=2) {
			System.out.println("Usage: PERFORMANCE count url");
			System.out.println("This program reads HTML data or images and measures");
			System.out.println("the time required to read both.");
			System.out.println("COUNT defines the length of the loop of repeated reading.");
			System.out.println("URL is the URL to be read.");
			System.exit(0);
		}
		// The count must parse as an int; otherwise NumberFormatException ends the run.
		int c = Integer.parseInt(args[0]);
		String u = args[1];
		long t = 0, t_sum = 0, t_max = 0, t_min = 9999999;
		for (int ii=0; ii<c;ii++) {
			t = getData(u);
			t_sum = t_sum + t;
			if (t>t_max) { t_max = t; }
			if (t<t_min) { t_min = t; }
			System.out.print(".");
		}
		System.out.println(" done");
		System.out.println("count "+c);
		System.out.println("Result:");
		// Integer division, so 1000 ms over 3 reads prints 333. A count of 0 leaves the loop
		// empty, and this division then throws ArithmeticException.
		System.out.println("  ave   " + (t_sum/c));
		System.out.println("  min   " + (t_min));
		System.out.println("  max   " + (t_max));
	}
}
