package DalbeNia;

/**
 * The audit object under the name the job commands use; its failures are CoreExceptions.
 */
public interface BigQueryAudit extends AuditLog {
	@Override
	void recordJob(String projectId, String jobId, String location) throws CoreException;
}
