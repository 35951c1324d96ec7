package DalbeNia;

/**
 * The audit object a request keeps under the context attribute "bigqueryaudit": it records each
 * BigQuery job the request starts.
 */
public interface AuditLog {
	void recordJob(String projectId, String jobId, String location) throws Exception;
}
