/*
 * Reads a timing log line by line, collects the numbers under a label and prints min, average and
 * max per label. Only lines that split into exactly four ':' fields count. Those containing 'total
 * time' go under the key TOTAL TIME, and the others need 'label,value' in their fourth field.
 */
package at.grid.gridmap.util;

import at.grid.util.Util;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Vector;

public class AnalysePerformanceTest {
	
	public static void main(String args[]) throws Exception {
		
		HashMap<String,ArrayList<Double>> map = new HashMap<String,ArrayList<Double>>();
		
		File f = new File("z:/maptest/out.txt");
		BufferedReader br = new BufferedReader(new FileReader(f));
		
		String ln;
				
		while((ln=br.readLine())!=null) {
			String lns[] = ln.split(":");
			if (lns.length==4) {
				if ( ln.indexOf("total time")>=0 ){
					ArrayList<Double> lst = map.get("TOTAL TIME");
					if (lst==null) {
						lst=new ArrayList<Double>();
						map.put("TOTAL TIME",lst);
					}
					// Drops the last character of the field before parsing, so ' 1.25s' becomes '
					// 1.25', which parseDouble reads as 1.25.
					lst.add(Double.parseDouble(lns[3].substring(0,lns[3].length()-1)));
					map.put("TOTAL TIME",lst);
				} else {
					String lns2[] = lns[3].split(",");
					if (lns2.length==2) {
						ArrayList<Double> lst = map.get(lns2[0]);
						if (lst==null) {
							lst=new ArrayList<Double>();
							map.put(lns2[0],lst);
						}
						lst.add(Double.parseDouble(lns2[1].substring(0,lns2[1].length()-1)));
						map.put(lns2[0],lst);
					}
				}
			}			
		}
		
		Vector<String> out = new Vector<String>();
		
		System.out.println("result:");
		for(String k:map.keySet()) {
			ArrayList<Double> lst = map.get(k);
			double vavg = 0;
			double vmin = 99999;
			double vmax = -1;
			for (double val:lst) {
				if (val<vmin) {
					vmin = val;
				}
				if (val>vmax) {
					vmax = val;
				}
				// Adds each value divided by the count, so 2, 4 and 6 give 2/3 + 4/3 + 6/3 = 4.
				vavg = vavg + val/lst.size();
			}
			out.add(
					Util.round(vmin,3)+"\t"+Util.round(vavg,3)+"\t"+Util.round(vmax,3)+"\t  "+k
			);
		}
		// Sorts whole tab-joined lines as text, so rows are ordered by their min column and not by
		// label.
		Collections.sort(out);
		for(String s : out) {
			System.out.println(s);
		}
	}
	
}
