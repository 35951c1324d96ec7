package DalbeNia;

import java.io.FileWriter;
import java.io.IOException;

/**
 * Appends log lines to the connection's log file (Logfile). A line is written when its level is
 * at most the Verbosity; levels run from 1 (errors and summaries) to 5 (everything).
 */
public class DataLogger {
	private String file;
	private int verbosity;

	public DataLogger(String file, int verbosity) {
		this.file = file;
		this.verbosity = verbosity;
	}

	public synchronized void log(int level, String source, String message) {
		if (level > verbosity) {
			return;
		}
		try (FileWriter out = new FileWriter(file, true)) {
			out.write(DateContext.now().format("yyyy-MM-dd HH:mm:ss") + " [" + level + "] " + source + ": " + message + System.lineSeparator());
		} catch (IOException e) {
			// a log that cannot be written does not stop the connection
		}
	}
}
