package DalbeNia;

/**
 * Maps file-system operations given as URIs onto bucket and object calls inherited from
 * StorageOptions. Each operation splits the URI with UriParser.splitPath into a remote path, which
 * goes to setRemotePath, and an item name. A folder is an object name ending in '/', and an empty
 * item name targets the bucket itself. Listing repeats listObjects while applyNextMarker reports a
 * further page. Afterward it resets the delimiter, prefix, marker and prefix use, so later calls
 * start from defaults.
 */
class GoogleStorageFileSystem extends StorageOptions {
	private ConnectorConfig config;

	public GoogleStorageFileSystem(Object settings, Object parent, ConnectorConfig config) 
	{
		super(settings, parent);
		this.config = config;
	}
	
	/**
	 * Treats a ConfigException from getItem as absence; any other exception propagates to the
	 * caller.
	 */
	private boolean exists(String remotePath) {
		try {
			getItem(remotePath);
		} catch (ConfigException e) {
			return (false) ;
		}
		return true;
	}
	
	/**
	 * Throws 604 for an empty remote path; otherwise makes it the current remote path for the
	 * inherited calls that follow.
	 */
	private void requireRemotePath(TextBuffer remotePath) {
		if (remotePath.length() == 0) {
			throw (new ConfigException(604, "RemotePath must be specified.")) ;
		}
		setRemotePath(remotePath.getValue());
	}
	
	public void deleteFile(String uri) {
		TextBuffer remotePath = new TextBuffer();
		TextBuffer fileToDelete = new TextBuffer();
		UriParser.splitPath(uri, remotePath, fileToDelete, true);
		requireRemotePath(remotePath);
		deleteObject(fileToDelete.getValue());
	}
	
	public void removeDirectory(String uri) {
		TextBuffer remotePath = new TextBuffer();
		TextBuffer folderToRemove = new TextBuffer();
		UriParser.splitPath(uri, remotePath, folderToRemove, true);
		requireRemotePath(remotePath);
		deleteFolder(folderToRemove.getValue());
	}

	public void listDirectory(String uri, boolean recursive) {
		TextBuffer remotePath = new TextBuffer();
		TextBuffer folder = new TextBuffer();
		UriParser.splitPath(uri, remotePath, folder, true);
		// With no remote path the root is listed instead, and the recursive flag and folder are
		// ignored.
		if (remotePath.length() == 0) {
			listRoot();
		} else {
			setRemotePath(remotePath.getValue());
			// A '/' delimiter limits the listing to one level; leaving it unset lists every object
			// under the prefix.
			if (!recursive) {
				setDelimiter("/");
			}
			if (folder.length() > 0) {
				// The trailing slash stops prefix 'logs' from also matching 'logs2/'; 'logs'
				// becomes 'logs/'.
				if (!folder.endsWith("/")) {
					folder.append("/");
				}
				setPrefix(folder.getValue());
				setUsePrefix(true);
			}
			// keep listing while there are further pages
			try {
				do {
					listObjects();
				} while (applyNextMarker(getNextMarker()) > 0);
			} finally {
				setDelimiter("");
				setPrefix("");
				setMarker("");
				setUsePrefix(false);
			}
		}
	}

	public void createDirectory(String uri) {
		TextBuffer remotePath = new TextBuffer();
		TextBuffer folderToCreate = new TextBuffer();
		UriParser.splitPath(uri, remotePath, folderToCreate, true);
		requireRemotePath(remotePath);
		// An empty folder name creates the bucket named by the remote path; otherwise an object
		// whose name ends in '/' stands for the folder.
		if (folderToCreate.length() == 0) {
			createBucket();
		} else {
			if (!folderToCreate.endsWith("/")) {
				folderToCreate.append("/");
			}
			createObject(folderToCreate.getValue());
		}
	}	
	
	public void deleteContents(String uri) {
		TextBuffer remotePath = new TextBuffer();
		TextBuffer folderToRemove = new TextBuffer();
		UriParser.splitPath(uri, remotePath, folderToRemove, true);
		requireRemotePath(remotePath);		
		// Every listing page is read before the objects are deleted and the bucket with them.
		if (folderToRemove.length() == 0) {
			do {
				listObjects();
			} while (applyNextMarker(getNextMarker()) > 0);
			// Each entry of getObjects is cast to ResultSettings to get the file name passed to
			// deleteObject.
			for (int i = 0; i < getObjects().size(); i++) {
				deleteObject(((ResultSettings)getObjects().get(i)).getFileName());
			}
			deleteBucket();
		} else {
			// Only the folder's own '/' object is deleted on this branch; objects under it are
			// neither listed nor removed.
			if (!folderToRemove.endsWith("/")) {
				folderToRemove.append("/");
			}
			deleteObject(folderToRemove.getValue());
		}		
	}
		
	public void renameFile(String uri, String targetPath) {
		throw (new ConfigException(601, "RenameFile is not supported for GoogleStorage.")) ;
	}
	
	public void createFile(String uri, boolean overwrite) {		
		TextBuffer remotePath = new TextBuffer();
		TextBuffer newFile = new TextBuffer();
		UriParser.splitPath(uri, remotePath, newFile, true);
		requireRemotePath(remotePath);		
		// Unless overwrite is set, an existing item of the same name raises 608; with overwrite,
		// createObject is called regardless.
		if (!overwrite && exists(newFile.getValue())) {
			throw (new ConfigException(608, "Item with the same name already exists.")) ;
		}
		createObject(newFile.getValue());
	}
	
}
