package DalbeNia;

/**
 * Supplies a connection property table: 15 consecutive strings per property.
 */
public interface ConnectionPropertyProvider {
	String[] getPropertyDefinitions();
}
