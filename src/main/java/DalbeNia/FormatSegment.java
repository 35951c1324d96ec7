package DalbeNia;

/**
 * One segment of a value that a FormatHandler converts; the handler's own type.
 */
public interface FormatSegment {
}
