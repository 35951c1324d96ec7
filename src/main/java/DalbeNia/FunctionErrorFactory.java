package DalbeNia;

/**
 * The errors of the functions under the name part of the files use; see ErrorFactory.
 */
public class FunctionErrorFactory extends ErrorFactory {
}
