package DalbeNia;

/**
 * A metadata table member that the table's metadata version does not have.
 */
public class MetadataVersionException extends Exception {
    public MetadataVersionException(String message) {
        super(message);
    }
}
