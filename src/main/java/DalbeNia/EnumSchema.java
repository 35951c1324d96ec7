/*
 * An Avro enum schema, with its symbol names kept as a list.
 */
package DalbeNia;

import java.util.ArrayList;
import java.util.List;

public class EnumSchema extends AvroSchema {
    public List<String> symbols = new ArrayList<String>();

    public EnumSchema() {
        super(ValueKind.Enums);
    }
}
