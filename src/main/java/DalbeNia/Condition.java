package DalbeNia;

/**
 * A boolean expression: a WHERE filter or the ON of a join.
 */
public abstract class Condition extends Expression {
}
