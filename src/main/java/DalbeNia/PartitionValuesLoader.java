package DalbeNia;

/**
 * Lists the values of TableId's partitioning column: the days of a time-partitioned table (its
 * _PARTITIONDATE when it is partitioned by ingestion time), the values of a range-partitioned
 * one. One row per value, PartitionValue, as text, in order.
 */
public class PartitionValuesLoader extends PartitionLister {

  @Override
  public void execute(ConnectionProperties queryContext) throws CoreException {
    this.queryContext = queryContext;
    readTableId();
    ItemInfo params = ConnectionFactory.wrapConnection(queryContext.getItemInfo());
    params.set(TABLE_ID_KEY, ids[0] + "." + ids[1] + "." + ids[2]);
    params.set("UseLegacySQL", "false");
    ItemInfo[] columns = queryContext.execute(new TableSchemaLoader(), params);
    if (columns.length == 0) {
      throw new CoreException("GoogleBigQuery", "Table " + ids[2] + " was not found");
    }
    String value;
    if (!StringUtil.isEmpty(columns[0].get("RangePartitionField"))) {
      value = "`" + columns[0].get("RangePartitionField") + "`";
    } else if (!StringUtil.isEmpty(columns[0].get("TimePartitionField"))) {
      value = "CAST(`" + columns[0].get("TimePartitionField") + "` AS DATE)";
    } else if (!StringUtil.isEmpty(columns[0].get("TimePartitionType"))) {
      value = "_PARTITIONDATE";
    } else {
      throw new CoreException("GoogleBigQuery", "Table " + ids[2] + " is not partitioned");
    }
    String sql = "SELECT DISTINCT CAST(" + value + " AS STRING) AS PartitionValue FROM `" + ids[0] + "." + ids[1] + "." + ids[2] + "` ORDER BY 1";
    for (ItemInfo row : runQuery(sql)) {
      commitRow(row);
    }
  }
}
