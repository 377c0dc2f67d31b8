/*
 * Callback receiving a FolderObserver together with a list of file names.
 */
package at.grid.file;

import java.util.ArrayList;

public interface FolderListener {
    
    public void onNewFiles(FolderObserver o, ArrayList<String> filenames);
}
