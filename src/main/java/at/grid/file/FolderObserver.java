/*
 * Reports names that appear in a folder by comparing folder listings taken about a second apart.
 * The constructor creates the folder when it is absent, and run takes a first listing as the
 * baseline, so only names added later reach the listener. The flag running asks the loop to end.
 * The flag active, which isRunning returns, stays true until the loop has actually ended.
 */
package at.grid.file;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Polls the folder once a second and hands the names of files new in it to the listener, from
 * this thread. Files already in the folder when the observer starts are not reported.
 */
public class FolderObserver extends Thread
{
    private File folder;
    private boolean running = false;
    private ArrayList<String> filenames = new ArrayList<String>();
    private ArrayList<String> newfilenames = new ArrayList<String>();
    FolderListener listener;
    private boolean active = false;

    public FolderObserver( File f )
    {
        super();
        folder = f;
        if( folder.exists() && !folder.isDirectory() )
        {
            throw new IllegalArgumentException( "The defined folder '" + f.getAbsolutePath() + "' is not a folder" );
        }
        folder.mkdirs();
    }

    public void stopRunning(){
        running = false;
    }

    public boolean isRunning(){
        return active;
    }

    public synchronized void registerListener( FolderListener l )
    {
        listener = l;
    }

    private ArrayList<String> list()
    {
        String[] names = folder.list();
        return names == null ? new ArrayList<String>() : new ArrayList<String>( Arrays.asList( names ) );
    }

    @Override
    public void run()
    {
        filenames = list();
        running = true;
        active = true;
        // A stop request is seen only after the current sleep and callback have finished;
        // interrupts are swallowed and do not end the loop.
        while( running )
        {
            try
            {
                Thread.sleep( 1000 );
            }
            catch( InterruptedException ex )
            {
                // do nothing
            }
            ArrayList<String> current = list();
            newfilenames = new ArrayList<String>( current );
            newfilenames.removeAll( filenames );
            // The newest listing becomes the baseline, so a name removed and added back within one
            // interval goes unreported.
            filenames = current;
            if( !newfilenames.isEmpty() && listener != null )
            {
                listener.onNewFiles( this, newfilenames );
            }
        }
        active = false;
    }

}
