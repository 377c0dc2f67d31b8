/*
 * Opens the program's Swing windows and dialogs on a real display and works them through their
 * components; each test is skipped when the environment is headless. A depth-first search finds
 * components by type and predicate, and await polls the showing windows until one holds such a
 * component. Clicks and model changes go through the event dispatch thread with invokeAndWait, so
 * the test resumes only after they have run. Dialogs that block their caller are opened on a
 * separate thread while the test thread answers them. After every test, all windows are disposed
 * so that later searches cannot find stale ones.
 */
package at.grid.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.junit.jupiter.api.Assumptions;

/** Opens the windows under an X server (xvfb-run) and works them as a user would. */
class WindowsTest {

    @BeforeEach
    void needsDisplay() {
        // An assumption, not an assertion: without a display the test is reported as skipped, not
        // failed.
        Assumptions.assumeFalse(GraphicsEnvironment.isHeadless(), "needs an X server (xvfb-run)");
    }

    @AfterEach
    void closeAll() throws Exception {
        // Disposal runs on the event thread. Windows left open would let await in the next test
        // match a component from this one.
        SwingUtilities.invokeAndWait(() -> {
            for (Window w : Window.getWindows()) {
                w.dispose();
            }
        });
    }

    @SuppressWarnings("unchecked")
    static <T extends Component> T find(Container c, Class<T> type, Predicate<T> test) {
        // Searches depth first in component order. A matching container is returned before its
        // children are searched, and null means nothing below c matched.
        for (Component cmp : c.getComponents()) {
            if (type.isInstance(cmp) && test.test((T) cmp)) {
                return (T) cmp;
            }
            if (cmp instanceof Container) {
                T inner = find((Container) cmp, type, test);
                if (inner != null) {
                    return inner;
                }
            }
        }
        return null;
    }

    /**
     * Waits for a showing window holding a matching component, then lets the events of its showing
     * run: a JOptionPane clears its value when its shown event arrives, and would drop an earlier click.
     */
    static <T extends Component> T await(Class<T> type, Predicate<T> test) throws Exception {
        // Tries at most 500 rounds with a 20 ms pause each, about ten seconds plus search time,
        // before the test fails.
        for (int ii = 0; ii < 500; ii++) {
            for (Window w : Window.getWindows()) {
                // Hidden windows are skipped, so a disposed dialog or one not yet shown is never
                // matched.
                T found = w.isShowing() ? find(w, type, test) : null;
                if (found != null) {
                    Thread.sleep(100);
                    // An empty task run with invokeAndWait returns only after every event queued
                    // before it has been handled.
                    SwingUtilities.invokeAndWait(() -> { });
                    return found;
                }
            }
            Thread.sleep(20);
        }
        throw new AssertionError("no window with " + type.getSimpleName());
    }

    static void click(AbstractButton b) throws Exception {
        // doClick fires the button's action listeners synchronously, here on the event thread.
        SwingUtilities.invokeAndWait(b::doClick);
    }

    @Test
    void multiPanelShowsThePanelOfTheChosenTitle() throws Exception {
        JPanel[] panels = { new JPanel(), new JPanel(), new JPanel() };
        // One-element arrays let the lambdas on the event thread hand back the objects they
        // create.
        MultiPanel[] mp = new MultiPanel[1];
        JDialog[] dlg = new JDialog[1];
        SwingUtilities.invokeAndWait(() -> {
            dlg[0] = new JDialog((java.awt.Frame) null, "Settings", false);
            mp[0] = new MultiPanel(dlg[0]);
            for (int ii = 0; ii < 3; ii++) {
                panels[ii].add(new JLabel("content " + ii));
                mp[0].addPanel("Page " + ii, panels[ii]);
            }
            mp[0].initialise(14f);
            dlg[0].getContentPane().add(mp[0]);
            dlg[0].pack();
            dlg[0].setVisible(true);
        });
        // This is the list of page titles; the first page is shown on opening.
        JList<?> list = await(JList.class, l -> true);
        assertTrue(panels[0].isShowing() && panels[0].getWidth() > 0);
        SwingUtilities.invokeAndWait(() -> list.setSelectedIndex(1));
        // validate lays out the newly shown page, so its width is above zero before it is checked.
        SwingUtilities.invokeAndWait(() -> dlg[0].validate());
        assertTrue(panels[1].isShowing() && panels[1].getWidth() > 0);
        assertFalse(panels[0].isShowing());
        // The " > " button steps from page 1 to page 2.
        click(find(mp[0], AbstractButton.class, b -> " > ".equals(b.getText())));
        SwingUtilities.invokeAndWait(() -> dlg[0].validate());
        assertTrue(panels[2].isShowing() && panels[2].getWidth() > 0);
        click(find(mp[0], AbstractButton.class, b -> "Cancel".equals(b.getText())));
        // Cancel sets the cancelled flag and disposes of the dialog, which is then no longer
        // displayable.
        assertTrue(mp[0].isCancelled());
        assertFalse(dlg[0].isDisplayable());
    }

    @Test
    void fileChooserSelectsFromTheTreeOfItsFolder(@TempDir Path dir) throws Exception {
        Files.createDirectories(dir.resolve("maps"));
        Files.writeString(dir.resolve("maps/a.map"), "x");
        Files.writeString(dir.resolve("b.txt"), "y");
        // a link back up is listed, not walked
        Files.createSymbolicLink(dir.resolve("maps/up"), dir);
        FileChooser[] fc = new FileChooser[1];
        SwingUtilities.invokeAndWait(() -> fc[0] = new FileChooser(dir.toFile()));
        int[] answer = { -1 };
        // showOpenDialog blocks until the dialog closes, so it runs on its own thread and returns
        // its value through the array.
        Thread t = new Thread(() -> answer[0] = fc[0].showOpenDialog(null));
        t.start();
        JTree tree = await(JTree.class, x -> true);
        // the dialog waits for the user
        assertTrue(t.isAlive());
        DefaultMutableTreeNode root = (DefaultMutableTreeNode) tree.getModel().getRoot();
        // The root node is labelled with the folder's absolute path.
        assertEquals(dir.toFile().getAbsolutePath(), root.toString());
        // At the root, the folder maps comes before the file b.txt, even though b.txt sorts first
        // by name.
        DefaultMutableTreeNode maps = (DefaultMutableTreeNode) root.getChildAt(0);
        DefaultMutableTreeNode file = (DefaultMutableTreeNode) maps.getChildAt(0);
        assertEquals("a.map", file.toString());
        assertEquals("b.txt", root.getChildAt(1).toString());
        // The link appears as a plain entry after the file; had it been walked, the tree would
        // hold the root again beneath itself.
        assertEquals("up", maps.getChildAt(1).toString());

        SwingUtilities.invokeAndWait(() -> tree.setSelectionPath(new TreePath(file.getPath())));
        assertEquals(dir.resolve("maps/a.map").toFile(), fc[0].getSelectedFile());
        SwingUtilities.invokeAndWait(() -> tree.setSelectionPath(new TreePath(maps.getPath())));
        // Selecting a folder node makes the folder itself the selected file.
        assertEquals(dir.resolve("maps").toFile(), fc[0].getSelectedFile());
        JTextField name = find(fc[0], JTextField.class, x -> true);
        SwingUtilities.invokeAndWait(() -> name.setText("new.map"));
        // A typed name is resolved inside the folder selected last.
        assertEquals(new File(dir.resolve("maps").toFile(), "new.map"), fc[0].getSelectedFile());
        assertTrue(find(fc[0], AbstractButton.class, b -> "Wechseln".equals(b.getText())) != null);
        click(await(AbstractButton.class, b -> "OK".equals(b.getText())));
        // Waits up to five seconds for the dialog's thread to return its answer.
        t.join(5000);
        assertEquals(FileChooser.APPROVE_OPTION, answer[0]);
    }

    @Test
    void dialogsAskAndReport() throws Exception {
        Object[] answer = new Object[2];
        // All three dialogs block, so they run one after another on a thread of their own.
        Thread t = new Thread(() -> {
            answer[0] = Dialogs.showQuestionDialog("Save?");
            answer[1] = Dialogs.showConfirmDialog("Really?");
            Dialogs.showInfoDialog("Saved");
        });
        t.start();
        // Either button of the first question will do, so the later check accepts both answers.
        click(await(AbstractButton.class, b -> "Yes".equals(b.getText()) || "No".equals(b.getText())));
        // The confirm dialog answers No with Boolean false.
        click(await(AbstractButton.class, b -> "No".equals(b.getText())));
        // The info dialog is found by its message, because its OK button alone would not tell it
        // apart.
        JOptionPane info = await(JOptionPane.class, o -> "Saved".equals(o.getMessage()));
        click(find(info, AbstractButton.class, b -> "OK".equals(b.getText())));
        t.join(5000);
        assertFalse(t.isAlive());
        assertTrue(answer[0].equals(JOptionPane.YES_OPTION) || answer[0].equals(JOptionPane.NO_OPTION));
        assertEquals(false, answer[1]);

        ProgressFrame[] frame = new ProgressFrame[1];
        // The frame is shown at once, on the event thread, with a range from 0 to 10.
        SwingUtilities.invokeAndWait(() -> frame[0] = Dialogs.showProgressFrame(0, 10));
        assertTrue(frame[0].isShowing());
        SwingUtilities.invokeAndWait(() -> {
            frame[0].setMaximumSteps(20);
            frame[0].setProgress("loading", 5);
        });
        JProgressBar bar = find(frame[0], JProgressBar.class, b -> true);
        // After the maximum is raised to 20, step 5 is 5 / 20 = 25 percent; with the old maximum
        // of 10 it would be 50.
        assertEquals(25, Math.round(bar.getPercentComplete() * 100));
        assertTrue(find(frame[0], JLabel.class, l -> "loading".equals(l.getText())) != null);
        // finish disposes of the frame.
        SwingUtilities.invokeAndWait(frame[0]::finish);
        assertFalse(frame[0].isDisplayable());
    }

    @Test
    void mainsOpenTheirWindows() throws Exception {
        // MessageWindow.main returns at once and leaves its window open with the text "loading
        // ...".
        MessageWindow.main(new String[0]);
        assertTrue(await(JLabel.class, l -> "loading ...".equals(l.getText())).isShowing());
        // ProgressDialog.main runs on its own thread; after the join, its bar must stand at 100.
        Thread t = new Thread(() -> ProgressDialog.main(new String[0]));
        t.start();
        JProgressBar bar = await(JProgressBar.class, b -> true);
        t.join(15000);
        assertEquals(100, bar.getValue());
        new Thread(() -> SpecialCellRenderer.main(new String[0])).start();
        JTree tree = await(JTree.class, x -> true);
        // The tree's root is the current working directory.
        assertEquals(new File("").getAbsolutePath(), tree.getModel().getRoot().toString());
        JList<String> list = new JList<>();
        // Rendered as selected, the row must be opaque so that its background is painted.
        Component row = new SpecialCellRenderer().getListCellRendererComponent(list, "a", 0, true, false);
        assertTrue(row.isOpaque());
    }
}
