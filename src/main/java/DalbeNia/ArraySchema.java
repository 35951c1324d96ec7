/*
 * Schema of kind Arrays that keeps the schema given for its items.
 */
package DalbeNia;

public class ArraySchema extends AvroSchema {
    public AvroSchema itemSchema;

    public ArraySchema(AvroSchema itemSchema) {
        super(ValueKind.Arrays);
        this.itemSchema = itemSchema;
    }
}
