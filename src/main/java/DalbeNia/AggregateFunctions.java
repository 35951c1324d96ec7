package DalbeNia;

/**
 * The aggregate functions whose window form can be computed as a grouped subquery.
 */
final class AggregateFunctions {
	private static final String[] SUPPORTED = { "COUNT", "SUM", "AVG", "MIN", "MAX" };

	private AggregateFunctions() {
	}

	static boolean isSupported(String function) {
		for (String name : SUPPORTED) {
			if (PlatformUtil.textEquals(name, function)) return true;
		}
		return false;
	}
}
