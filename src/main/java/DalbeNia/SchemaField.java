package DalbeNia;

/**
 * A field of a record schema. logicalType is that of the field's type, or of its non-null
 * branch when the type is a union.
 */
public class SchemaField {
    public String name;
    public AvroSchema schema;
    public Object defaultValue;
    public LogicalType logicalType = LogicalType.None;

    public SchemaField(String name) {
        this.name = name;
    }
}
