/*
 * Stand-in for the JAI codec class of this name (JAI is not served by any registry): only the
 * members that at.grid calls, for TIFF decoding through the JDK's own javax.imageio reader.
 */
package com.sun.media.jai.codec;

import java.awt.image.Raster;
import java.io.IOException;
import java.util.Iterator;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;

/**
 * Decodes the pages of an image through javax.imageio.
 */
public class ImageDecoder {

    private final String format;
    private final SeekableStream src;

    ImageDecoder(String format, SeekableStream src) {
        this.format = format;
        this.src = src;
    }

    /**
     * @param page 0-based page (image) number
     * @return the page's raster with its samples as stored, one band per sample
     */
    public Raster decodeAsRaster(int page) throws IOException {
        Iterator<ImageReader> readers = ImageIO.getImageReadersByFormatName(format);
        if (!readers.hasNext()) {
            throw new IOException("No reader for format '" + format + "'");
        }
        ImageReader reader = readers.next();
        try (ImageInputStream in = ImageIO.createImageInputStream(src.getFile())) {
            reader.setInput(in);
            return reader.read(page).getRaster();
        } finally {
            reader.dispose();
        }
    }
}
