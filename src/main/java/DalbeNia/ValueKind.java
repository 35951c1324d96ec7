package DalbeNia;

/**
 * The Avro type kinds, as schema node types and as the kind of each decoded value.
 */
public enum ValueKind {
    Null, Boolean, Int, CLong, CFloat, Double, Bytes, CString, Records, Enums, Arrays, Maps, Fixed, Unions
}
