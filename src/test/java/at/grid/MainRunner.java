package at.grid;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Starts a program's main in its own JVM, in the given working folder, as a user starts it.
 */
public class MainRunner {

    /** @return what the program printed, standard output and error together */
    public static String run(File workdir, Class<?> main, String... args) throws Exception {
        return run(workdir, List.of(), main, args);
    }

    /** The same, with options for the JVM. */
    public static String run(File workdir, List<String> jvmOptions, Class<?> main, String... args) throws Exception {
        List<String> cmd = new ArrayList<>(List.of(System.getProperty("java.home") + "/bin/java", "-cp",
                System.getProperty("java.class.path")));
        cmd.addAll(jvmOptions);
        cmd.add(main.getName());
        cmd.addAll(List.of(args));
        File out = File.createTempFile("main", ".out");
        out.deleteOnExit();
        Process p = new ProcessBuilder(cmd).directory(workdir).redirectErrorStream(true).redirectOutput(out).start();
        p.getOutputStream().close();
        if (!p.waitFor(60, TimeUnit.SECONDS)) {
            p.destroyForcibly();
            throw new AssertionError(main.getName() + " did not end");
        }
        return new String(Files.readAllBytes(out.toPath()), StandardCharsets.UTF_8);
    }
}
