/*
 * Renders each list entry with one reused label that shows an icon and selection colours; main
 * only opens a FileChooser open dialog.
 */
package at.grid.gui;

import java.awt.Color;
import java.awt.Component;
import java.io.File;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.ListCellRenderer;

class SpecialCellRenderer extends JLabel
implements ListCellRenderer
{
/**
 * Both icons load from these file names relative to the working directory.
 */
ImageIcon selected=new ImageIcon("enabled.gif");
ImageIcon notSelected=new ImageIcon("disabled.gif");
public Component getListCellRendererComponent(
                              JList list,
                              Object value,
                              int index,
                              boolean isSelected,
                              boolean hasFocus)
{
   if (isSelected)
   {
      setBackground(Color.BLUE);
      setForeground(Color.WHITE);
   }
   else
   {
      setBackground(Color.WHITE);
      setForeground(Color.BLACK);
   }
   
   // The selected icon is used for every row, whatever isSelected is.
   setIcon(selected);
   // value must be a String, or the cast throws ClassCastException.
   setText((String)value);
   // A label paints its background only when opaque.
   setOpaque(true);

  return this;
}

public static void main(String[] av)
{
   FileChooser dlg=new FileChooser(new File(""));
   dlg.showOpenDialog(null);
   
}
}
