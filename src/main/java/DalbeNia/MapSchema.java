/*
 * An Avro map schema of kind Maps, holding its values' schema.
 */
package DalbeNia;

public class MapSchema extends AvroSchema {
    public AvroSchema valueSchema;

    public MapSchema(AvroSchema valueSchema) {
        super(ValueKind.Maps);
        this.valueSchema = valueSchema;
    }
}
