/*
 * Callback receiving each line a FileObserver reads, with that observer.
 */
package at.grid.file;

public interface FileListener
{
    public void onFileChanged(FileObserver o, String newLine);
}
