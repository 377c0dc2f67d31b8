package at.grid.cmd;

/**
 *
 *
 */
public class UISystemException extends Exception {

    /**
     * Create an undefined exception
     */
    public UISystemException() {
        // Even the no-argument form carries a fixed text, so getMessage is never null.
        super("Undefined user interface system exception");
    }

    /**
     * Create an exception with a predefined exception text

     * @param message message text
     */
    public UISystemException(String message) {
        super(message);
    }



}
