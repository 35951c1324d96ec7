package DalbeNia;

import java.util.ArrayList;
import java.util.List;

/**
 * A union: each value starts with the index of its branch in types.
 */
public class UnionSchema extends AvroSchema {
    public List<AvroSchema> types = new ArrayList<AvroSchema>();

    public UnionSchema() {
        super(ValueKind.Unions);
    }
}
