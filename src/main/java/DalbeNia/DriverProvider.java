package DalbeNia;

/**
 * Base of the database driver providers; each makes fresh copies of itself.
 */
public abstract class DriverProvider {
	protected abstract DriverProvider newInstance();
}
