package at.grid.file;

import java.io.BufferedReader;
import java.io.IOException;
import java.util.StringTokenizer;

/**
 * Class FileLineAccess provides methods for reading tables/entries of
 * an opened file (from a BufferedReader), and splitting each line in column
 * values, with defined delimiters.
 *
 */
public class FileLineAccess {

	BufferedReader fr;
	String delim;
	int lineNo;
	
 	/**
 	 * Constructor of this class.
	 * @param reader the BufferedReader to read from.
	 * @param delimiter the String consisting of delimiting characters.
	 */
	public FileLineAccess(BufferedReader reader, String delimiter) {
		fr = reader;
		delim = new String(delimiter);
		lineNo = 0;
	}

	/**
	 * Returns the set of delimiters used in this LineAccess.
	 */
	public String getDelimiter(){
		return delim;
	}

	/**
	 * Specifies the set of delimiters to be used in getLineContent.
	 * @param delimiter the String consisting of the delimiting characters.
	 */
	public void setDelimiter(String delimiter){
		delim = new String(delimiter);
	}
	
	/** 
	 * Reads the content (separated by the delimiters) of the next line of 
	 * the reader (fr). Text enclosed in double quotes is kept as one entry.
	 * getLineContent gives back the entries as a String array.
	 * @return a String array of the parameter, <code>null</code> if nothing left to read.
	 */
	public String[] getLineContent() throws IOException {
		
		String line = getLine();
    
		if (line == null) return null;

		int index = 0;
		String token = new String();
		StringBuffer current = new StringBuffer();
		boolean append = false;
		// The quote joins the delimiters and returnDelims is true, so quotes and delimiters come
		// back as tokens of their own.
		StringTokenizer tok = new StringTokenizer(line, delim+"\"", true);
		// The token count bounds the number of entries; the result is trimmed to the exact count
		// below.
		String[] word = new String[tok.countTokens()];
		while (tok.hasMoreTokens()) {			
			token = tok.nextToken();
			if (token.equals("\"")) {
				// Each quote toggles quoted mode; the closing one emits the collected text with
				// any delimiters in it, so a quoted pair can yield an empty entry.
				append = !append;
				if (!append) {
					word[index] = current.toString();
					index ++;
					current = new StringBuffer();
				}
			} else {
				if (append) {
					current.append(token);
				} else {
					// Delimiter tokens are dropped, so "a,,b" with "," yields two entries, never
					// an empty one.
					if (delim.indexOf(token) < 0) {
						word[index] = token;
						index++;
					}
				}
			}
		}
		
		// create a string array that is filled until index
    	String[] result = new String[index];
    	for (int ii = 0; ii < index; ii++)
    		result[ii] = word[ii];

		return result;
    }

	/**
	 * Reads the next significant line from the file (ignoring lines starting
	 * with: //, #, or empty lines). Comment blocks spanning several lines and
	 * starting with <i>/*</i> are not read.
	 * @return Next line or <code>null</code>, if no following line.
	 * @throws IOException if the reader is (already) closed.
	 */
	public String getLine() throws IOException {
    	String line;
      	boolean commentBlock = false;
      	boolean inComment = false;
      	do {
      		line = fr.readLine();
      		// Counts every physical line read, including skipped ones.
      		lineNo++;			

            if (line != null) {
                if (line.trim().startsWith("/*"))   commentBlock = true;
                // The line that closes the block is part of the comment too.
                inComment = commentBlock;
                if (line.trim().endsWith("*/")) commentBlock = false;
            }
      	} while ((line != null) && (line.trim().equals("") || line.startsWith("#") || line.startsWith("//") || inComment) );
		return line;
	}
	
	public int getLineNumber() {
		return lineNo;
	}

	/**
	 * Closes the FileLineAccess and the corresponding file. The same as
	 * calling close on the in FileLineAccess provided BufferedReader.
	 */
	public void close() throws IOException {
		fr.close();
	}

}
