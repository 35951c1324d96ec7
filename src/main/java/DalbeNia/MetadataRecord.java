package DalbeNia;

/**
 * One record of a version 2 field's record vector (slot 16).
 */
public class MetadataRecord extends MetadataStruct {
}
