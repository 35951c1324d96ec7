package DalbeNia;

/**
 * Receives decoded rows as events: a record's start comes as its name through onStringValue and
 * its end as onRecordEnd.
 */
public interface RowListener {
    void onSchema(AvroSchema schema);

    void onStringValue(String text);

    void onRecordEnd();

    void onArrayStart(String name);

    void onArrayEnd();

    void onRawValue(String value);

    void onDocumentEnd();

    void onValue(String fieldName, ValueKind columnType, LogicalType logicalType, Object value);
}
