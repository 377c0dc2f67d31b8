package at.grid.gui;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.File;
import java.nio.file.Files;
import java.util.Collections;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.LayoutStyle;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;

/**
 * Replacement for the awt FileDialogs...incl. selection of directories only
 */
public class FileChooser extends JPanel {

    /**
     * Constant specifying selection mode: files only
     */
    public static int FILES_ONLY = 0;

    /**
     * Constant specifying selection mode: directories only
     */
    public static int DIRECTORIES_ONLY = 1;

    /**
     * Constant specifying selection mode: directories and files
     */
    public static int FILES_AND_DIRECTORIES = 2;

    /**
     * Constant specifying the APPROVE_OPTION
     */
    public static int APPROVE_OPTION = 0;

    /**
     * Constant specifying the CANCEL_OPTION
     */
    public static int CANCEL_OPTION = 1;

    /**
     * Current folder - this is the root folder when in Selection mode!
     */
    private File currentFolder;

    /**
     * Current selection mode
     */
    private int mode = FILES_AND_DIRECTORIES;

    /**
     * Current dialog title
     */
    private String dialogtitle = "Dateiauswahl";
    private JButton btnDisk;
    private JComboBox fldDisk;
    private JTextField fldSelect;
    private JLabel jLabel1;
    private JLabel jLabel2;
    private JScrollPane scrollpane;

    /**
     * @return the picked selection
     */
    public File getSelection() {
        // The text field is hidden in this mode (see the constructor), so the folder itself is the
        // result and any typed text is ignored.
        if (mode == DIRECTORIES_ONLY) {
            return currentFolder;
        }
        else if ("".equals(fldSelect.getText())) {
            //nothing yet selected: return folder
            if (mode == FILES_AND_DIRECTORIES) {
                return currentFolder;
            }
            else {
                return null;
            }
        }
        else {
            // The typed name is resolved against currentFolder. The file need not exist.
            File f = new File(currentFolder, fldSelect.getText());

            return f;
        }
    }

    /**
     * @return the selected file
     */
    public File getSelectedFile() {
        return this.getSelection();
    }

    /**
     * Set the title of the dialog
     * @param t the new title
     */
    public void setDialogTitle(String t) {
        this.dialogtitle = t;
    }

    /**
     * Set the selection mode for this chooser
     * @param type selection mode: FILES_ONLY or DIRECTORIES_ONLY or FILES_AND_DIRECTORIES
     */
    public void setFileSelectionMode(int type) {
        this.mode = type;
    }

    @Override
    public void paint(Graphics g) {
        // The children are drawn first, then focus moves to the field. This runs on every repaint,
        // so focus keeps returning there.
        super.paint(g);
        //put focus in textfield
        fldSelect.requestFocus();
    }

    /**
     * Show dialog
     * @param parent parent frame
     * @return approve or cancel
     */
    public int showDialog(Component parent, String okbutton) {
        // A modal dialog, so this returns only once the user has acted. The selection has to be
        // read from the chooser afterwards.
        int answer = JOptionPane.showConfirmDialog(parent, this, dialogtitle,
                JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE);
        return answer == JOptionPane.OK_OPTION ? APPROVE_OPTION : CANCEL_OPTION;
    }

    /**
     * Show a save dialog
     * @param parent parent frame
     * @return approve or cancel
     */
    public int showSaveDialog(Component parent) {
        return this.showDialog(parent, null);
    }

    /**
     * Show an open dialog
     * @param parent parent frame
     * @return approve or cancel
     */
    public int showOpenDialog(Component parent) {
        return this.showDialog(parent, null);
    }

    /**
     * Change current folder!
     * @param f the new folder
     */
    public void setCurrentDirectory(File f) {
        // A null argument throws here.
        String path = f.getAbsolutePath();

        // A trailing "." segment is dropped, so "C:\work\." becomes "C:\work" and "/home/x/."
        // becomes "/home/x".
        if (path.endsWith("/.") || path.endsWith("\\.")) {
            path = path.substring(0, path.length() - 2);
        }
        this.currentFolder = new File(path);
    }

    /**
     * @return the current folder
     */
    public File getCurrentDirectory() {
        return currentFolder;
    }

    /**
     * Set the current selection
     * @param f the current selection
     */
    public void setSelectedFile(File f) {
        //check if this is a directory
        if (f.isDirectory()) {
            // A directory only changes the folder. Text already in the field stays.
            setCurrentDirectory(f);
        }
        else if (f.getParentFile() != null && f.getParentFile().exists()) {
            // A file whose parent is absent or does not exist is ignored: neither the folder nor
            // the field changes.
            setCurrentDirectory(f.getParentFile());
            fldSelect.setText(f.getName());
        }
    }

    /**
     * Init with current folder
     */
    public FileChooser() {
        //get the current folder
        this(new File(""), FILES_AND_DIRECTORIES);
    }

    /**
     * Init with given start folder
     * @param initialFolder the start folder
     */
    public FileChooser(File initialFolder) {
        this(initialFolder, FILES_AND_DIRECTORIES);
    }

    /**
     * Init with given selection mode
     * @param mode the selection mode, i.e. FILES_ONLY or DIRECTORIES_ONLY
     */
    public FileChooser(int mode) {
        this(new File(""), mode);
    }

    /** Creates a new chooser with given start folder and selection mode */
    public FileChooser(File initialFolder, int mode) {
        // For new File("") this resolves to the working directory.
        String initialFolderName = initialFolder.getAbsolutePath();
        currentFolder = new File(initialFolderName);
        initComponents();
        File[] roots = File.listRoots();
        for (File f : roots) {
            // The drive box lists every file system root, e.g. "C:\" and "D:\" on Windows or just
            // "/" on Unix.
            fldDisk.addItem(f.getAbsolutePath());
        }
        // The tree shows the folder the chooser is opened on, read recursively at construction.
        File baseFolder = currentFolder;
        JTree tree = new JTree(addNodes(null, baseFolder, initialFolder));
        tree.addTreeSelectionListener(new TreeSelectionListener() {

            @Override
            public void valueChanged(TreeSelectionEvent e) {
                // Folder nodes hold their full path, file nodes only the name.
                DefaultMutableTreeNode node = (DefaultMutableTreeNode) e.getPath().getLastPathComponent();
                File f = new File(node.toString());
                if (!f.isAbsolute()) {
                    f = new File(node.getParent().toString(), node.toString());
                } else {
                    // a folder is the selection itself
                    fldSelect.setText("");
                }
                setSelectedFile(f);
            }
        });
        scrollpane.getViewport().add(tree);
        add("Center", scrollpane);
        currentFolder = new File(initialFolderName);
        this.mode = mode;
        // Only the constructor hides the field and its label. A later
        // setFileSelectionMode(DIRECTORIES_ONLY) leaves them visible.
        if (mode == DIRECTORIES_ONLY) {
            fldSelect.setVisible(false);
            jLabel2.setVisible(false);
        }
    }

    //Recursively builds the tree nodes for a directory: subdirectories first, then files.
    DefaultMutableTreeNode addNodes(DefaultMutableTreeNode curTop, File currentDir, File selectedDir) {
        String absPath = currentDir.getAbsolutePath();

        File dir = new File(absPath);
        String curPath = dir.getPath();
        // Directory nodes show their full path, while file nodes (pass two) show only the bare
        // name.
        DefaultMutableTreeNode curDir = new DefaultMutableTreeNode(curPath);
        if (curTop != null) { // should only be null at root
            curTop.add(curDir);
        }
        Vector<String> ol = new Vector<String>();
        // list() gives null for an unreadable directory or a plain file, which is treated as
        // having no entries.
        String[] tmp = dir.list();
        if (tmp != null) {
            for (int i = 0; i < tmp.length; i++) {
                ol.addElement(tmp[i]);
            }
        }
        // The sort is case-insensitive, so "b.txt" and "B.txt" sit together. Both passes keep this
        // order.
        Collections.sort(ol, String.CASE_INSENSITIVE_ORDER);
        Vector<String> files = new Vector<String>();
        // Make two passes, one for Dirs and one for Files. This is #1.
        for (int i = 0; i < ol.size(); i++) {
            String thisObject = ol.elementAt(i);
            String newPath;
            if (curPath.equals(".")) {
                newPath = thisObject;
            } else {
                newPath = curPath + File.separator + thisObject;
            }
            File f;
            // Subdirectories are added as nodes before any file of the same folder, and each is
            // walked completely before the next.
            // A link to a folder is listed as a file, so a link to an ancestor is not walked
            // without end.
            if ((f = new File(newPath)).isDirectory() && !Files.isSymbolicLink(f.toPath())) {
                addNodes(curDir, f, selectedDir);
            } else {
                files.addElement(thisObject);
            }
        }
        // Pass two: for files.
        for (int fnum = 0; fnum < files.size(); fnum++) {
            curDir.add(new DefaultMutableTreeNode(files.elementAt(fnum)));
        }
        return curDir;
    }

    /**
     * This method is called from within the constructor to
     * initialize the form.
     * WARNING: Do NOT modify this code. The content of this method is
     * always regenerated by the Form Editor.
     */
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        jLabel1 = new JLabel();
        btnDisk = new JButton();
        jLabel2 = new JLabel();
        fldSelect = new JTextField();
        fldDisk = new JComboBox<String>();
        scrollpane = new JScrollPane();

        jLabel1.setText("Laufwerk");

        // If the bundle or the key is missing, a MissingResourceException aborts construction.
        ResourceBundle bundle = ResourceBundle.getBundle("at/grid/gui/Bundle");
        btnDisk.setLabel(bundle.getString("FileChooser.btnDisk.label"));
        btnDisk.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent evt) {
                btnDiskActionPerformed(evt);
            }
        });

        jLabel2.setText("Datei");

        fldSelect.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent evt) {
                fldSelectActionPerformed(evt);
            }
        });

        fldDisk.addItemListener(new ItemListener() {

            @Override
            public void itemStateChanged(ItemEvent evt) {
                fldDiskItemStateChanged(evt);
            }
        });
        fldDisk.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent evt) {
                fldDiskActionPerformed(evt);
            }
        });

        GroupLayout layout = new GroupLayout(this);
        setLayout(layout);
        layout.setHorizontalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addComponent(scrollpane, GroupLayout.DEFAULT_SIZE, 553, Short.MAX_VALUE)
                .addGroup(layout.createSequentialGroup()
                .addComponent(jLabel1)
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(fldDisk, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(btnDisk))
                .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                .addComponent(jLabel2)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(fldSelect, GroupLayout.DEFAULT_SIZE, 524, Short.MAX_VALUE)))
                .addContainerGap())
                );
        layout.setVerticalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                .addComponent(jLabel1)
                .addComponent(fldDisk, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addComponent(btnDisk))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(scrollpane, GroupLayout.DEFAULT_SIZE, 234, Short.MAX_VALUE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                .addComponent(fldSelect, GroupLayout.PREFERRED_SIZE, 22, GroupLayout.PREFERRED_SIZE)
                .addComponent(jLabel2))
                .addContainerGap())
                );
    }// </editor-fold>//GEN-END:initComponents

    private void btnDiskActionPerformed(ActionEvent evt) {//GEN-FIRST:event_btnDiskActionPerformed
    }//GEN-LAST:event_btnDiskActionPerformed

    private void fldSelectActionPerformed(ActionEvent evt) {//GEN-FIRST:event_fldSelectActionPerformed
    }//GEN-LAST:event_fldSelectActionPerformed

    private void fldDiskItemStateChanged(ItemEvent evt) {//GEN-FIRST:event_fldDiskItemStateChanged
    }//GEN-LAST:event_fldDiskItemStateChanged

    private void fldDiskActionPerformed(ActionEvent evt) {//GEN-FIRST:event_fldDiskActionPerformed
    }//GEN-LAST:event_fldDiskActionPerformed
}
