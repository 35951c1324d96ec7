package DalbeNia;

import java.util.Vector;

/**
 * Records a connection's actions in its audit tables, the bulk rows QUERIES (time, query text)
 * and JOBS (time, project, job id, location). AuditMode lists the actions recorded, "query"
 * and/or "job"; empty records none. A table stops taking rows when it holds limit rows.
 */
public class QueryAuditor implements BigQueryAudit {
	public static final int QUERIES = 1;
	public static final int JOBS = 2;

	protected BulkRowsManager rows;
	protected String[] actions;
	protected int limit;

	public QueryAuditor(BulkRowsManager rows, String mode, int limit) {
		this.rows = rows;
		this.actions = PlatformUtil.split(PlatformUtil.nvl(mode, "").toLowerCase().replace(" ", ""), ',');
		this.limit = limit;
	}

	public void log(String query) throws CoreException {
		record("query", QUERIES, query, null, null);
	}

	@Override
	public void recordJob(String projectId, String jobId, String location) throws CoreException {
		record("job", JOBS, projectId, jobId, location);
	}

	protected void record(String action, int table, String value, String jobId, String location) throws CoreException {
		if (!PlatformUtil.contains(actions, action) || rows.getRows(table).size() >= limit) {
			return;
		}
		Vector<String> row = new Vector<String>();
		row.add(DateContext.now().format("yyyy-MM-dd HH:mm:ss"));
		row.add(value);
		if (table == JOBS) {
			row.add(jobId);
			row.add(location);
		}
		rows.addRow(table, row);
	}
}
