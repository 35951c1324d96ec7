package DalbeNia;

/**
 * PLACEHOLDER until BigQueryStatementExecutor.java is built (the statement-execution issue deletes
 * this file when it takes that file out of the compiler excludes): BigQueryCommand's
 * large-result retry names the executor, so the command cannot build without a class of that
 * name. This one runs no statement.
 */
class BigQueryStatementExecutor extends BigQueryCommand {
}
