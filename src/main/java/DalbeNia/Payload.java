package DalbeNia;

/**
 * What a Handler works on; the caller's own type.
 */
public interface Payload {
}
