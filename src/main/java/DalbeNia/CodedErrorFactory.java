package DalbeNia;

/**
 * Coded errors under the name part of the files use; see ErrorFactory.
 */
public class CodedErrorFactory extends ErrorFactory {
}
