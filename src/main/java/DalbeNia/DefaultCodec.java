/*
 * Declares no members, so all of its behaviour comes from BaseCodec.
 */
package DalbeNia;

class DefaultCodec extends BaseCodec {
}
