/*
 * Adds no members to BaseExpression; it only supplies a distinct type.
 */
package DalbeNia;

public interface SqlExpression extends BaseExpression
{

}
