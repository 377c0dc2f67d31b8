/*
 * Supplies fixed map settings by overriding protected MapServlet methods, choosing the mapfile
 * path from the requested scale.
 */
package at.grid.gridmap.servlet.demo;

import at.grid.gridmap.servlet.MapServlet;

public class InnsbruckMapServlet extends MapServlet {
		
	protected String getFullext() {
		return "4096936+2288265+4106598";
	}

	protected String getLayers() {
		return "schummer rothos administration landcover wa poi";
	}

	/**
	 * Bounds are inclusive and checked in order. A scale up to 2500 yields 04.map, 2501 to 12500
	 * yields 03.map, and 12501 to 23500 yields 02.map; every larger scale yields 01.map.
	 */
	protected String getMapfile(double scale) {
		String mapfile = "/var/wwwdata/innsbruck/gridmap_";
        if(scale<=2500) {
        	mapfile = mapfile + "04.map";
        }else if(scale<=5500) {
            mapfile = mapfile + "03.map";
        }else if(scale<=12500) {
            mapfile = mapfile + "03.map";
        }else if(scale<=23500) {
            mapfile = mapfile + "02.map";
        }else if(scale<=50000) {
            mapfile = mapfile + "01.map";
        }else {
            mapfile = mapfile + "01.map";
        }
		return mapfile;
	}

	protected String getMapsize() {
		return "600+400";
	}

	protected String getServerCGI() {
		return "http://maps2.example/cgi-bin/mapserv500";
	}

	protected boolean hasScalebar() {
		return true;
	}

	protected String getImageFormat() {
		return "png";
	}

}
