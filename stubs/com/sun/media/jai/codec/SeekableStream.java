/*
 * Stand-in for the JAI codec class of this name (JAI is not served by any registry): only the
 * members that at.grid calls, for TIFF decoding through the JDK's own javax.imageio reader.
 */
package com.sun.media.jai.codec;

import java.io.File;

/**
 * Source of image data for an ImageDecoder.
 */
public abstract class SeekableStream {

    /**
     * @return the file the data comes from
     */
    abstract File getFile();
}
