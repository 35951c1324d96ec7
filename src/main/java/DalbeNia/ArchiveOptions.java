package DalbeNia;

/**
 * The settings of an archive that ArchiveSession applies to its engine.
 */
interface ArchiveOptions {
	void setAuthor(String value) throws EngineException;

	void setSubject(String value) throws EngineException;

	void setKeywords(String value) throws EngineException;

	void setTitle(String value) throws EngineException;

	void setPassword(String value) throws EngineException;

	void setCompressed(boolean value) throws EngineException;

	void setEmbedded(boolean value) throws EngineException;
}
