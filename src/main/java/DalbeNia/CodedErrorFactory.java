package DalbeNia;

/**
 * ErrorFactory under the name the result handler uses for errors coded by HTTP status.
 */
public class CodedErrorFactory extends ErrorFactory {
}
