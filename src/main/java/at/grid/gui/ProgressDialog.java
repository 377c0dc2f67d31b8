/*
 * Shows a small frame with a 0 to 100 progress bar as soon as it is constructed. When run on its
 * own thread, it keeps that frame open until close is called, checking every 100 ms, and then
 * disposes it.
 */
package at.grid.gui;

import java.awt.Container;

import javax.swing.JFrame;
import javax.swing.JProgressBar;
import javax.swing.UIManager;

public class ProgressDialog implements Runnable
{
  JFrame frmMain;
  Container pane;
  JProgressBar barDo;

  /**
   * Declared volatile so that a close call from another thread is seen by the polling loop in run.
   */
  volatile boolean finished=false;
  public ProgressDialog(String title)
  {
    
    try
    {
      // If switching to the system look and feel fails, the error is ignored and the default look
      // stays.
      UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
    }
    catch (Exception e)
    {}
  
    frmMain=new JFrame(title);
    frmMain.setSize(300,100);

    pane=frmMain.getContentPane();
    pane.setLayout(null);
    
    frmMain.setDefaultCloseOperation(javax.swing.JFrame.DISPOSE_ON_CLOSE);
    
    barDo=new JProgressBar(0,100);
    
    pane.add(barDo);
    barDo.setBounds(10,10,280,20);
    
    frmMain.setResizable(false);
    
    frmMain.setVisible(true);
  }

  public void setProgress(int v)
  {
    // JProgressBar keeps the value within 0..100, so 150 shows a full bar and -5 an empty one.
    barDo.setValue(v);
    barDo.repaint();
  }
  
  public void close()
  {
    finished=true;
  }
  
  public static void main(String[] args)
  {
    ProgressDialog dlg=new ProgressDialog("loading");

    dlg.setProgress(20);
    for (int i=0; i<=100; i++)
    {
      dlg.setProgress(i);
      try
      {
        Thread.sleep(50);
      }
      catch(InterruptedException e){}
    }
  }

  public void run()
  {
    setProgress(0);
    while (!finished)
    {
      try
      {
        Thread.sleep(100);
      }
      catch(InterruptedException e){}
    }  
    
    frmMain.dispose();  
  }
}
