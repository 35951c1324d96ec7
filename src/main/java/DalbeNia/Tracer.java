package DalbeNia;

/**
 * The connection's log (Logfile, Verbosity) as the commands write to it: a prefix and a message,
 * whose {0}, {1}, ... a pattern's arguments fill.
 */
public class Tracer extends DataLogger {
	public Tracer(String file, int verbosity) {
		super(file, verbosity);
	}

	public void trace(int level, String prefix, String message) {
		log(level, prefix.trim(), message);
	}

	public void trace(int level, String prefix, String pattern, String[] args) {
		trace(level, prefix, PlatformUtil.formatMessage(pattern, args));
	}
}
