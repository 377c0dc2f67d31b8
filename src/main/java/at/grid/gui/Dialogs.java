/*
 * Static helpers that show modal JOptionPane messages and yes/no questions with no parent
 * component, open a ProgressFrame, and build preconfigured JFileChooser objects for files or
 * directories. Each message and question method blocks until the user closes its dialog.
 */
package at.grid.gui;

import java.io.File;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;

public class Dialogs {

    public static void showErrorDialog(String msg) {
        JOptionPane.showMessageDialog(null, "ERROR: " + msg, "ERROR", JOptionPane.ERROR_MESSAGE);
    }

    /**
     * Appends the exception's message; a null message appears as the text "null".
     */
    public static void showErrorDialog(String msg, Exception e) {
        JOptionPane.showMessageDialog(null, "ERROR: " + msg + " - " + e.getMessage(), "ERROR", JOptionPane.ERROR_MESSAGE);
    }

    public static void showInfoDialog(String msg) {
        JOptionPane.showMessageDialog(null, msg, "INFORMATION", JOptionPane.INFORMATION_MESSAGE);
    }

    /**
     * Returns the boxed option code from JOptionPane, such as YES_OPTION, NO_OPTION, or
     * CLOSED_OPTION when the window is closed.
     */
    public static Object showQuestionDialog(String msg) {
        return JOptionPane.showConfirmDialog(null, msg, "QUESTION", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
    }

    public static void showWarningDialog(String msg) {
        JOptionPane.showMessageDialog(null, msg, "WARNING", JOptionPane.WARNING_MESSAGE);
    }

    /**
     * True only for Yes; No or closing the window gives false.
     */
    public static boolean showConfirmDialog(String msg) {
        return JOptionPane.showConfirmDialog(null, msg, "CONFIRM", JOptionPane.YES_NO_OPTION, 
                JOptionPane.QUESTION_MESSAGE) == JOptionPane.YES_OPTION;
    }

    /**
     * Builds the frame with the given range and shows it before returning it to the caller.
     */
    public static ProgressFrame showProgressFrame(int minval, int maxval) {
        ProgressFrame frm = new ProgressFrame(minval, maxval);
        frm.setVisible(true);
        return frm;
    }
    
    /**
     * Only configures the chooser; the caller still has to open it and read the selection. A null
     * currentDirectory falls back to the user's default directory.
     */
    public static JFileChooser showFileLoadDialog(File currentDirectory, String title, boolean multiSelected) {
        final JFileChooser fileChooser = new JFileChooser();
        fileChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
        fileChooser.setCurrentDirectory(currentDirectory);
        fileChooser.setDialogTitle(title);
        fileChooser.setMultiSelectionEnabled(multiSelected);
        fileChooser.setAcceptAllFileFilterUsed(true);
        return fileChooser;  
    }
   
    /**
     * Same setup as showFileLoadDialog but limited to directories; it too only configures the
     * chooser without opening it.
     */
    public static JFileChooser showDirectoryOpenDialog(File currentDirectory, String title, boolean multiSelected) {
        final JFileChooser fileChooser = new JFileChooser();
        fileChooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);     
        fileChooser.setCurrentDirectory(currentDirectory);
        fileChooser.setDialogTitle(title);
        fileChooser.setMultiSelectionEnabled(multiSelected);
        fileChooser.setAcceptAllFileFilterUsed(true);
        return fileChooser;        
  }

}
