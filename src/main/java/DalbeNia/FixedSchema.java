/*
 * An Avro fixed schema: kind Fixed, its name and its size.
 */
package DalbeNia;

public class FixedSchema extends AvroSchema {
    public String name;
    public int size;

    public FixedSchema(String name, int size) {
        super(ValueKind.Fixed);
        this.name = name;
        this.size = size;
    }
}
