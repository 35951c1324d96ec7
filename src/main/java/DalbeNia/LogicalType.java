package DalbeNia;

/**
 * The Avro logical types BigQuery writes; text is the schema's name for each.
 */
public enum LogicalType {
    None(""), Decimal("decimal"), Date("date"), TimeMicros("time-micros"), TimestampMicros("timestamp-micros"), Datetime("datetime");

    public final String text;

    LogicalType(String text) {
        this.text = text;
    }
}
