/*
 * Tests the background observers and the file dialog. FileObserver follows a text file and passes
 * each new line to its listeners, can switch to another file while running, and stops on request.
 * FolderObserver reports the names of files that newly appear in a folder. FileDialog wraps a
 * JFileChooser whose outcome is read through getSelection, getSelectionMultiple and getCancelled.
 * The observers run as threads and are stopped and joined in finally blocks. The dialog test
 * drives a real chooser from a second thread and so needs a display.
 */
package at.grid.file;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.swing.JFileChooser;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ObserverAndDialogTest {

    @TempDir
    Path dir;

    @Test
    void fileObserverHandsOnEachNewLine() throws Exception {
        // The sub folder is not created here, so the write two lines down relies on the observer's
        // constructor having made it.
        Path log = dir.resolve("sub/log.txt");
        FileObserver o = new FileObserver(log.toFile());
        Files.writeString(log, "first\n");
        // The listener runs on the observer's thread. The queue hands the lines over, and poll
        // waits with a timeout.
        BlockingQueue<String> lines = new LinkedBlockingQueue<>();
        o.registerListener((obs, line) -> lines.add(line));
        o.start();
        try {
            // Content written before start is delivered too.
            assertEquals("first", lines.poll(5, TimeUnit.SECONDS));
            Files.writeString(log, "second\nthird\n", StandardOpenOption.APPEND);
            assertEquals("second", lines.poll(5, TimeUnit.SECONDS));
            // lines written together come together
            assertEquals("third", lines.poll(500, TimeUnit.MILLISECONDS));
            assertTrue(o.isRunning());
            // a rerun goes on in the background, on the other file
            Path other = dir.resolve("other.txt");
            Files.writeString(other, "other\n");
            // setFileAndRerun must return promptly, and the test is aborted after 5 seconds if it
            // blocks.
            assertTimeoutPreemptively(Duration.ofSeconds(5), () -> o.setFileAndRerun(other.toFile()));
            assertEquals("other", lines.poll(5, TimeUnit.SECONDS));
        } finally {
            o.stopRunning();
            o.join(3000);
        }
        // The flag is waited on for up to 300 * 10 ms = 3 seconds before the final check.
        for (int ii = 0; ii < 300 && o.isRunning(); ii++) {
            Thread.sleep(10);
        }
        assertFalse(o.isRunning());
    }

    @Test
    void folderObserverHandsOnNewFileNames() throws Exception {
        // old.txt exists before the observer starts, so it must never be reported.
        Files.writeString(dir.resolve("old.txt"), "x");
        FolderObserver o = new FolderObserver(dir.toFile());
        BlockingQueue<List<String>> found = new LinkedBlockingQueue<>();
        o.registerListener((obs, names) -> found.add(new ArrayList<>(names)));
        o.start();
        try {
            // Pause so the observer is running before new.txt appears.
            Thread.sleep(300);
            Files.writeString(dir.resolve("new.txt"), "y");
            assertEquals(List.of("new.txt"), found.poll(5, TimeUnit.SECONDS));
            Files.delete(dir.resolve("old.txt"));
            // Deleting a file produces no report within 2 seconds.
            assertNull(found.poll(2, TimeUnit.SECONDS), "a removed file is not new");
        } finally {
            o.stopRunning();
            o.join(3000);
        }
        assertFalse(o.isRunning());
    }

    /**
     * Depth-first search of a component tree for a JFileChooser. It returns null when none is
     * found.
     */
    static JFileChooser findChooser(Container c) {
        for (Component cmp : c.getComponents()) {
            if (cmp instanceof JFileChooser) {
                return (JFileChooser) cmp;
            }
            if (cmp instanceof Container) {
                JFileChooser inner = findChooser((Container) cmp);
                if (inner != null) {
                    return inner;
                }
            }
        }
        return null;
    }

    /** Opens the dialog on its own thread, waits for it, lets choose act on it, returns the dialog. */
    static FileDialog choose(FileDialog d, File root, FileExtensionFilter filter, boolean multi,
            java.util.function.Consumer<JFileChooser> choose) throws Exception {
        // The chooser is opened on a separate thread because openDialog does not return until the
        // dialog closes, which the join below relies on.
        Thread t = new Thread(() -> d.openDialog("Pick", FileDialog.TYPE_LOAD, root, filter, multi, false));
        t.start();
        JFileChooser chooser = null;
        // Polls for up to 500 * 20 ms = 10 seconds for a showing window that contains a chooser.
        for (int ii = 0; ii < 500 && chooser == null; ii++) {
            Thread.sleep(20);
            for (Window w : Window.getWindows()) {
                if (w.isShowing() && findChooser(w) != null) {
                    chooser = findChooser(w);
                }
            }
        }
        JFileChooser found = chooser;
        // The chooser is a Swing component, so it is operated on the event dispatch thread.
        SwingUtilities.invokeAndWait(() -> choose.accept(found));
        t.join(5000);
        // After approval or cancellation openDialog must have returned, which ends the thread.
        assertFalse(t.isAlive());
        return d;
    }

    @Test
    void fileDialogReturnsWhatIsChosen() throws Exception {
        Assumptions.assumeFalse(GraphicsEnvironment.isHeadless(), "needs an X server (xvfb-run)");
        File a = Files.writeString(dir.resolve("a.csv"), "1").toFile();
        File b = Files.writeString(dir.resolve("b.CSV"), "2").toFile();
        File c = Files.writeString(dir.resolve("c.txt"), "3").toFile();
        FileExtensionFilter filter = new FileExtensionFilter("csv", "Tables");
        // The extension match ignores case (b.CSV), and folders are accepted so that they can be
        // opened.
        assertTrue(filter.accept(b));
        assertFalse(filter.accept(c));
        assertTrue(filter.accept(dir.toFile()));

        FileDialog one = choose(new FileDialog(), dir.toFile(), filter, false, ch -> {
            assertTrue(ch.getFileFilter() == filter);
            ch.setSelectedFile(a);
            ch.approveSelection();
        });
        assertEquals(a, one.getSelection());
        assertFalse(one.getCancelled());
        // A single selection is also offered as a one-element array.
        assertArrayEquals(new File[] { a }, one.getSelectionMultiple());

        FileDialog many = choose(new FileDialog(), dir.toFile(), filter, true, ch -> {
            ch.setSelectedFiles(new File[] { a, b });
            ch.approveSelection();
        });
        assertEquals(2, many.getSelectionMultiple().length);

        FileDialog cancelled = choose(new FileDialog(), dir.toFile(), filter, false, JFileChooser::cancelSelection);
        assertTrue(cancelled.getCancelled());
        // After cancelling, getCancelled is true and there is no selection.
        assertNull(cancelled.getSelection());
        // the same dialog opened again and approved
        choose(cancelled, dir.toFile(), filter, false, ch -> {
            ch.setSelectedFile(a);
            ch.approveSelection();
        });
        // Reopening the cancelled dialog and approving replaces the earlier null selection.
        assertEquals(a, cancelled.getSelection());
    }
}
