package DalbeNia;

import java.io.PrintStream;

/**
 * Writes a query's messages as lines to a stream. A message is written when its level is at most
 * the verbosity; its {0}, {1}, ... are filled with the arguments and the prefix goes before it.
 */
public class QueryLogger {
	private final PrintStream out;
	private final int verbosity;

	public QueryLogger(PrintStream out, int verbosity) {
		this.out = out;
		this.verbosity = verbosity;
	}

	public void log(int level, String prefix, String pattern, String[] args) {
		if (level <= verbosity) {
			out.println(prefix + PlatformUtil.formatMessage(pattern, args));
		}
	}
}
