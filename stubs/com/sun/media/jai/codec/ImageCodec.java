/*
 * Stand-in for the JAI codec class of this name (JAI is not served by any registry): only the
 * members that at.grid calls, for TIFF decoding through the JDK's own javax.imageio reader.
 */
package com.sun.media.jai.codec;

/**
 * Creates decoders by format name.
 */
public class ImageCodec {

    /**
     * @param name  format name, such as "tiff"
     * @param src   image data
     * @param param decoding parameters; not used
     * @return a decoder reading src with the JDK's reader for that format
     */
    public static ImageDecoder createImageDecoder(String name, SeekableStream src, Object param) {
        return new ImageDecoder(name, src);
    }
}
