package DalbeNia;

/**
 * Writes a context's output records; it declares nothing.
 */
public class RecordWriter {
}
