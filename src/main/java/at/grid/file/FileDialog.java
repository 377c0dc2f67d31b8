package at.grid.file;

import java.awt.Component;
import java.awt.Container;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;

import javax.swing.JFileChooser;
import javax.swing.JTextField;
import javax.swing.filechooser.FileFilter;

/**
 * Wiederverwendbare Klasse für einen Dialog zum Auswählen einer Datei,
 * ruft intern einen JFileChooser auf
 */


public class FileDialog {
    
    /**
     * Created anew by each openDialog call; the selection getters need openDialog to have run.
     */
    private JFileChooser fileChooser;	// zugrunde liegender FileChooser	
    
    /**
     *  Konstante für Datei-Ladedialog bzw. Speicherdialog		
     */
    public static final int TYPE_LOAD=0;
    public static final int TYPE_SAVE=1;
    public static final int TYPE_ADD=2;
    
    /*
     * Boolean, das mit true belegt ist, wenn der FileChooser mit Abbrechen verlassen wurde
     */
    boolean cancelled = false;
    
    /*
     * Variable, um ein spezielles Dateiformat festzulegen (ohne Punkt). 
     * Falls null ist nichts festgelegt.
     */
    String forcedExtension = null;
    
    /**
     * Konstruktor ohne Öffnen des Dialogs.
     */
    public FileDialog() {	
    }
    
    /**
     * Konstruktor, öffnet den FileDialog. Parameter wie beim FileChooser
     */
    public FileDialog(String title, int type, File root, FileFilter filter)	{
        this();
        openDialog(title, type, root, filter, false, true);
    }
    
    /**
     * Konstruktor, öffnet den FileDialog. Parameter wie beim FileChooser
     */
    public FileDialog(String title, int type, File root, FileFilter filter, boolean allowMulti)
    {
        this();
        openDialog(title, type, root, filter, allowMulti, true);
    }
    
    /**
     * Konstruktor, öffnet den FileDialog. Parameter wie beim FileChooser
     */
    public FileDialog(String title, int type, File root, FileFilter filter, boolean allowMulti, boolean allowAllFileFilter)
    {
        this();
        openDialog(title, type, root, filter, allowMulti, allowAllFileFilter);
    }
    
    /**
     * Konstruktor, öffnet den FileDialog. Parameter wie beim FileChooser
     */
    public FileDialog(String title, int type, File root, FileFilter filter, String ext)
    {
        this();
        forcedExtension = ext;
        openDialog(title, type, root, filter, false, true);
    }
    
    /**
     * Konstruktor, öffnet den FileDialog. Parameter wie beim FileChooser
     */
    public FileDialog(String title, int type, File root, FileFilter filter, String ext, boolean allowMulti)
    {
        this();
        forcedExtension = ext;
        openDialog(title, type, root, filter, allowMulti, true);
    }
    
    /**
     * Konstruktor, öffnet den FileDialog. Parameter wie beim FileChooser
     */
    public FileDialog(String title, int type, File root, FileFilter filter, String ext, boolean allowMulti, boolean allowAllFileFilter)
    {
        this();
        forcedExtension = ext;
        openDialog(title, type, root, filter, allowMulti, allowAllFileFilter);
    }
    
    /**
     * Gibt die selektierten Dateien als FileArray zurück, null, wenn kein File
     * ausgewählt wurde und einelementiges File-Array wenn nur eine Datei ausgewählt wurde.
     * Bei Abbruch (wenn cancelled == true) wird auch null zurückgegeben
     * @return File[]
     */
    public File[] getSelectionMultiple()
    {
        // A cancelled dialog returns null even if the chooser still holds a selection.
        if(cancelled)
            return null;
        File[] selectedFiles = fileChooser.getSelectedFiles();
        if(selectedFiles == null)
            return null;
        // A single file goes through getSelection so the "." and extension rules apply; several
        // files are returned as the chooser gives them. In single mode the chooser reports none.
        if(selectedFiles.length <= 1) {
            File f = getSelection();
            return f == null ? null : new File[]{f};
        }
        return selectedFiles;
        
    }
    
    /**
     * Gibt die selektierte Datei als File zurück oder null, wenn kein File
     * ausgewählt wurde
     * Bei Abbruch (wenn cancelled == true) wird auch null zurückgegeben
     * @return File
     */
    public File getSelection()
    {
        if(cancelled)
            return null;
        File f = fileChooser.getSelectedFile();
        // The text field set to "." makes the chooser report a file named "." inside the current
        // directory; its parent is that directory.
        if(f != null && ".".equals(f.getName()))
            f = f.getParentFile();
        // The extension is added only to non-directories lacking it, compared case-insensitively:
        // with "csv", "data" becomes "data.csv" and "DATA.CSV" stays.
        if(forcedExtension != null && !f.isDirectory())
            if(!f.getName().toLowerCase().endsWith("."+forcedExtension.toLowerCase()))
                f = new File(f.getParentFile(), f.getName() + "."+forcedExtension);
        return f;
    }
    
    /**
     * Cancelled wird mit true gesetzt, wenn der User den Dialog abgebrochen hat
     */
    public boolean getCancelled()   {
        return cancelled;
    }
    
    /**
     * Zum Öffnen des Filedialogs aufgerufen
     */
    public final void openDialog(String title, int type, File root, FileFilter filter, boolean allowMulti, boolean allowAllFileFilter)
    {
        fileChooser = new JFileChooser();
        cancelled = false;
        // Directories must be selectable so that the "." entry can hand one back.
        fileChooser.setFileSelectionMode(JFileChooser.FILES_AND_DIRECTORIES );
        fileChooser.setCurrentDirectory(root);
        fileChooser.setDialogTitle(title);
        fileChooser.setFileFilter(filter);
        fileChooser.setMultiSelectionEnabled(allowMulti);
        fileChooser.setAcceptAllFileFilterUsed(allowAllFileFilter);
        fileChooser.addPropertyChangeListener(new PropertyChangeListener() {

            // setCurrentDirectory below fires further property changes; this flag drops them while
            // one is handled, avoiding recursion.
            private boolean handlingEvent = false;
            @Override
            public void propertyChange(PropertyChangeEvent e) {
                if(handlingEvent)
                    return;
                handlingEvent = true;
                String propertyName = e.getPropertyName();

                if(propertyName.equals(JFileChooser.SELECTED_FILE_CHANGED_PROPERTY)
                        ||
                        propertyName.equals(JFileChooser.DIRECTORY_CHANGED_PROPERTY))
                {
                    File selectedFile = (File) e.getNewValue();
                    // Choosing a directory opens it and writes "." into the name field, so
                    // approving then picks that directory itself.
                    if(selectedFile !=null && selectedFile.isDirectory()) {
                        // dies wird als Directory-Change gewertet
                        fileChooser.setCurrentDirectory(selectedFile);    		    	
                        disableDirectorySelection(fileChooser);
                    }
                }
                handlingEvent = false;
            }
        });
        int result;
        // A null parent shows the dialog without an owner window; the call blocks until it closes.
        if (type==TYPE_LOAD)
            result = fileChooser.showOpenDialog(null);
        else if (type==TYPE_SAVE)
            result = fileChooser.showSaveDialog(null);
        else 
            result = fileChooser.showDialog(null, "Hinzufügen");
        
        // Only CANCEL_OPTION sets cancelled; each dialog starts without it.
        switch (result) {
            case JFileChooser.CANCEL_OPTION:
                cancelled = true;
        }
    }
    
    /**
     * Setzt das erste gefundene Textfeld im Container auf "."
     * @return true, wenn ein Textfeld gefunden wurde
     */
    public boolean disableDirectorySelection(Container c)
    {
        // Depth-first over nested containers; only the first JTextField found, in component order,
        // is changed.
        Component[] cmps = c.getComponents();
        for (Component cmp : cmps)
        {
            if(cmp instanceof JTextField)
            {
                ((JTextField) cmp).setText(".");
                return true;
            }

            if(cmp instanceof Container)
            {
                if(disableDirectorySelection((Container) cmp))
                    return true;
            }

        }
        return false;
    }
}
