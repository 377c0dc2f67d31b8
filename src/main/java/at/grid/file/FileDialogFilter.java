package at.grid.file;

import java.io.File;

/**
 * Interface für einen Dateifilter.
 */

public interface FileDialogFilter {
    
    /**
     * Returns true if f should be accepted by this filter.
     */
    public boolean checkFile ( File f );
}
