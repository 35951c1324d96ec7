/*
 * Extends Action without adding members, giving BigQuery actions their own type.
 */
package DalbeNia;

public interface BigQueryAction extends Action {
}
