/*
 * Shows a grid's colour image in a 300 by 300 Swing window; updateImage swaps in another grid's
 * image on the same panel.
 */
package at.grid.data.grid;

import at.grid.gui.ImagePanel;

import java.awt.BorderLayout;

import javax.swing.JFrame;

public class Gridpaint extends JFrame {
	ImagePanel image = null;

	public Gridpaint(AbstractDataGrid gd) {
		setSize(300,300);
		image = new ImagePanel();
		image.setBackgroundImage(gd.getAsImage(AbstractDataGrid.COLOR));
		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(image,BorderLayout.CENTER);
     	// Closing disposes this frame rather than exiting the application.
     	setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
	}
	
	public void updateImage(AbstractDataGrid gd){
		if (image !=null)
			image.setBackgroundImage(gd.getAsImage(AbstractDataGrid.COLOR));
	}
}
