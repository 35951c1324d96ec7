/*
 * Declares an empty package-private subclass of AnyTypeField that adds no members.
 */
package DalbeNia;

class SecondComponent extends AnyTypeField
{
}
