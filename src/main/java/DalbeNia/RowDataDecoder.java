/*
 * Wraps a RowListener in the ValueConsumer that the Avro container decoder calls, passing on each
 * event as it arrives, with no state of its own.
 */
package DalbeNia;

/**
 * An AvroContainerDecoder that reports to a RowListener. Maps are reported as records.
 */
public class RowDataDecoder extends AvroContainerDecoder {

    public RowDataDecoder(final RowListener listener) {
        super(new ValueConsumer() {
            public void onSchema(AvroSchema schema) {
                listener.onSchema(schema);
            }

            public void accept(String name, ValueKind kind, LogicalType logicalType, Object value) {
                listener.onValue(name, kind, logicalType, value);
            }

            // A record's start reaches the listener only as its name, through onStringValue, and
            // onRecordEnd closes it.
            public void startRecord(String name) {
                listener.onStringValue(name);
            }

            public void endRecord() {
                listener.onRecordEnd();
            }

            // Arrays keep their own start and end events, so the nesting order reaches the
            // listener unchanged.
            public void startArray(String name) {
                listener.onArrayStart(name);
            }

            public void endArray() {
                listener.onArrayEnd();
            }

            public void startMap(String name) {
                listener.onStringValue(name);
            }

            public void endMap() {
                listener.onRecordEnd();
            }
        });
    }
}
