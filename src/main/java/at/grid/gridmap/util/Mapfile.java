package at.grid.gridmap.util;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.HashMap;
import java.util.Vector;

/**
 * reads the contents of an CSV-file and generates the Layer-entries of the Mapfile
 */
public class Mapfile {
	public static String version = "1.0, 19.10.2007";
	private File fCSV;
	private Vector<String> out;
	private File dir;
	private HashMap<String,Vector<String>> mapOut;
	private String dbName;
	private String dbHost;
	
	/**
	 * Defaults to the working directory, database "teleatlas" on localhost.
	 */
	public Mapfile(){
		this(new File("."),"teleatlas","localhost");
	}
	
	public Mapfile(File f, String db, String host) {
		this.dir=f;
		this.dbName=db;
		this.dbHost=host;
	}
	
	/**
	 * Appends all lines of a file to the given Vector
	 * @param fn - filename, relative to the working directory
	 * @param out - Vector the lines are added to
	 * @throws IllegalArgumentException
	 * @throws IOException
	 */
	public void readExternalFile(String fn, Vector<String> out) throws IllegalArgumentException, IOException {
		File f = new File(dir,fn);
		if (!f.exists() || !f.isFile()) {
			throw new IllegalArgumentException("'"+fn+"' does not exist or is not a file");
		}
		BufferedReader fl = new BufferedReader(new FileReader(f));
		String ln;
		while((ln=fl.readLine())!=null) {
			out.add(ln);
		}
		fl.close();
	}
	
	/**
	 * 
	 * @param head - filename of the header, written before the layers
	 * @param foot - filename of the footer, written after the layers
	 * @param csv - filename of the .csv-file 
	 * @param fnOut - Filename, to save the created mapfile to
	 * @throws IllegalArgumentException
	 * @throws IOException
	 */
	private void readCSVfile(String head, String foot, String csv, String fnOut) throws IllegalArgumentException, IOException {
		// The CSV begins with eight header rows: layer names, groups, connection types,
		// processing, data, filter, type and labelitem. Their first two columns are the scale
		// columns and are skipped. Every later row is one scale range (min, max, then one style
		// cell per layer) and produces its own mapfile.
		File f = new File(dir,csv);
		if(!f.exists() || !f.isFile()) {
			throw new IllegalArgumentException("'"+csv+"' does not exist or is not a file");
		}
		BufferedReader fl = new BufferedReader(new FileReader(f));
		
		
		// Layer-Names
		String ln[] = fl.readLine().split(";", -1);
		if (ln==null) {throw new IOException("'"+csv+"' is empty");}
		// erste zwei Elemente = Scale.Min, Scale.Max 
		int size = ln.length-2;
		
		// Layer count is the column count minus the two scale columns, e.g. 6 columns give 4
		// layers.
		String[] layers = new String[size];
		for(int ii=0; ii<size; ii++) {
			layers[ii] = new String(ln[ii+2]);
		}
		
		
		//get layergroup
		ln = fl.readLine().split(";", -1);
		if (ln==null) {throw new IOException("'"+csv+"' has insufficient length");}
		// Every header row must have as many columns as the names row, or an IOException is
		// thrown.
		if (ln.length!=size+2) {throw new IOException("'"+csv+"' has irregular line lengths");}
		String[] groups = new String[size];
		for(int ii=0; ii<size; ii++) {
			groups[ii] = new String(ln[ii+2]);
		}
		
		//get connectiontype
		ln = fl.readLine().split(";", -1);
		if (ln==null) {throw new IOException("'"+csv+"' has insufficient length");}
		if (ln.length!=size+2) {throw new IOException("'"+csv+"' has irregular line lengths");}
		String[] connectiontype = new String[size];
		for(int ii=0; ii<size; ii++) {
			connectiontype[ii] = new String(ln[ii+2]);
		}
		
		//get processing
		ln = fl.readLine().split(";", -1);
		if (ln==null) {throw new IOException("'"+csv+"' has insufficient length");}
		if (ln.length!=size+2) {throw new IOException("'"+csv+"' has irregular line lengths");}
		String[] processing = new String[size];
		for(int ii=0; ii<size; ii++) {
			processing[ii] = new String(ln[ii+2]);
		}
		
		
		//get data
		ln = fl.readLine().split(";", -1);
		if (ln==null) {throw new IOException("'"+csv+"' has insufficient length");}
		if (ln.length!=size+2) {throw new IOException("'"+csv+"' has irregular line lengths");}
		String[] data = new String[size];
		for(int ii=0; ii<size; ii++) {
			data[ii] = new String(ln[ii+2]);
		}
		
		//get filter
		ln = fl.readLine().split(";", -1);
		if (ln==null) {throw new IOException("'"+csv+"' has insufficient length");}
		if (ln.length!=size+2) {throw new IOException("'"+csv+"' has irregular line lengths");}
		String[] filter = new String[size];
		for(int ii=0; ii<size; ii++) {
			filter[ii] = new String(ln[ii+2]);
		}
		

		//get type
		ln = fl.readLine().split(";", -1);
		if (ln==null) {throw new IOException("'"+csv+"' has insufficient length");}
		if (ln.length!=size+2) {throw new IOException("'"+csv+"' has irregular line lengths");}
		String[] type = new String[size];
		for(int ii=0; ii<size; ii++) {
			type[ii] = new String(ln[ii+2]);
		}
		
		//get labelitem
		ln = fl.readLine().split(";", -1);
		if (ln==null) {throw new IOException("'"+csv+"' has insufficient length");}
		if (ln.length!=size+2) {throw new IOException("'"+csv+"' has irregular line lengths");}
		String[] labelitem = new String[size];
		for(int ii=0; ii<size; ii++) {
			labelitem[ii] = new String(ln[ii+2]);
		}
		
		// Layer-Definitions, one mapfile per scale range
		int counter=1;
		String line;
		while((line=fl.readLine())!=null) {
			ln = line.split(";", -1);
			// The limit -1 keeps trailing empty cells, so every row has all its columns.
			if (ln.length!=size+2) {throw new IOException("'"+csv+"' has irregular line lengths");}
			
			out = new Vector<String>();
			// Prolog
			String minScale = ln[0].replace("'","");
			String maxScale = ln[1].replace("'","");
			String scaleKey = "";
			if (minScale.length()>0) {scaleKey = scaleKey + minScale; }
			scaleKey = scaleKey + "-";
			if (maxScale.length()>0) {scaleKey = scaleKey + maxScale; }
			out.add("# SCALE RANGE "+minScale+" - "+maxScale);
			// Each range gets its own copy of the header, after the scale-range comment line.
			readExternalFile(head,out);
			
			// Inner LAYER definitions for this scale range
			int layercounter=0;
			for(int ii=0; ii<size; ii++) {
				String style = ln[ii+2];
				// An empty style cell leaves the layer out of this range. layercounter numbers
				// only the layers written, starting at 0.
				if (style.length()>0) {
					out.add("");
					out.add("# -------------");
					out.add("");
					out.add("# Nr. "+layercounter);
					out.add("LAYER");
					out.add("GROUP "+groups[ii]);
					out.add("NAME " + layers[ii]);
					
					//connectiontype
					if("postgis".equalsIgnoreCase(connectiontype[ii])){
						out.add("CONNECTION 'user=mapuser host="+this.dbHost+" dbname="+this.dbName+"'");
						out.add("CONNECTIONTYPE postgis");
						out.add("PROCESSING '"+processing[ii]+"'");
					}
					//type
					if("raster".equalsIgnoreCase(type[ii])){
						out.add("TYPE RASTER");
						out.add(style);
					}else{
						out.add("DATA '" + data[ii] + "'");
						if (filter[ii].length()>0) { out.add("FILTER \""+filter[ii]+"\""); }
						
						out.add("    TYPE " + type[ii]);
						if (labelitem[ii].length()>0) { out.add("LABELITEM '"+labelitem[ii]+"'"); }
						// The style is wrapped in CLASS ... END unless it already contains "CLASS"
						// anywhere.
						if (style.indexOf("CLASS")<0) { out.add("CLASS"); }
						out.add(style);
						if (style.indexOf("CLASS")<0) { out.add("END"); }
					}
					out.add("END");
					layercounter=layercounter+1;
				}
			}
			// Epilog
			readExternalFile(foot,out);
			// Files are numbered from 01 in row order and zero-padded to two digits, e.g. prefix
			// "city_" and the third range give city_03.map. From 100 on, the number has three
			// digits.
			String filename = fnOut+(counter<10?"0":"")+counter+".map";
			save(filename,out);
			counter=counter+1;
		}
		fl.close();
	}

	/**
	 * Saves the Vector to a file
	 * @param fn - Filename, to save
	 * @throws IOException
	 */
	public void save(String fn, Vector<String> out) throws IllegalArgumentException, IOException {
		// Resolved against dir; an existing file is overwritten.
		File f = new File(dir,fn);
		FileWriter fw = new FileWriter(f);
		for(String ln : out) {
			fw.write(ln+"\n");
		}
		fw.close();
		System.out.println("saved '"+fn+"'");
	}
	
	/**
	 * Starts the application
	 * @param args - String containing the parameters 
	 * @throws Exception
	 * Supported Parameters::
	 * <p><b>DB</b><br/> Name of the Database</p>
	 * <p><b>HOST</b><br/> Host of the Database</p>
	 * <p><b>PREFIX</b><br/> Name of the mapfile, to generate</p>
	 */
	public static void main(String args[]) throws Exception {
		// ----------------------------------
		// getting arguments
		// ----------------------------------
		boolean showHelp = false;
		String dbname="teleatlas";
		String prefix="";
		String host="localhost";
		// Arguments are key=value, and keys must be lowercase "db", "host" or "prefix". An
		// argument without '=' or with an unknown key prints help and exits with status 0. Only
		// the text between the first and second '=' is used, e.g. "db=a=b" gives "a".
		for (String a : args) {
			String s[] = a.split("=");
			if (s.length==1) { // no value given
				showHelp=true;
			} else if ("db".equals(s[0])) {
				dbname=s[1];
			} else if ("host".equals(s[0])) {
				host=s[1];
			} else if ("prefix".equals(s[0])) {
				prefix=s[1];
			} else {
				System.out.println("Unknown flag '"+s[0]+"'");
				showHelp=true;
			}
		}
		if (showHelp) {
			System.out.println("Mapfile DB=database_name [PREFIX=fileprefix]"+version);
			System.exit(0);
		}
		File dir = new File(".");
		String fn_map;
		// A non-empty prefix gets an underscore, so prefix=city writes city_01.map; no prefix
		// writes 01.map.
		if(!"".equals(prefix)){
			fn_map=prefix+"_";
		}else{
			fn_map="";
		}
	
		// Input names are fixed and resolved in the working directory.
		String fn_csv = "data.csv";
		String fn_head = "header.map";
		String fn_foot = "footer.map";
		
		Mapfile m = new Mapfile(dir, dbname, host);
		m.readCSVfile(fn_head,fn_foot,fn_csv,fn_map);
	}
}
