package DalbeNia;

/**
 * What the state store keeps of an open row iterator between a statement's page requests.
 */
public class IteratorState {
	public RowIterator iterator;
}
