package at.grid;

import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Keyboard for the terminal loops under test: lines typed by the test, then reading blocks as a
 * console does while nobody types.
 */
public class TypedInput extends InputStream {
    private final BlockingQueue<Integer> bytes = new LinkedBlockingQueue<>();

    public void type(String... lines) {
        for (String line : lines) {
            for (byte b : (line + "\n").getBytes(StandardCharsets.UTF_8)) {
                bytes.add(b & 0xff);
            }
        }
    }

    @Override
    public int read() {
        try {
            return bytes.take();
        } catch (InterruptedException e) {
            return -1;
        }
    }

    @Override
    public int read(byte[] b, int off, int len) {
        int n = 0;
        Integer next = read();
        while (next != null && n < len) {
            b[off + n++] = (byte) (int) next;
            next = n < len ? bytes.poll() : null;
        }
        return n;
    }

    /** A stream whose bytes (ASCII) are appended to text. */
    public static PrintStream printInto(StringBuffer text) {
        return new PrintStream(new OutputStream() {
            @Override
            public void write(int b) {
                text.append((char) b);
            }
        }, true);
    }

    /** Waits until text holds count prompts, that is until the loop waits for the next line. */
    public static String awaitPrompts(StringBuffer text, String prompt, int count) throws InterruptedException {
        for (int ii = 0; ii < 500; ii++) {
            if (text.toString().split(prompt, -1).length > count) {
                return text.toString();
            }
            Thread.sleep(10);
        }
        throw new AssertionError("no prompt " + count + " in:\n" + text);
    }
}
