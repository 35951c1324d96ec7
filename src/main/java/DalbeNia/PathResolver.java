package DalbeNia;

import java.nio.file.Paths;

/**
 * Turns a file path into its full form, relative paths against the working folder.
 */
public class PathResolver {
	public static Object resolve(String path) {
		return Paths.get(path).toAbsolutePath().normalize();
	}
}
