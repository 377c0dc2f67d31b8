/*
 * Callback contract for reporting named progress steps, a step total and completion.
 */
package at.grid.gui;

public interface ProgressInterface
{
  public void setProgress(String step, int value);
  public void setMaximumSteps(int no);
  public void finish();
  
}
