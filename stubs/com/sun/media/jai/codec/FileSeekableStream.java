/*
 * Stand-in for the JAI codec class of this name (JAI is not served by any registry): only the
 * members that at.grid calls, for TIFF decoding through the JDK's own javax.imageio reader.
 */
package com.sun.media.jai.codec;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * Image data read from a file.
 */
public class FileSeekableStream extends SeekableStream {

    private final File file;

    public FileSeekableStream(File file) throws FileNotFoundException {
        if (!file.isFile()) {
            throw new FileNotFoundException(file.getPath());
        }
        this.file = file;
    }

    @Override
    File getFile() {
        return file;
    }
}
