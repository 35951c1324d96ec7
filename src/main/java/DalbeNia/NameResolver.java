package DalbeNia;

/**
 * Resolves a table name as written in SQL to its plain dotted form: the quoting of each part
 * (`...`, [...] or "...") is taken off, so "`proj`.[ds].\"t\"" and "`proj.ds.t`" both give
 * proj.ds.t.
 */
public class NameResolver {
	private static final NameResolver instance = new NameResolver();

	public static NameResolver getInstance() {
		return instance;
	}

	public String resolve(String name) {
		if (name == null) return null;
		StringBuilder resolved = new StringBuilder();
		for (String part : StringUtil.split(name, ".")) {
			part = part.trim();
			if (part.length() > 0 && "`[\"".indexOf(part.charAt(0)) >= 0) part = part.substring(1);
			if (part.length() > 0 && "`]\"".indexOf(part.charAt(part.length() - 1)) >= 0) part = part.substring(0, part.length() - 1);
			if (resolved.length() > 0) resolved.append('.');
			resolved.append(part);
		}
		return resolved.toString();
	}
}
