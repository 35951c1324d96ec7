/*
 * An Avro schema of kind Records, with its name and a field list that starts empty.
 */
package DalbeNia;

import java.util.ArrayList;
import java.util.List;

public class RecordSchema extends AvroSchema {
    public String name;
    public List<SchemaField> fields = new ArrayList<SchemaField>();

    public RecordSchema(String name) {
        super(ValueKind.Records);
        this.name = name;
    }
}
