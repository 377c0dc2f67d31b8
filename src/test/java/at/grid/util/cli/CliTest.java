/*
 * Tests the command-line framework: a small application with one action runs in a console whose
 * keyboard and screen are replaced by the test. session starts the console on a daemon thread,
 * types the lines and waits for the prompt that follows the last one; the tests then look for
 * expected text on the screen. Other tests cover directory commands, macro files, exit, end of
 * input and the parsing of a command line.
 */
package at.grid.util.cli;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import at.grid.TypedInput;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.Permission;
import java.time.Duration;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class CliTest {

    /** The application of the README example: one action of its own. */
    static class Hello extends CLIApplication {
        boolean exited;

        Hello() {
            registerAction(new Action(this) {
                protected String execute(Command cmd) {
                    // Without an argument the name is 'world'; the option times is appended as it
                    // stands, or as '' when absent.
                    cmd.display("Hello " + cmd.getArgument(0, "world") + cmd.getOption("times", ""));
                    return null;
                }

                protected String validate(Command cmd) {
                    return cmd.countArgs() > 1 ? "Only one name, please." : null;
                }

                protected String getUsage() {
                    return "HELLO [name] [times=n]";
                }

                protected String getDescription() {
                    return "Greets someone.";
                }

                protected String getCommand() {
                    return "hello";
                }

                protected String getCommandAlt() {
                    return "hi";
                }
            });
        }

        @Override
        protected void preExit() {
            exited = true;
        }
    }

    /**
     * Read by TestConsole while it is constructed, so they must be set before each console is
     * created.
     */
    static InputStream keyboard;
    static PrintStream screen;

    /** Console reading the test's keyboard; its streams are taken while it is constructed. */
    static class TestConsole extends Console {
        TestConsole(CLIApplication app, boolean linux) {
            super(app, "t", linux);
        }

        @Override
        public InputStream getInputStream() {
            return keyboard;
        }

        @Override
        public PrintStream getOutputStream() {
            return screen;
        }
    }

    /** Starts a console on its own thread (its loop never returns), types the lines, returns the screen. */
    static String session(CLIApplication app, boolean linux, String... lines) throws InterruptedException {
        StringBuffer text = new StringBuffer();
        TypedInput in = new TypedInput();
        // The lock keeps two sessions from swapping the static streams before a console has taken
        // them; the first prompt shows that it has.
        synchronized (CliTest.class) {
            keyboard = in;
            screen = TypedInput.printInto(text);
            Thread t = new Thread(() -> new TestConsole(app, linux));
            // The console loop never returns, so the thread is a daemon and does not keep the JVM
            // alive.
            t.setDaemon(true);
            t.start();
            TypedInput.awaitPrompts(text, "t> ", 1);
        }
        in.type(lines);
        // Each typed line is followed by one more prompt, so lines.length + 1 prompts mean the
        // last line has been handled.
        return TypedInput.awaitPrompts(text, "t> ", lines.length + 1);
    }

    @Test
    void typedCommandsRunTheirActionsAndHelp() throws Exception {
        String out = session(new Hello(), false, "hello", "HI Ann times=3", "hello a b", "hello -?", "help",
                "help hello", "foo");
        // Expected: the default name, the alias typed in capitals with an option, a validation
        // error, the usage from '-?', the command list with aliases, help for one command, and an
        // unknown command.
        assertTrue(out.contains("Hello world\n"), out);
        assertTrue(out.contains("Hello Ann3\n"), out);
        assertTrue(out.contains("ERROR! Only one name, please."), out);
        assertTrue(out.contains("HELLO [name] [times=n]\n... Greets someone."), out);
        assertTrue(out.contains("HELLO | HI\nHELP | H\n"), out);
        assertTrue(out.contains("HELLO | HI\nGreets someone.\nUsage: HELLO [name] [times=n]"), out);
        assertTrue(out.contains("ERROR! Command not found: foo"), out);
    }

    @Test
    void builtInDirectoryCommands(@TempDir Path dir) throws Exception {
        Files.createDirectory(dir.resolve("sub"));
        Files.writeString(dir.resolve("sub/a.txt"), "x");
        Files.createDirectory(dir.resolve("sub/inner"));
        Hello app = new Hello();
        app.setCurrentDir(dir.toFile());
        // outside linux mode a leading '/' makes an option, so the path is relative
        String out = session(app, false, "cd sub", "pwd", "ls", "cd ..", "pwd", "cd nothere");
        String sub = dir.resolve("sub").toString();
        assertTrue(out.contains("t> " + sub + "\n"), out);
        assertTrue(out.contains("        a.txt\n  [dir] inner\n"), out);
        assertTrue(out.contains("t> " + dir + "\n"), out);
        assertTrue(out.contains("ERROR! 'nothere' is not a valid directory"), out);

        app.setCurrentDir(new File("/"));
        // At the root, 'cd ..' prints nothing and the folder stays '/'.
        assertTrue(session(app, false, "cd ..", "pwd").endsWith("t> t> /\nt> "));
    }

    @Test
    void consoleEndsWithItsInput() {
        StringBuffer text = new StringBuffer();
        synchronized (CliTest.class) {
            keyboard = new ByteArrayInputStream("hi Ann\n".getBytes());
            screen = TypedInput.printInto(text);
            // The input ends after one line, so the constructor returns; the timeout fails the
            // test if it waits instead.
            assertTimeoutPreemptively(Duration.ofSeconds(5), () -> new TestConsole(new Hello(), false));
        }
        assertEquals("t> Hello Ann\nt> ", text.toString());
    }

    @Test
    void runmacroRunsEachLineOfTheFile(@TempDir Path dir) throws Exception {
        Files.writeString(dir.resolve("greet.mc"), "hello macro\n# comment\n\nhi again\n");
        Hello app = new Hello();
        app.setCurrentDir(dir.toFile());
        String out = session(app, false, "runmacro greet", ":greet", "&greet.mc", "rm missing");
        // The file's two commands run once per call: by runmacro, by ':' and by '&' with the
        // extension; comment and blank lines are skipped.
        assertEquals(3, out.split("Hello macro\n", -1).length - 1, out);
        assertEquals(3, out.split("Hello again\n", -1).length - 1, out);
        assertFalse(out.contains("comment"), out);
        // The test expects 'rm' to look for a macro too, with the extension .mc added to the
        // missing name.
        assertTrue(out.contains("ERROR! Cannot find macro file '" + new File(dir.toFile(), "missing.mc").getAbsolutePath()), out);
    }

    @Test
    void exitRunsPreExitAndEndsTheProgram() throws Exception {
        Hello app = new Hello();
        SecurityManager previous = System.getSecurityManager();
        // The manager allows every permission except exit, which it turns into an exception, so
        // 'x' cannot end the test JVM.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            String out = session(app, false, "x");
            assertTrue(app.exited);
            // preExit runs before the exit, and the console reports the intercepted exit as an
            // undefined error.
            assertTrue(out.contains("... terminating!\nUndefined error: java.lang.SecurityException: exit 0"), out);
        } finally {
            System.setSecurityManager(previous);
        }
    }

    @Test
    void parsingOptionsQuotesAndLinuxMode() {
        Command c = new Command(null, "Copy \"my  file\" b key=Value -F /v", false);
        assertEquals("copy", c.getAction());
        assertEquals(2, c.countArgs());
        assertEquals("my file", c.getArgument(0));
        assertEquals("b", c.getArgument(1));
        // Option names are lower-cased while values keep their case; '-F' and '/v' are options
        // without a value, and the quoted argument keeps one space.
        assertEquals(Map.of("key", "Value", "f", "", "v", ""), c.getOptions());
        assertFalse(c.isHelprequest());
        assertEquals(Map.of("key", ""), new Command(null, "set key=").getOptions());
        assertTrue(new Command(null, "copy /?").isHelprequest());

        Command linux = new Command(null, "copy /tmp/x /? -?", true);
        assertEquals(2, linux.countArgs());
        assertEquals("/tmp/x", linux.getArgument(0));
        assertTrue(linux.isHelprequest());
        // In linux mode, '/tmp/x' and '/?' count as the two arguments, and '-?' makes the help
        // request without counting as an option.
        assertEquals(0, linux.countOptions());

        assertEquals("runmacro", new Command(null, ":init").getAction());
        // ':init' maps to the action runmacro, and with '&' the name becomes the first argument.
        assertEquals("init", new Command(null, "&init").getArgument(0));
    }

    @Test
    void linuxConsoleTakesSlashedPathsAsArguments(@TempDir Path dir) throws Exception {
        String out = session(new Hello(), true, "cd " + dir, "pwd");
        assertTrue(out.contains("t> " + dir + "\n"), out);
    }
}
