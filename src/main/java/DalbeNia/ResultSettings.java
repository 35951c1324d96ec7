package DalbeNia;

/**
 * One entry of a storage listing: an object, a folder (a name ending in "/") or a bucket.
 */
public class ResultSettings {
	String fileName = "";

	public String getFileName() {
		return fileName;
	}
}
