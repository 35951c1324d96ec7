/*
 * Contract for a format: it collects warnings, lists segments, and describes, checks and converts
 * values per segment id.
 */
package DalbeNia;

public interface FormatHandler {
    void addWarning(String message);
    FormatSegment[] getSegments();
    String describe(Argument args);
    boolean isRequired(Argument args, int segmentId);
    Object convert(Object value, Argument args, int segmentId);
}
