/*
 * Builds a dialog body with a list of titles on the left, a stack of panels in the centre and a
 * button row below. Callers register panels with addPanel and then call initialise, which fills
 * the list and selects the first title. Each selection change hides every panel and shows the one
 * whose title is selected. The previous and next buttons only move the list selection, so all page
 * switching goes through that one selection handler. OK and Cancel record the outcome in cancelled
 * and dispose the dialog passed to the constructor; the caller reads the outcome back with
 * isCancelled.
 */
package at.grid.gui;

import java.util.ArrayList;
import java.util.HashMap;

import javax.swing.DefaultListModel;
import javax.swing.GroupLayout;
import javax.swing.JPanel;
import javax.swing.LayoutStyle;

public class MultiPanel extends JPanel
{
  
  /**
   * Model shown by the list; initialise rebuilds it from panelTitles each time it runs.
   */
  DefaultListModel<String> model=new DefaultListModel<String>();
  
  /**
   * Titles in insertion order; this order sets the list order and the bounds used by the previous
   * and next buttons.
   */
  ArrayList<String> panelTitles=new ArrayList<String>();
  /**
   * Title-to-panel lookup used when the selection changes. A repeated title adds a second list
   * entry, while this map keeps only the later panel.
   */
  HashMap<String,JPanel> panels=new HashMap<String,JPanel>();
  

  java.awt.Dimension dialogDim=new java.awt.Dimension(0,0);
  /**
   * Stays false until a button is pressed; OK resets it to false and Cancel sets it true.
   */
  boolean cancelled=false;
  javax.swing.JDialog  dlg;
  
  public MultiPanel(javax.swing.JDialog d)
  {
    // initComponents runs first so the list, buttons and centre panel exist before any panel is
    // added; dlg is read only by the OK and Cancel handlers.
    initComponents();
    
    dlg=d;
  }
  
  
  /**
   * Must run after all addPanel calls. Clearing the model empties the selection, which hides every
   * panel, and selecting index 0 then shows the first panel through listValueChanged. With no
   * titles nothing is selected and every panel stays hidden.
   */
  public void initialise(float fontSize)
  {
    model.clear();
    
    
    for (String t:panelTitles)
      model.addElement(t);
      
    list.setModel(model);
    if (panelTitles.size()>0)
      list.setSelectedIndex(0);
      
     
    // Only the list font is resized; for example, 14f gives the list a 14-point font while the
    // buttons keep theirs.
    list.setFont(list.getFont().deriveFont(fontSize));
      
      
  }
  
  
  public boolean isCancelled()
  {
    return cancelled;
  }
    
  /**
   * Each new panel starts hidden inside the centre panel and becomes visible only when its title
   * is selected, after initialise has put that title in the list.
   */
  public void addPanel(String title, JPanel panel)
  {
    panelTitles.add(title);
    panels.put(title,panel);
    main.add(panel);
    panel.setVisible(false);
  }
  
  /**
   * Returns the live map, so changes the caller makes to it affect what a selection shows.
   */
  public HashMap<String,JPanel> getPanelMap()
  {
    return panels;
  }
  
  
  @Override
  public void setFont(java.awt.Font f)
  {
    super.setFont(f);
  } 
  
  
    
   
   // <editor-fold defaultstate="collapsed" desc=" Generated Code ">
   private void initComponents() {//GEN-BEGIN:initComponents
        listPane = new javax.swing.JScrollPane();
        list = new javax.swing.JList();
        main = new javax.swing.JPanel();
        jPanel1 = new javax.swing.JPanel();
        btnPrevious = new javax.swing.JButton();
        btnNext = new javax.swing.JButton();
        btnOk = new javax.swing.JButton();
        btnCancel = new javax.swing.JButton();

        setLayout(new java.awt.BorderLayout());

        list.setModel(model);
        list.addListSelectionListener(new javax.swing.event.ListSelectionListener() {
            public void valueChanged(javax.swing.event.ListSelectionEvent evt) {
                listValueChanged(evt);
            }
        });

        listPane.setViewportView(list);

        add(listPane, java.awt.BorderLayout.WEST);

        // Every panel is laid out in the full area; only the selected one is visible.
        main.setLayout(new java.awt.CardLayout());

        add(main, java.awt.BorderLayout.CENTER);

        btnPrevious.setText(" < ");
        btnPrevious.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnPreviousActionPerformed(evt);
            }
        });

        btnNext.setText(" > ");
        btnNext.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnNextActionPerformed(evt);
            }
        });

        btnOk.setText("OK");
        btnOk.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnOkActionPerformed(evt);
            }
        });

        btnCancel.setText("Cancel");
        btnCancel.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnCancelActionPerformed(evt);
            }
        });

        GroupLayout jPanel1Layout = new GroupLayout(jPanel1);
        jPanel1.setLayout(jPanel1Layout);
        // The stretchable 422-pixel gap keeps previous and next at the left and pushes Cancel and
        // OK to the right edge as the panel widens.
        jPanel1Layout.setHorizontalGroup(
            jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanel1Layout.createSequentialGroup()
                .addComponent(btnPrevious)
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(btnNext)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, 422, Short.MAX_VALUE)
                .addComponent(btnCancel)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(btnOk))
        );
        // Two parallel columns: the arrow buttons are fixed at 36 pixels high at the top, while OK
        // and Cancel sit between container gaps at their own height.
        jPanel1Layout.setVerticalGroup(
            jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanel1Layout.createSequentialGroup()
                .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(btnPrevious, GroupLayout.PREFERRED_SIZE, 36, GroupLayout.PREFERRED_SIZE)
                    .addComponent(btnNext, GroupLayout.PREFERRED_SIZE, 36, GroupLayout.PREFERRED_SIZE))
                .addGap(0, 0, Short.MAX_VALUE))
            .addGroup(jPanel1Layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(btnOk)
                    .addComponent(btnCancel))
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );
        add(jPanel1, java.awt.BorderLayout.SOUTH);

    }//GEN-END:initComponents

  private void listValueChanged(javax.swing.event.ListSelectionEvent evt)//GEN-FIRST:event_listValueChanged
  {//GEN-HEADEREND:event_listValueChanged
    // getSelectedValue is null when nothing is selected, and the map lookup then gives null as
    // well.
    String panelTitle=(String)list.getSelectedValue();
    JPanel p=panels.get(panelTitle);
    
    // Hiding all panels first leaves at most one panel visible at a time.
    for (JPanel pa:panels.values())
      pa.setVisible(false);
    // the selection is empty while the list is being cleared
    if (p!=null)
      p.setVisible(true);
    
    // With three titles, index 0 disables previous and index 2 disables next, since 2<2 fails.
    // With no selection the index is -1, which disables previous and leaves next enabled whenever
    // a title exists.
    btnPrevious.setEnabled(list.getSelectedIndex()>0);
    btnNext.setEnabled(list.getSelectedIndex()<panelTitles.size()-1);
  }//GEN-LAST:event_listValueChanged

  private void btnPreviousActionPerformed(java.awt.event.ActionEvent evt)//GEN-FIRST:event_btnPreviousActionPerformed
  {//GEN-HEADEREND:event_btnPreviousActionPerformed
    // The guard stops at the first entry; the new selection then runs listValueChanged to swap the
    // panels.
    if (list.getSelectedIndex()>0)
      list.setSelectedIndex(list.getSelectedIndex()-1);
  }//GEN-LAST:event_btnPreviousActionPerformed

  private void btnNextActionPerformed(java.awt.event.ActionEvent evt)//GEN-FIRST:event_btnNextActionPerformed
  {//GEN-HEADEREND:event_btnNextActionPerformed
    // The upper bound comes from panelTitles, which matches the model once initialise has run.
    if (list.getSelectedIndex()<panelTitles.size()-1)
      list.setSelectedIndex(list.getSelectedIndex()+1);
  }//GEN-LAST:event_btnNextActionPerformed

  private void btnCancelActionPerformed(java.awt.event.ActionEvent evt)//GEN-FIRST:event_btnCancelActionPerformed
  {//GEN-HEADEREND:event_btnCancelActionPerformed
    cancelled=true;
    // If the dialog was shown modally, disposing it returns control to the code that showed it,
    // which can then read isCancelled.
    dlg.dispose();
  }//GEN-LAST:event_btnCancelActionPerformed

  private void btnOkActionPerformed(java.awt.event.ActionEvent evt)//GEN-FIRST:event_btnOkActionPerformed
  {//GEN-HEADEREND:event_btnOkActionPerformed
    // Resetting to false lets a later OK override an earlier Cancel if the dialog is shown again.
    cancelled=false;
    dlg.dispose();
  }//GEN-LAST:event_btnOkActionPerformed

   // Variables declaration - do not modify//GEN-BEGIN:variables
   private javax.swing.JButton btnCancel;
   private javax.swing.JButton btnNext;
   private javax.swing.JButton btnOk;
   private javax.swing.JButton btnPrevious;
   private javax.swing.JPanel jPanel1;
   private javax.swing.JList list;
   private javax.swing.JScrollPane listPane;
   private javax.swing.JPanel main;
   // End of variables declaration//GEN-END:variables
  
 
  
}
