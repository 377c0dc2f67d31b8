/*
 * Swing file filter that accepts directories and files whose lowercased extension exactly matches
 * one of a comma-separated list.
 */
package at.grid.file;

import at.grid.util.Util;

import java.io.File;
import java.util.ArrayList;

import javax.swing.filechooser.FileFilter;

public class FileExtensionFilter extends FileFilter {

    ArrayList<String> extensions;
    String description;
    
    /**
     * Entries are lowercased but not trimmed, so "csv,txt" yields ["csv","txt"].
     */
    public FileExtensionFilter(String extensions, String description){
        this.extensions = new ArrayList<String>();
        for(String s:extensions.split(",")){
            this.extensions.add(s.toLowerCase());
        }
        this.description = description;
    }
    
    @Override
    public boolean accept(File f) {
        // The extension is lowercased too, so "DATA.CSV" matches "csv"; directories pass
        // regardless, keeping folders navigable.
        String ext = Util.getFileExtension(f).toLowerCase();
        return extensions.contains(ext) || f.isDirectory();
    }

    @Override
    public String getDescription() {
        return description;
    }
    
}
