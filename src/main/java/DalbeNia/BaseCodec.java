/*
 * Implements Codec and declares no members of its own.
 */
package DalbeNia;

class BaseCodec implements Codec {
}
