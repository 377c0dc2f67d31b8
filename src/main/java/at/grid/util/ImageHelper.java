/*
 * Loads images into BufferedImage objects. The URL overload returns null for a null URL or an
 * IIOException. The File overload tries ImageIO first and, only on an IIOException, rereads the
 * file with a CMYK JPEG reader. If ImageIO returns null because no reader fits, that null is
 * returned without the fallback.
 */
package at.grid.util;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.net.URL;

import javax.imageio.IIOException;
import javax.imageio.ImageIO;
import javax.imageio.stream.FileImageInputStream;
import javax.imageio.stream.ImageInputStream;

import org.monte.media.jpeg.CMYKJPEGImageReader;
import org.monte.media.jpeg.CMYKJPEGImageReaderSpi;

public class ImageHelper {

    public static BufferedImage loadImage(URL imagefile) throws IOException {
    	if(imagefile==null) return null;
		try {
			return ImageIO.read(imagefile);
		} catch (IIOException e) {
			return null;
		}
    }

    public static BufferedImage loadImage(File imagefile) throws IOException {
    	BufferedImage img = null;
		try {
			return ImageIO.read(imagefile);
		} catch (IIOException e) { }
		// fall back to the CMYK JPEG reader for images ImageIO cannot decode
	    ImageInputStream iis = new FileImageInputStream(imagefile);
		try {
		    CMYKJPEGImageReader r = new CMYKJPEGImageReader(new CMYKJPEGImageReaderSpi());
		    r.setInput(iis);
		    // The embedded ICC profile is ignored, so the pixels are converted without it.
		    r.setIgnoreIccProfile(true);
		    img = r.read(0);
		} finally {
		    // The stream is closed even when decoding throws, and that exception still reaches the
		    // caller.
		    iis.close();
		}
		return img;
    }

}
