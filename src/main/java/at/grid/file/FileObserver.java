/*
 * Follows a text file the way tail does. run opens one reader, reads every line up to the current
 * end and passes each to the registered listener, then sleeps and reads again, so lines appended
 * later are delivered once. The running flag asks the loop to stop, while active reports whether
 * run is still inside it. setFileAndRerun waits on active before starting a fresh thread over this
 * object.
 */
package at.grid.file;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Polls the file once a second and hands the lines read to the listener, from this thread.
 */
public class FileObserver extends Thread
{
    private File file;
    private volatile boolean running = false;
    private ArrayList<String> filenames = new ArrayList<String>();
    private ArrayList<String> newfilenames = new ArrayList<String>();
    public boolean newfiles = false;
    FileListener listener;
    private volatile boolean active = false;
    
    /**
     * Rejects a path that exists but is not a regular file, and creates the parent folders; a
     * missing file itself passes here, but run then fails to open it.
     */
    public FileObserver( File f )
    {
        super();
        file = f;
        if( file.exists() && !file.isFile() )
        {
            throw new IllegalArgumentException( "The defined file '" + f.getAbsolutePath() + "' is not a file" );
        }
        File parent = file.getAbsoluteFile().getParentFile();
        if( parent != null )
        {
            parent.mkdirs();
        }
    }
    
    public FileObserver( String fn )
    {
        this( new File( fn ) );
    }
    
    
    /**
     * Only ends the current loop; the new file is read once run is started again.
     */
    public void setFile( File f )
    {
        running = false;
        file = f;
    }
    
    /**
     * Polls every 10 ms until the old loop has left run; if it never started, active is false and
     * this proceeds at once.
     */
    public void setFileAndRerun( File f )
    {
        stopRunning();
        while( isRunning() )
        {
            try
            {
                Thread.sleep( 10 );
            }
            catch( InterruptedException ex )
            {
                // wait on
            }
        }
        file = f;
        // The loop runs again on a thread of its own, as a Thread is started only once.
        new Thread( this ).start();
    }
    
    public File getFile()
    {
        return file;
    }

    public void setRunning( boolean r )
    {
        running = r;
    }
    
    public void stopRunning(){
        running = false;
    }
    
    /**
     * Reflects active, not running: true only while run holds the reader open.
     */
    public boolean isRunning(){
        return active;
    }
    
    public synchronized void registerListener( FileListener l )
    {
        listener = l;
    }
    
    public synchronized void unregisterListener()
    {
        listener = null;
    }
    
    @Override
    public void run()
    {   
        try( BufferedReader reader = new BufferedReader( new FileReader( file ) ) )
        {
            // Set inside run, so a stopRunning call made before the thread gets here is
            // overridden.
            running = true;
            active = true;
            while( running )
            {
                // Reads to the current end; later reads pick up appended lines.
                String ln;
                while( (ln = reader.readLine()) != null )
                {
                    if( listener != null )
                    {
                        listener.onFileChanged( this, ln );
                    }
                }
                // A stop request is noticed only after this pause, so stopping can take about a
                // second.
                try
                {
                    Thread.sleep( 1000 );
                }
                catch( InterruptedException ex )
                {
                    // do nothing
                }
            }
        }
        catch( FileNotFoundException ex )
        {
            Logger.getLogger( FileObserver.class.getName() ).log( Level.SEVERE, null, ex );
        }
        catch( IOException ex )
        {
            Logger.getLogger( FileObserver.class.getName() ).log( Level.SEVERE, null, ex );
        }
        // Cleared on every exit, including a failed open, which setFileAndRerun relies on.
        active = false;
    }
    
}
