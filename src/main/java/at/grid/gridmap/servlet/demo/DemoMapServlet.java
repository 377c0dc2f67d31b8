/*
 * Supplies fixed map settings by overriding protected MapServlet methods: a '+'-separated extent,
 * a space-separated layer list, a 600 by 400 size, a CGI address, a scalebar flag, PNG output and
 * a mapfile path chosen from the requested scale.
 */
package at.grid.gridmap.servlet.demo;

import at.grid.gridmap.servlet.MapServlet;

public class DemoMapServlet extends MapServlet {
	
	protected String getFullext() {
		return "3929450+2135141+4520549";
	}

	protected String getLayers() {
		return "schummer administration landcover poi";
	}

	/**
	 * Picks one of twelve mapfiles, using inclusive upper bounds with the first match winning. For
	 * example, 6000 gives 12.map, 6001 gives 11.map, and any scale above 10000000 falls through to
	 * 01.map.
	 */
	protected String getMapfile(double scale) {
		String mapfile = "/var/wwwdata/ortsplan/gridmap_";
        if(scale<=6000) {
        	mapfile = mapfile + "12.map";
        }else if(scale<=12000) {
            mapfile = mapfile + "11.map";
        }else if(scale<=25000) {
            mapfile = mapfile + "10.map";
        }else if(scale<=50000) {
            mapfile = mapfile + "09.map";
        }else if(scale<=100000) {
            mapfile = mapfile + "08.map";
        }else if(scale<=200000) {
            mapfile = mapfile + "07.map";
        }else if(scale<=400000) {
            mapfile = mapfile + "06.map";
        }else if(scale<=1000000) {
            mapfile = mapfile + "05.map";
        }else if(scale<=2000000) {
            mapfile = mapfile + "04.map";
        }else if(scale<=3000000) {
            mapfile = mapfile + "03.map";
        }else if(scale<=10000000) {
            mapfile = mapfile + "02.map";
        }else {
            mapfile = mapfile + "01.map";
        }
		return mapfile;
	}

	protected String getMapsize() {
		return "600+400";
	}

	protected String getServerCGI() {
		return "http://maps1.example/cgi-bin/mapserv500";
	}

	protected boolean hasScalebar() {
		return true;
	}

	protected String getImageFormat() {
		return "png";
	}


}
