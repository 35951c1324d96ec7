package DalbeNia;

import java.io.File;

/**
 * Where a ValueStoreLoader finds a store: relative locations are taken from the base folder.
 */
public class LoadContext {
	private File baseFolder;

	public LoadContext(String baseFolder) {
		this.baseFolder = baseFolder == null ? null : new File(baseFolder);
	}

	File resolve(String location) {
		File file = new File(location);
		return file.isAbsolute() || baseFolder == null ? file : new File(baseFolder, location);
	}
}
