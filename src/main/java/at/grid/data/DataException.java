package at.grid.data;

/**
 * General exception for data handling errors
 */

@SuppressWarnings("serial")
public class DataException extends Exception {
  
  /**
   * Constructor
   */
  public DataException() {
  }
  
  /**
   * Constructor
   * 
   * @param msg
   *          exception message
   */
  public DataException(String msg) {
    // Base of the data exceptions; being checked, callers must catch or declare it.
    super(msg);
  }
}
