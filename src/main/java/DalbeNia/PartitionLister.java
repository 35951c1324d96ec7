/*
 * Resolves TableId into project, dataset and table, queries the dataset's partition view by
 * inserting a job and then reading its results, and commits only the rows whose table_name matches
 * the table, ignoring case. readTableId must run before runQuery, which reads the ids it sets; the
 * subclass reuses both with its own query.
 */
package DalbeNia;

import java.util.ArrayList;

/**
 * Lists the partitions of TableId ("t", "d.t", "p.d.t") from its dataset's
 * INFORMATION_SCHEMA.PARTITIONS, read through a query job: one row per partition with
 * table_name, partition_id and total_rows.
 */
public class PartitionLister extends BigQueryResultHandler implements MetadataLoader {
  /**
   * Project, dataset and table parts of TableId, in that order, set by readTableId.
   */
  protected String[] ids;

  @Override
  public void execute(ConnectionProperties queryContext) throws CoreException {
    this.queryContext = queryContext;
    readTableId();
    // The view covers the whole dataset, so rows for every table come back and are filtered below.
    String sql = "SELECT table_name, partition_id, total_rows FROM `" + ids[0] + "." + ids[1] + ".INFORMATION_SCHEMA.PARTITIONS`";
    for (ItemInfo row : runQuery(sql)) {
      if (StringUtil.equalsIgnoreCase(row.get("table_name"), ids[2])) {
        commitRow(row);
      }
    }
  }

  protected void readTableId() throws CoreException {
    requireOAuthToken();
    String tableName = queryContext.getProperty(TABLE_ID_KEY);
    if (StringUtil.isEmpty(tableName)) {
      throw new CoreException("GoogleBigQuery", "TableId required to read its partitions");
    }
    ids = splitTableName(StringUtil.valueOrDefault(queryContext.getProperty(DATA_PROJECT_ID_KEY), ""),
        StringUtil.valueOrDefault(queryContext.getProperty(DATASET_ID_KEY), ""), tableName, false);
    if (StringUtil.isEmpty(ids[0]) || StringUtil.isEmpty(ids[1])) {
      throw ErrorFactory.create("GoogleBigQueryCore", "DataProjectId and DatasetId must either be set in the connection or specified with the table.", new Object[0]);
    }
  }

  /**
   * Runs the Standard SQL query as a job and returns its result rows.
   */
  protected ArrayList<ItemInfo> runQuery(String sql) throws CoreException {
    ItemInfo params = ConnectionFactory.wrapConnection(queryContext.getItemInfo());
    params.set("Query", sql);
    params.set("UseLegacySQL", "false");
    params.set("DataProjectId", ids[0]);
    params.set("DatasetId", ids[1]);
    // Values the wrapped connection may carry are cleared, so the job runs this query alone and
    // its results are read from the first page.
    params.set("DestinationTable", null);
    params.set("JobId", null);
    params.set("PageToken", null);
    params.set("MaxResults", null);
    ItemInfo job = queryContext.execute(new BigQueryInsertJob(), params)[0];
    if (!StringUtil.isEmpty(job.get("status_errorResult_message"))) {
      throw new CoreException("GoogleBigQuery", job.get("status_errorResult_message"));
    }
    // Results are read from the job just created, in the region it reports.
    params.set("JobId", job.get("JobId"));
    params.set("Region", job.get("Region"));
    ArrayList<ItemInfo> rows = new ArrayList<ItemInfo>();
    for (ItemInfo row : queryContext.execute(new GoogleBigQueryGetQueryResultsJob(), params)) {
      // Rows carrying an @isschema value are left out, so only data rows are returned.
      if (StringUtil.isEmpty(row.get("@isschema"))) {
        rows.add(row);
      }
    }
    return rows;
  }

  protected void commitRow(ItemInfo row) throws CoreException {
    queryContext.currentItem().copyFrom(row);
    queryContext.commitItem();
  }

  @Override
  public String getOperationName() {
    return "";
  }
}
