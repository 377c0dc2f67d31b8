/*
 * Implements ProgressHandler by writing each event to a Logger at info level. The only state used
 * is the title, which setDisplayName replaces for all later messages.
 */
package at.grid.util;

import java.util.logging.Logger;

public class LoggerProgressHandler implements ProgressHandler {

	Logger log;
	String steptitle;
	String progresstitle;
	
	public LoggerProgressHandler(Logger log, String title) {
		this.log = log;
		this.progresstitle = title;
	}
	
	@Override
	public void done() {
		// The title is appended directly after "Done" with no space, so the title "Import" logs
		// "DoneImport!".
		log.info("Done"+this.progresstitle+"!");
	}

	@Override
	public void doneWithConfirm(String info) {
		// The info text is ignored; nothing is confirmed, and the call is logged like done().
		done();
	}

	@Override
	public void progress(String t, int step) {
		log.info("Setting progress for '"+progresstitle+"' to #"+step+" ("+t+")");
	}

	@Override
	public void progress(int step) {
		log.info("Setting progress for '"+progresstitle+"' to #"+step);
	}

	@Override
	public void switchToDeterminate(int workunits) {
		log.info("Setting workunits for '"+progresstitle+"' to "+workunits);
	}

	@Override
	public void setDisplayName(String n) {
		this.progresstitle = n;
	}

}
