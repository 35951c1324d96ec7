package DalbeNia;

/**
 * A provider of a JDBC driver for a cache database, named by its driver class.
 */
public abstract class JdbcDriverProvider extends DriverProvider {
	public abstract String getDriverClassName();
}
