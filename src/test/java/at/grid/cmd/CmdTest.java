/*
 * Exercises the command shell through Shell, a distributor titled "Shell 1.0" with one Greeter
 * target. Most tests pass lines to run, which wraps each in a Command aimed at a Screen and
 * returns what the Screen recorded. The terminal tests instead replace System.in and System.out
 * with a TypedInput or a byte stream and match the printed prompts. A Shell keeps its current
 * target, directory, macro path and messages from one run call to the next, so the order of lines
 * inside a test matters.
 */
package at.grid.cmd;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import at.grid.TypedInput;
import at.grid.cmd.application.Message;
import at.grid.cmd.command.Command;
import at.grid.cmd.command.CommandDistributor;
import at.grid.cmd.command.CommandSource;
import at.grid.cmd.command.UnknownCommandException;
import at.grid.cmd.target.CommandTarget;
import at.grid.cmd.terminal.LocalConsole;
import at.grid.cmd.terminal.TextTerminal;
import at.grid.cmd.util.StringTool;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.InvalidParameterException;
import java.time.Duration;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

public class CmdTest {

    /** The program of the README example: a distributor with a version and one target. */
    public static class Shell extends CommandDistributor {
        public Shell() {
            super("Shell 1.0");
            // Only hello is listed here, and help shows this list upper-cased as "Target commands:
            // HELLO".
            connectTarget(new CommandTarget(this, "Greeter", "Says hello") {
                public void initialiseCommandList() {
                    commandList.add("hello");
                }

                public void executeCommand(Command com) throws UnknownCommandException {
                    if (!com.getAction().equals("hello")) throw new UnknownCommandException();
                    // With no argument the greeting falls back to "Hello world". The message is
                    // also kept, and message.list shows it as "[GREETER] UNKNOWN: Hello Ann (".
                    sendOkMessage("Hello " + (com.getNoOfArgs() > 0 ? com.getArgs(0) : "world"), 1, com);
                }
            });
        }
    }

    /** Collects what the distributor shows. */
    static class Screen implements CommandSource {
        /**
         * Each display call adds one newline-ended line here; the progress hooks, toFile and
         * setPrompt record nothing, so only displayed text can be compared.
         */
        final StringBuilder text = new StringBuilder();

        public void display(String t) {
            text.append(t).append('\n');
        }

        public void displayMessage(Message msg) {
            // Only the text is kept, so output lacks the "[SOURCE] LEVEL:" prefix that
            // message.list prints.
            display(msg.getText());
        }

        public void progressPrepare(int delta, String name) {
        }

        public void progressPrint() {
        }

        public void progressFinish() {
        }

        public void toFile(File file, String content) {
        }

        public String getIdentification() {
            return "Test";
        }

        public void setPrompt(String prompt) {
        }
    }

    /**
     * The Screen is new for each call, so the result holds only the output of these lines, while
     * the distributor's state carries over.
     */
    static String run(CommandDistributor d, String... lines) {
        Screen s = new Screen();
        for (String line : lines) {
            d.distribute(new Command(s, line));
        }
        return s.text.toString();
    }

    @Test
    void textTerminalRunsTheProgram() throws Exception {
        StringBuffer text = new StringBuffer();
        TypedInput keyboard = new TypedInput();
        InputStream oldIn = System.in;
        PrintStream oldOut = System.out;
        System.setIn(keyboard);
        System.setOut(TypedInput.printInto(text));
        try {
            // The terminal loop blocks while reading, so it runs in a daemon thread that cannot
            // keep the JVM alive after the test.
            Thread t = new Thread(() -> new TextTerminal(new Shell(), "shell"));
            t.setDaemon(true);
            t.start();
            // One prompt means the terminal is built and waiting, so the originals can be put
            // back; later output is still expected in text.
            TypedInput.awaitPrompts(text, "shell> ", 1);
        } finally {
            System.setIn(oldIn);
            System.setOut(oldOut);
        }
        keyboard.type("version", ">greeter", "hello Bob", "bogus");
        // Five prompts are the first one plus one after each of four lines; >greeter prints
        // nothing, so two prompts stand side by side in the expected text.
        String out = TypedInput.awaitPrompts(text, "shell> ", 5);
        assertTrue(out.contains("shell> Shell 1.0\nshell> shell> Hello Bob\nshell> Unknown command\n"), out);
    }

    /**
     * Each stream ends after one line, so each loop must return when reading gives null; the
     * preemptive timeout fails the test rather than letting it hang.
     */
    @Test
    void terminalsEndWithTheirInput() {
        StringBuffer text = new StringBuffer();
        InputStream oldIn = System.in;
        PrintStream oldOut = System.out;
        System.setOut(TypedInput.printInto(text));
        try {
            System.setIn(new ByteArrayInputStream("hello\n".getBytes()));
            // The TextTerminal constructor runs the loop itself, while LocalConsole needs start().
            assertTimeoutPreemptively(Duration.ofSeconds(5), () -> new TextTerminal(new Shell(), "shell"));
            System.setIn(new ByteArrayInputStream("greeter.hello Ann\n".getBytes()));
            assertTimeoutPreemptively(Duration.ofSeconds(5), () -> new LocalConsole(new Shell(), "local").start());
        } finally {
            System.setIn(oldIn);
            System.setOut(oldOut);
        }
        // The first terminal has no target selected, so a bare hello is unknown; the trailing
        // "local> " is the prompt printed before the read that found the end of input.
        assertEquals("shell> Unknown command\nshell> local> Hello Ann\nlocal> ", text.toString());
    }

    /**
     * Help first lists only common commands; after >GREETER, matched regardless of case, it adds
     * the target's commands. "t message" selects Message, which is listed though Shell connects
     * only Greeter.
     */
    @Test
    void commonCommands(@TempDir Path dir) throws Exception {
        Shell shell = new Shell();
        Files.createDirectories(dir.resolve("sub/inner"));
        Files.writeString(dir.resolve("sub/a.txt"), "x");
        // An empty File resolves against the JVM working directory, which pwd should report.
        String cwd = new File("").getAbsolutePath();
        String out = run(shell, "help", "pwd", "target", ">GREETER", "help", "t message", "greeter.hello X");
        assertTrue(out.contains("  Common commands:\n    CD  DIR  EXIT  HELP  MACROPATH  PWD  RUNMACRO  TARGET  \n    VERSION  \n"), out);
        assertTrue(out.contains("Current directory is: " + cwd + "\n"), out);
        assertTrue(out.contains("Current command target: No target selected\nList of targets\n  1. Greeter\n  2. Message\n"), out);
        assertTrue(out.contains("  Target commands:\n    HELLO  \n"), out);
        assertTrue(out.contains("Hello X\n"), out);
        // message is now the current target, so a plain command goes there
        assertEquals("Unknown command\n", run(shell, "hello"));

        // a leading '/' makes a switch, so the way to the folder is relative
        String sub = Path.of(cwd).relativize(dir.resolve("sub")).toString();
        // The listing names the folder by absolute path, indents files by eight spaces and tags
        // folders with [dir]; /? prints usage instead of a listing.
        out = run(shell, "cd " + sub, "ls", "cd nothere", "dir /?");
        assertEquals("Content of '" + new File(cwd, sub).getAbsolutePath() + "':\n        a.txt\n  [dir] inner\n"
                + "'nothere' is not a valid directory\nUsage: DIR\n  Shows the content of the current directory.\n", out);
    }

    @Test
    void runmacroLooksInTheMacroPathAndStopsAtAFailingLine(@TempDir Path dir) throws Exception {
        Shell shell = new Shell();
        String rel = Path.of("").toAbsolutePath().relativize(dir).toString();
        Files.writeString(dir.resolve("greet.mac"), "# greeting\n>greeter\nhello macro\n\nbogus\nhello never\n");
        String out = run(shell, "r greet", "macropath " + rel, "runmacro greet /q");
        assertTrue(out.startsWith("Macro file 'greet' not found\n"), out);
        assertTrue(out.endsWith(">greeter\nhello macro\nHello macro\nbogus\nUnknown command\n"
                + "I/O exception in macro file, line 5\n"), out);
        // the failed macro gives the echo setting back
        assertFalse(shell.getMessageHandler().isEchoOn());

        Screen s = new Screen();
        // Unlike the file run, a failing line is reported by number and the lines after it still
        // run, here greeter.hello B.
        shell.runMacroString("greeter.hello A\n# x\nnope.hello\ngreeter.hello B", s);
        assertEquals("greeter.hello A\nHello A\nnope.hello\nUnknown target\nError in line 3\ngreeter.hello B\nHello B\n",
                s.text.toString());
        // A leading colon runs the file at this path, extension included.
        assertTrue(run(shell, ":" + rel + "/greet.mac").contains("Hello macro"));
        // after cd, a relative name is found in the current directory
        Files.createDirectories(dir.resolve("sub"));
        Files.writeString(dir.resolve("sub/local.mac"), "greeter.hello local\n");
        assertTrue(run(shell, "cd " + rel + "/sub", "runmacro local").endsWith("Hello local\n"));
    }

    @Test
    void unknownCommandsAndTargets() {
        Shell shell = new Shell();
        // A new Shell has no target selected, so an action without one is unknown.
        assertEquals("Unknown command\n", run(shell, "hello"));
        // The dotted form and >name report an unconnected target the same way.
        assertEquals("Unknown target\nUnknown target\n", run(shell, "nope.hello", ">nope"));
        assertEquals("Unknown command\n", run(shell, "message.hello"));
    }

    @Test
    void messageListShowsEveryKeptMessage() {
        Shell shell = new Shell();
        run(shell, "greeter.hello Ann", "nope.hi");
        // The distributor's own error for nope.hi is kept as well, and list itself adds no
        // message, so the count stays 2.
        String out = run(shell, "message.list");
        String[] lines = out.split("\n");
        assertEquals(2, lines.length, out);
        assertTrue(lines[0].startsWith("[GREETER] UNKNOWN: Hello Ann ("), out);
        assertTrue(lines[1].startsWith("[DISTRIBUTOR] ERROR: Unknown target ("), out);
        assertEquals(2, shell.getMessageHandler().getNoOfMessages());
    }

    @Test
    void parsingTargetsSwitchesAndRedirects() {
        // Target and action are lower-cased, switches keep their case but are found without it, a
        // value follows '=', and >out.txt becomes the redirect rather than an argument.
        Command c = new Command(null, "Greeter.HELLO  a /v=3 /Q >out.txt b");
        assertEquals("greeter", c.getTarget());
        assertEquals("hello", c.getAction());
        assertArrayEquals(new String[] { "a", "b" }, c.getAllArgs());
        assertArrayEquals(new String[] { "/v", "/Q" }, c.getAllSwitches());
        assertEquals("3", c.getSwitchValue("/V"));
        assertNull(c.getSwitchValue("/q"));
        assertTrue(c.hasSwitch("/q"));
        assertEquals("out.txt", c.getRedirect());
        assertEquals("hello a /v=3 /Q >out.txt b", c.getText());
        assertFalse(c.isHelpRequested());
        assertTrue(new Command(null, "x /?").isHelpRequested());

        // A leading > stands for target and & for runmacro.
        assertEquals("target", new Command(null, ">host").getAction());
        assertEquals("runmacro", new Command(null, "&m").getAction());
        assertFalse(new Command(null, "list").hasTarget());
        // Two dots, a blank line, and a target given both as parameter and in the text are all
        // refused.
        assertThrows(InvalidParameterException.class, () -> new Command(null, "a.b.c"));
        assertThrows(InvalidParameterException.class, () -> new Command(null, "   "));
        assertThrows(InvalidParameterException.class, () -> new Command(null, "host", "other.list"));
    }

    @Test
    void encrypt2DerivesAStringOfTheGivenLength() {
        // Only length, repeatability and dependence on the last argument are checked, not any
        // particular output.
        String derived = StringTool.encrypt2("secret", 8, "code");
        assertEquals(8, derived.length());
        assertEquals(derived, StringTool.encrypt2("secret", 8, "code"));
        assertFalse(derived.equals(StringTool.encrypt2("secret", 8, "other")));
    }
}
