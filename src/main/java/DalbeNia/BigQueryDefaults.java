/*
 * Package-private subclass of DefaultsBase that declares no members of its own.
 */
package DalbeNia;

class BigQueryDefaults extends DefaultsBase {
}
