package at.grid.util.cli;

/**
 * General interface for Terminals
 * 
 * currently provided: - Console: in/out handled with System.in/out
 * 
 **/
public interface Terminal {

	/**
	 * display a text line
	 * 
	 * @param text
	 */
	public void display(String text);

	/**
	 * Literal identifying the terminal
	 * 
	 * @return
	 */
	public String getIdentification();
	
}
