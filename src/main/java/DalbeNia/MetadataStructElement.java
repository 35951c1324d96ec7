package DalbeNia;

/**
 * One element of a field's struct-element vector (slot 16, or 18 with metadata version 2).
 */
public class MetadataStructElement extends MetadataStruct {
}
