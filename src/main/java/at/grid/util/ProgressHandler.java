/*
 * Callbacks through which running work reports steps, a workunit total, its display name and
 * completion.
 */
package at.grid.util;

public interface ProgressHandler {

	public void progress(String t, int step);
	public void progress(int step);
	public void switchToDeterminate(int workunits);
	public void setDisplayName(String name);
	public void done();
	public void doneWithConfirm(String info);

}
