/*
 * Turns the JSON text of an Avro schema into a tree of AvroSchema nodes by recursive descent: a
 * JSON array becomes a union of its parsed branches, a bare string becomes a primitive node, and
 * an object is dispatched on its "type" value. Each record field also keeps its default as text
 * and a logical type, which logicalType reads from the field's raw JSON because the nodes carry
 * none. An unknown primitive name stops the parse with a CoreException.
 */
package DalbeNia;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

/**
 * Reads an Avro schema from its JSON text into AvroSchema nodes.
 */
public class AvroSchemaParser {

    public AvroSchema parse(String json) throws CoreException {
        return parse(JsonParser.parseString(json));
    }

    private AvroSchema parse(JsonElement node) throws CoreException {
        if (node.isJsonArray()) {
            UnionSchema union = new UnionSchema();
            for (JsonElement branch : node.getAsJsonArray()) {
                union.types.add(parse(branch));
            }
            return union;
        }
        if (node.isJsonPrimitive()) {
            return new AvroSchema(primitive(node.getAsString()));
        }
        JsonObject object = node.getAsJsonObject();
        JsonElement type = object.get("type");
        // When "type" is itself an array or object, such as {"type":["null","string"]}, the outer
        // object is only a wrapper, so its other keys are not looked at here.
        if (!type.isJsonPrimitive()) {
            return parse(type);
        }
        switch (type.getAsString()) {
            case "record":
                RecordSchema record = new RecordSchema(object.get("name").getAsString());
                for (JsonElement item : object.getAsJsonArray("fields")) {
                    JsonObject fieldObject = item.getAsJsonObject();
                    SchemaField field = new SchemaField(fieldObject.get("name").getAsString());
                    field.schema = parse(fieldObject.get("type"));
                    JsonElement value = fieldObject.get("default");
                    // A missing or JSON null default gives null, a primitive gives its string form
                    // (5 gives "5", true gives "true"), and an array or object gives its JSON
                    // text.
                    field.defaultValue = value == null || value.isJsonNull() ? null : value.isJsonPrimitive() ? value.getAsString() : value.toString();
                    // Read from the raw JSON, since parse keeps no logical type on the node it
                    // builds.
                    field.logicalType = logicalType(fieldObject.get("type"));
                    record.fields.add(field);
                }
                return record;
            case "enum":
                EnumSchema enumSchema = new EnumSchema();
                for (JsonElement symbol : object.getAsJsonArray("symbols")) {
                    enumSchema.symbols.add(symbol.getAsString());
                }
                return enumSchema;
            case "array":
                return new ArraySchema(parse(object.get("items")));
            case "map":
                return new MapSchema(parse(object.get("values")));
            case "fixed":
                return new FixedSchema(object.get("name").getAsString(), object.get("size").getAsInt());
            default:
                // Covers objects that name a primitive, e.g.
                // {"type":"long","logicalType":"timestamp-micros"} gives a CLong node; an unknown
                // name throws in primitive.
                return new AvroSchema(primitive(type.getAsString()));
        }
    }

    private static ValueKind primitive(String name) throws CoreException {
        switch (name) {
            case "null": return ValueKind.Null;
            case "boolean": return ValueKind.Boolean;
            case "int": return ValueKind.Int;
            case "long": return ValueKind.CLong;
            case "float": return ValueKind.CFloat;
            case "double": return ValueKind.Double;
            case "bytes": return ValueKind.Bytes;
            case "string": return ValueKind.CString;
            default: throw new CoreException("GoogleBigQuery", "Unsupported Avro type: " + name);
        }
    }

    /**
     * The logical type of a field's type, looked up in the non-null branch of a union.
     */
    private static LogicalType logicalType(JsonElement type) {
        if (type.isJsonArray()) {
            JsonArray branches = type.getAsJsonArray();
            // The last branch that is not the string "null" wins, e.g.
            // ["null",{"type":"long","logicalType":"timestamp-micros"}] picks the object; if every
            // branch is "null", type stays the array and the result is None.
            for (JsonElement branch : branches) {
                if (!(branch.isJsonPrimitive() && branch.getAsString().equals("null"))) {
                    type = branch;
                }
            }
        }
        if (type.isJsonObject() && type.getAsJsonObject().has("logicalType")) {
            String name = type.getAsJsonObject().get("logicalType").getAsString();
            // Matched on each constant's text; a name that matches none falls through to None.
            for (LogicalType logicalType : LogicalType.values()) {
                if (logicalType.text.equals(name)) {
                    return logicalType;
                }
            }
        }
        return LogicalType.None;
    }
}
