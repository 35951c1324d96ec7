package DalbeNia;

/**
 * A text function or formatter under the name part of the files use; see AbstractFunction.
 */
public abstract class FormatterBase extends AbstractFunction {
}
