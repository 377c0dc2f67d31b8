/*
 * Drives the Swing window terminal with the Shell from CmdTest, setting its input field and firing
 * the action event by hand on the event thread; the test is skipped where no display exists.
 */
package at.grid.cmd.terminal;

import static org.junit.jupiter.api.Assertions.assertEquals;

import at.grid.cmd.CmdTest;

import java.awt.GraphicsEnvironment;
import java.awt.event.ActionEvent;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.Test;

class FrameConsoleTest {

    @Test
    void windowConsoleRunsTheProgram() throws Exception {
        Assumptions.assumeFalse(GraphicsEnvironment.isHeadless(), "needs an X server (xvfb-run)");
        FrameConsole[] frame = new FrameConsole[1];
        SwingUtilities.invokeAndWait(() -> frame[0] = new FrameConsole(new CmdTest.Shell(), "shell"));
        try {
            SwingUtilities.invokeAndWait(() -> {
                for (String line : new String[] { "greeter.hello Ann", "version" }) {
                    frame[0].textInput.setText(line);
                    // No key is pressed; the output area must then hold only program output,
                    // without prompts or the typed lines.
                    frame[0].actionPerformed(new ActionEvent(frame[0].textInput, ActionEvent.ACTION_PERFORMED, line));
                }
            });
            assertEquals("Hello Ann\nShell 1.0\n", frame[0].areaOutput.getText());
        } finally {
            frame[0].dispose();
        }
    }
}
