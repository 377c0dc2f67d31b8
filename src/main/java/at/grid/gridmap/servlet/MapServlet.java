package at.grid.gridmap.servlet;

import at.grid.gridmap.util.MapExtent;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Serves map images drawn by a MapServer CGI. A GET with the parameter mapext ("xmin ymin xmax
 * ymax", or "xmin ymin xmax" with ymax taken from the map size; '+' may separate the values)
 * returns the image of that extent; without it the full extent is drawn. The subclass defines
 * the map: extent, layers, mapfile per scale, size, CGI address, scale bar and image type. The
 * init parameter serverCGI, where set, replaces the CGI address.
 */
public abstract class MapServlet extends HttpServlet {

	/** screen resolution the scale is worked out with, as in PerformanceTester */
	protected static final double DPI = 82;

	/** @return full extent as "xmin+ymin+xmax" */
	protected abstract String getFullext();

	/** @return layer names, separated by spaces */
	protected abstract String getLayers();

	/** @return path of the mapfile for the scale (1:scale) */
	protected abstract String getMapfile(double scale);

	/** @return image size in pixels as "width+height" */
	protected abstract String getMapsize();

	/** @return address of the MapServer CGI */
	protected abstract String getServerCGI();

	protected abstract boolean hasScalebar();

	/** @return image type, such as "png" */
	protected abstract String getImageFormat();

	@Override
	protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws IOException {
		String[] size = getMapsize().split("[+ ]");
		double width = Double.parseDouble(size[0]);
		double height = Double.parseDouble(size[1]);
		String ext = req.getParameter("mapext");
		MapExtent extent = parseExtent(ext != null ? ext : getFullext(), width, height);
		if (!extent.isValid()) {
			resp.sendError(HttpServletResponse.SC_BAD_REQUEST, "Invalid extent '" + ext + "'");
			return;
		}
		// ground width over the width of the image on the screen, both in metres
		double scale = (extent.getXmax() - extent.getXmin()) / (width / DPI * 0.0254);
		String cgi = getInitParameter("serverCGI");
		StringBuilder url = new StringBuilder(cgi != null ? cgi : getServerCGI());
		url.append("?mode=map&map=").append(encode(getMapfile(scale)));
		url.append("&mapext=").append(encode(extent.getXmin() + " " + extent.getYmin() + " "
				+ extent.getXmax() + " " + extent.getYmax()));
		url.append("&mapsize=").append(encode(size[0] + " " + size[1]));
		url.append("&layers=").append(encode(getLayers()));
		url.append("&map_imagetype=").append(encode(getImageFormat()));
		if (hasScalebar()) {
			url.append("&map_scalebar_status=embed");
		}
		HttpURLConnection con = (HttpURLConnection) new URL(url.toString()).openConnection();
		if (con.getResponseCode() != HttpURLConnection.HTTP_OK) {
			resp.sendError(HttpServletResponse.SC_BAD_GATEWAY, "Map server answered " + con.getResponseCode());
			return;
		}
		String type = con.getContentType();
		resp.setContentType(type != null ? type : "image/" + getImageFormat());
		try (InputStream in = con.getInputStream()) {
			in.transferTo(resp.getOutputStream());
		}
	}

	/**
	 * @return the extent of three values (ymax from the map's aspect ratio) or four values; an
	 *         invalid extent for any other text
	 */
	private static MapExtent parseExtent(String text, double width, double height) {
		String[] v = text.trim().split("[+ ]+");
		if (v.length == 3) {
			try {
				return new MapExtent(Double.parseDouble(v[0]), Double.parseDouble(v[2]), Double.parseDouble(v[1]), width, height);
			} catch (NumberFormatException ex) {
				// invalid, as below
			}
		} else if (v.length == 4) {
			return new MapExtent(v[0], v[2], v[1], v[3]);
		}
		return new MapExtent(1, 0, 1, 0);
	}

	private static String encode(String s) {
		return URLEncoder.encode(s, StandardCharsets.UTF_8);
	}
}
