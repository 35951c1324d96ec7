package DalbeNia;

/**
 * Receives what AvroContainerDecoder reads: the schema of a container file, then per datum the
 * values and the starts and ends of records, arrays and maps. name is the field's name, or null
 * for array items and top-level values.
 */
public interface ValueConsumer {
    void onSchema(AvroSchema schema);

    void accept(String name, ValueKind kind, LogicalType logicalType, Object value);

    void startRecord(String name);

    void endRecord();

    void startArray(String name);

    void endArray();

    void startMap(String name);

    void endMap();
}
