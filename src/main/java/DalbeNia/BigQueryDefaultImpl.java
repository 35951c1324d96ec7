/*
 * Command with no members of its own; all of its behavior comes from AbstractCommand.
 */
package DalbeNia;

public class BigQueryDefaultImpl extends AbstractCommand {
}
