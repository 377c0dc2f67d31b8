package at.grid.data;

/**
 * Exception thrown when requested data is not available
 */

@SuppressWarnings("serial")
public class DataNotAvailableException extends DataException {
  
  /**
   * Constructor
   */
  public DataNotAvailableException() {
  }
  
  /**
   * Constructor
   * 
   * @param msg
   *          exception message
   */
  public DataNotAvailableException(String msg) {
    // Message is passed up unchanged; catching DataException also catches this type.
    super(msg);
  }
}
