package DalbeNia;

/**
 * A node of an Avro schema. Primitive types are plain nodes; records, enums, arrays, maps, fixed
 * and unions have their own classes.
 */
public class AvroSchema {
    public ValueKind type;

    public AvroSchema(ValueKind type) {
        this.type = type;
    }
}
