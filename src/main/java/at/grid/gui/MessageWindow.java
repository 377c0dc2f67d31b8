package at.grid.gui;

import java.awt.BorderLayout;
import java.awt.Dialog;

import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.SwingConstants;

/**
 * This is a simple non-modal dialog that shows just one message for visualization of
 * some actions. You can set different messages.
 */
public class MessageWindow extends JDialog {
    JLabel message = new JLabel();
    boolean closed;

    /**
     * Constructor
     * @param title the window title
     * @param note the message to show
     */
    public MessageWindow(String title, String note) {
        // With no owner frame the dialog stands alone. Because it is modeless, the constructor
        // returns while it stays open.
        super((java.awt.Frame)null, title, Dialog.ModalityType.MODELESS);
        getContentPane().setLayout(new BorderLayout(30, 30));
        
        message.setText(note);
        message.setHorizontalAlignment(SwingConstants.CENTER);
        getContentPane().add(message, BorderLayout.CENTER);
        pack();
        //set size 1.5 times of pack
        int w = (int)(this.getWidth() * 1.5);
        int h = (int)(this.getHeight() * 1.5);
        this.setSize(w, h);

        setLocation(100,100);
        setVisible(true);
        this.closed = false;
        setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
    }
    
    /**
     * Set the current message 
     * @param note the message to show
     */
    public void setMessage(String note) {
        this.message.setText(note);
        // pack() resets the size to the packed size, so the 1.5 enlargement is lost after the
        // first message change.
        pack();
    }
    
    /**
     * close the window
     */
    public void close() {
        this.dispose();
    }
    
    /**
     * @return true if window is closed
     */
    public boolean isClosed() {
        return this.closed;
    }
    
    /*
     * Marks the window as closed
     */
    @Override
    public void dispose() {
        super.dispose();
        // With DISPOSE_ON_CLOSE the window's close button also calls dispose(), so both ways of
        // closing set this flag.
        this.closed = true;
    }

    
    public static void main(String[] args) {
        new MessageWindow("please wait", "loading ...");

    }

}
