package DalbeNia;

/**
 * Options of a RecordWriter; it declares nothing.
 */
public class WriterOptions {
}
