package DalbeNia;

import java.util.Vector;

/**
 * The row changes a command hands to the engine, in order; the engine takes them from here.
 */
public class RowQueue extends Vector<RowChange> {
}
