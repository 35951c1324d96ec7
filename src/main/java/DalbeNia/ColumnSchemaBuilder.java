/*
 * Produces BigQuery column metadata rows, one pushed row per column, into the ConnectionProperties
 * passed to execute. execute resolves which projects, datasets and tables to scan, from explicit
 * names or by listing them. It stores the current one in catalog, dataset and table and calls
 * processTable for each. processTable loads the schema, flattens RECORD fields into dotted names
 * through addNestedFields, tags partition columns and adds ingestion-time pseudo-columns. A view
 * may instead be described by running a zero-row query. arrayAncestors is a shared path of
 * enclosing repeated columns, kept balanced by pushPath and popPath calls that wrap each nested
 * step.
 */
package DalbeNia;

import java.util.ArrayList;
import java.util.Iterator;

public class ColumnSchemaBuilder implements MetadataLoader
{
    private String tableName;
    /**
     * Holds enclosing repeated column names, each led by a semicolon, for example ";a;a.b". It is
     * reset for every table in execute.
     */
    private StringBuilder arrayAncestors;
    private String catalog;
    private String dataset;
    private String table;
    /**
     * True unless UnnestArrays is "none". When false, repeated RECORD fields are not flattened and
     * appear as one column.
     */
    private boolean repeatedAllowed;
    private boolean flattenObjects;
    private PrimaryKeyLookup helper;
    private ConnectionProperties request;
    private ItemInfo params;
    
    
    public ColumnSchemaBuilder() {
    }
    
    
    @Override
    public String getOperationName() {
        // Returns an empty operation name.
        return "";
    }
    
    private void addColumnsFromQuery(String[] keyColumns) throws CoreException {
        // Reads the view's schema by running a query that returns no rows.
        boolean useLegacySQL = PlatformUtil.parseBoolean(this.params.getValue("UseLegacySQL"), false);
        if (useLegacySQL) {
            this.params.setValue("Query", "SELECT * FROM [" + legacyIdentifier(this.catalog) + ":" + legacyIdentifier(this.dataset) + "." + legacyIdentifier(this.table) + "] LIMIT 0");
        } else {
            this.params.setValue("Query", "SELECT * FROM `" + quotedIdentifier(this.catalog) + "`.`" + quotedIdentifier(this.dataset) + "`.`" + quotedIdentifier(this.table) + "` LIMIT 0");
        }
        // Each returned row describes one result column. Every such column is read-only, gets a
        // fixed description, and counts as nested when its name contains a dot.
        ItemInfo[] qrows = this.request.execute(new BigQueryQueryJob(), this.params);
        for (ItemInfo qrow : qrows) {
            String columnName = qrow.getValue("ColumnName");
            String dataType = qrow.getValue("other:dataType");
            String mode = qrow.getValue("other:mode");
            String description = "This view schema was generated from RefreshViewSchemas";
            boolean isKey = PlatformUtil.indexOf(keyColumns, columnName) != -1;
            boolean isFixed = true;
            boolean isNested = columnName.contains(".");
            boolean isArrayChild = false;
            this.addColumnRow(columnName, dataType, mode, description, isKey, isFixed, isNested, isArrayChild, "VIEW");
        }
    }
    
    private static String quotedIdentifier(String name) {
        if (name == null) {
            return null;
        }
        // Backslashes are doubled before backticks are escaped, so the escapes added for backticks
        // are not doubled again. For example, a`b becomes a\`b.
        return name.replace("\\", "\\\\").replace("`", "\\`");
    }
    
    private static String legacyIdentifier(String name) throws CoreException {
        // A ']' would end the legacy bracketed name, so such names are rejected. A null name
        // passes through unchanged.
        if (name != null && name.indexOf(']') != -1) {
            throw ErrorFactory.create("RefreshViewSchemas", "Invalid identifier: \"" + name + "\".", new Object[0]);
        }
        return name;
    }
    
    private void processTable() throws CoreException {
        String tableType = null;
        boolean ingestionBased = false;
        // View refresh is on unless RefreshViewSchemas says otherwise.
        boolean refreshViewSchemas = PlatformUtil.parseBoolean(this.params.getValue("RefreshViewSchemas"), true);
        // These overwrite the shared params for each table before TableSchemaLoader runs.
        this.params.setValue("DataProjectId", this.catalog);
        this.params.setValue("DatasetId", this.dataset);
        this.params.setValue("TableId", this.table);
        ItemInfo[] columnRes = this.request.execute(new TableSchemaLoader(), this.params);
        // A table that returns no schema rows adds no columns.
        if (columnRes.length == 0) {
            return;
        }
        // Use the first row to get the partition attributes
        ItemInfo firstRow = columnRes[0];
        String timePartitionType = firstRow.getValue("TimePartitionType");
        String timePartitionField = firstRow.getValue("TimePartitionField");
        // Example: TimePartitionType "DAY" with no TimePartitionField sets ingestionBased, which
        // adds two pseudo-columns after the loop.
        if (!PlatformUtil.isNullOrEmpty(timePartitionType) && PlatformUtil.isNullOrEmpty(timePartitionField)) {
            // A time partition without a partition column means ingestion-time partitioning
            ingestionBased = true;
        }
        String rangePartitionField = firstRow.getValue("RangePartitionField");
        boolean filterRequired = PlatformUtil.parseBoolean(firstRow.getValue("FilterRequired"), false);
        String[] keyColumns = this.helper.getKeyColumns(this.catalog, this.dataset, this.table);
        for (ItemInfo row : columnRes) {
            String columnName = PlatformUtil.valueOrDefault(row.getValue("Name"), "");
            // Rows without a name are skipped.
            if (PlatformUtil.isNullOrEmpty(columnName)) continue;
            String dataType = PlatformUtil.valueOrDefault(row.getValue("Type"), "");
            String mode = PlatformUtil.valueOrDefault(row.getValue("mode"), "");
            String description = PlatformUtil.valueOrDefault(row.getValue("description"), "");
            // tableType is updated on each row, and the last value is reused for the
            // pseudo-columns.
            tableType = PlatformUtil.valueOrDefault(row.getValue("Table_Type"), "");
            // The first row of type VIEW, when refresh is enabled, hands the table to the zero-row
            // query and returns at once. Any remaining schema rows and the pseudo-columns are then
            // skipped.
            if (PlatformUtil.textEquals(tableType, "VIEW") && refreshViewSchemas) {
                this.addColumnsFromQuery(keyColumns);
                return;
            }
            // Example: with FlattenObjects on and UnnestArrays "none", a REPEATED RECORD yields
            // false and is added as a single column. A plain RECORD is flattened.
            boolean useSimpleObjects = this.flattenObjects && (this.repeatedAllowed || !mode.equalsIgnoreCase("repeated")) && dataType.equalsIgnoreCase("Record");
            if (useSimpleObjects) {
                // Only a repeated record is pushed, so its flattened children list it in
                // other:arrayAncestors. popPath removes it afterwards.
                boolean isRepeatedRecord = this.isRepeatedRecord(true, mode, dataType);
                if (isRepeatedRecord) {
                    this.pushPath(columnName);
                }
                // An empty keyPrefix makes addNestedFields read this row's fields_type,
                // fields_name and related keys.
                this.addNestedFields(row, "", columnName, true, mode.equalsIgnoreCase("repeated"), tableType, keyColumns);
                if (isRepeatedRecord) {
                    this.popPath(columnName);
                }
                continue;
            }
            // A null partition field never matches. Partition values set here land in the row that
            // addColumnRow pushes next.
            if (columnName.equals(timePartitionField)) {
                this.request.setColumnValue("other:partitionFilterReq", filterRequired ? "true" : "false");
                this.request.setColumnValue("other:partitionKind", "DATE");
                this.request.setColumnValue("other:partitionResolution", timePartitionType);
            } else if (columnName.equals(rangePartitionField)) {
                this.request.setColumnValue("other:partitionFilterReq", filterRequired ? "true" : "false");
                this.request.setColumnValue("other:partitionKind", "RANGE");
                this.request.setColumnValue("other:partitionRangeMin", row.getValue("RangePartitionStart"));
                this.request.setColumnValue("other:partitionRangeMax", row.getValue("RangePartitionEnd"));
                this.request.setColumnValue("other:partitionRangeInterval", row.getValue("RangePartitionInterval"));
            }
            // Any repeated column is pushed for its own row. From an empty path, "tags" becomes
            // ";tags" and is written as "tags".
            boolean isRepeatedRecord = this.isRepeatedRecord(false, mode, dataType);
            if (isRepeatedRecord) {
                this.pushPath(columnName);
            }
            this.addColumnRow(columnName, dataType, mode, description, PlatformUtil.indexOf(keyColumns, columnName) != -1, false, false, false, tableType);
            if (isRepeatedRecord) {
                this.popPath(columnName);
            }
        }
        // _PARTITIONDATE is pushed first. The partition values set after it accumulate into the
        // next row, so they end up on _PARTITIONTIME.
        if (ingestionBased) {
            String columnName = "_PARTITIONDATE";
            String dataType = "DATE";
            String mode = "";
            String description = "Field used for ingestion-time partitioning";
            boolean isKey = false;
            boolean isFixed = true;
            this.addColumnRow(columnName, dataType, mode, description, isKey, isFixed, false, false, tableType);
            this.request.setColumnValue("other:partitionKind", "INGESTION");
            this.request.setColumnValue("other:partitionFilterReq", filterRequired ? "true" : "false");
            this.request.setColumnValue("other:partitionResolution", timePartitionType);
            columnName = "_PARTITIONTIME";
            dataType = "TIMESTAMP";
            mode = "";
            description = "Field used for ingestion-time partitioning";
            isKey = false;
            isFixed = true;
            this.addColumnRow(columnName, dataType, mode, description, isKey, isFixed, false, false, tableType);
        }
    }
    
    private void addNestedFields(ItemInfo set, String keyPrefix, String parentName, boolean useSimpleObjects, boolean isArrayChild, String tableType, String[] keyColumns) throws CoreException {
        // Example: with keyPrefix "", fields are read from fields_type, then fields_1_type,
        // fields_2_type and so on. A record at the first position recurses with keyPrefix
        // "fields_", reading fields_fields_type. The loop stops at the first index whose type is
        // missing or empty.
        String fieldPrefix = keyPrefix + "fields_";
        int recordNumber = 0;
        while (!PlatformUtil.isNullOrEmpty(set.getValue(fieldPrefix + "type"))) {
            String dataType = set.getValue(fieldPrefix + "type");
            // Child names are dotted under the parent, for example address.city.
            String columnName = parentName + "." + PlatformUtil.valueOrDefault(set.getValue(fieldPrefix + "name"), "");
            String mode = PlatformUtil.valueOrDefault(set.getValue(fieldPrefix + "mode"), "");
            String description = PlatformUtil.valueOrDefault(set.getValue(fieldPrefix + "description"), "");
            // A nested record is expanded unless it is repeated while repeatedAllowed is false. In
            // that case it becomes one column through the else branch.
            boolean flattenRecord = this.repeatedAllowed || !mode.equalsIgnoreCase("repeated");
            if (flattenRecord && dataType.equalsIgnoreCase("Record")) {
                boolean isRepeatedRecord = this.isRepeatedRecord(true, mode, dataType);
                if (isRepeatedRecord) {
                    this.pushPath(columnName);
                }
                // Once any enclosing record is repeated, every descendant is flagged as an array
                // child.
                this.addNestedFields(set, fieldPrefix, columnName, useSimpleObjects, isArrayChild || mode.equalsIgnoreCase("repeated"), tableType, keyColumns);
                if (isRepeatedRecord) {
                    this.popPath(columnName);
                }
            } else {
                boolean isRepeatedRecord = this.isRepeatedRecord(false, mode, dataType);
                if (isRepeatedRecord) {
                    this.pushPath(columnName);
                }
                // isNested receives useSimpleObjects, which processTable always passes as true.
                // Flattened columns are not read-only.
                this.addColumnRow(columnName, dataType, mode, description, PlatformUtil.indexOf(keyColumns, columnName) != -1, false, useSimpleObjects, isArrayChild, tableType);
                if (isRepeatedRecord) {
                    this.popPath(columnName);
                }
            }
            fieldPrefix = keyPrefix + "fields_" + ++recordNumber + "_";
        }
    }
    
    /**
     * Values set on the request accumulate into the current row until pushRow commits it. This
     * includes any partition values a caller set just before.
     */
    private void addColumnRow(String columnName, String dataType, String mode, String description, boolean isKey, boolean isFixed, boolean isNested, boolean isArrayChild, String tableType) throws CoreException {
        this.request.setColumnValue("ColumnName", columnName);
        this.request.setColumnValue("TableName", this.tableName);
        this.request.setColumnValue("IsKey", isKey ? "true" : "false");
        this.request.setColumnValue("other:dataType", dataType);
        this.request.setColumnValue("other:mode", mode);
        this.request.setColumnValue("other:aggregate", PlatformUtil.toBooleanString(isNested));
        this.request.setColumnValue("other:arraychild", PlatformUtil.toBooleanString(isArrayChild));
        if (this.arrayAncestors.length() > 0) {
            // substring(1) drops the leading semicolon: ";a;a.b" is written as "a;a.b". The key is
            // omitted when the path is empty.
            this.request.setColumnValue("other:arrayAncestors", this.arrayAncestors.toString().substring(1));
        }
        this.request.setColumnValue("other:tableType", tableType);
        BigQueryResultHandler.applyColumnType(this.request.getCurrentRow(), dataType, mode, this.repeatedAllowed);
        // Only mode REQUIRED, in any case, makes a column non-nullable. NULLABLE, REPEATED and
        // empty modes count as nullable.
        if (mode.equalsIgnoreCase("Required")) {
            this.request.setColumnValue("IsRequired", "true");
            this.request.setColumnValue("IsNullable", "false");
        } else {
            this.request.setColumnValue("IsRequired", "false");
            this.request.setColumnValue("IsNullable", "true");
        }
        // Writes "true" or "false".
        this.request.setColumnValue("IsReadOnly", isFixed + "");
        this.request.setColumnValue("Description", description);
        // Schema and catalog names are written only when known.
        if (!PlatformUtil.isNullOrEmpty(this.dataset)) {
            this.request.setColumnValue("BaseSchemaName", this.dataset);
            this.request.setColumnValue("SchemaName", this.dataset);
        }
        if (!PlatformUtil.isNullOrEmpty(this.catalog)) {
            this.request.setColumnValue("BaseCatalogName", this.catalog);
            this.request.setColumnValue("CatalogName", this.catalog);
        }
        this.request.pushRow();
    }
    
    /**
     * With recordsOnly set, only a repeated record counts; without it, any repeated mode does.
     */
    private boolean isRepeatedRecord(boolean recordsOnly, String mode, String dataType) {
        if (recordsOnly) {
            return mode.equalsIgnoreCase("repeated") && dataType.equalsIgnoreCase("record");
        }
        return mode.equalsIgnoreCase("repeated");
    }
    
    private void pushPath(String columnName) {
        this.arrayAncestors.append(";").append(columnName);
    }
    
    private void popPath(String columnName) {
        // Removes the name and its semicolon from the end, so each call must pair with the latest
        // pushPath of the same name. For example, popping "a.b" from ";a;a.b" removes 4 characters
        // and leaves ";a".
        this.arrayAncestors.setLength(this.arrayAncestors.length() - (columnName.length() + 1));
    }
    
    @Override
    public void execute(ConnectionProperties connProps) throws CoreException
    {
        String tableNameProvided = null;

        this.request = connProps;
        
        this.params = BigQueryCommand.prepareRequest(this.request, true);
        BigQueryCommand.applyDefaultProjects(this.params, null, null);
        this.helper = BigQueryCommand.buildPrimaryKeys(this.params);
        
        // Defaults to "none" and is compared in lower case.
        String unnestValue = PlatformUtil.valueOrDefault(this.params.getValue("UnnestArrays"), "none").toLowerCase();
        this.repeatedAllowed = !unnestValue.equals("none");
        String dataProject = this.params.getValue("DataProjectId");
        String dataDataset = this.params.getValue("DatasetId");
        this.arrayAncestors = new StringBuilder();
        // Non-empty CatalogName and SchemaName inputs override the project and dataset from the
        // parameters.
        if (!PlatformUtil.isNullOrEmpty(connProps.getInput("CatalogName"))) {
            dataProject = connProps.getInput("CatalogName");
        }
        if (!PlatformUtil.isNullOrEmpty(connProps.getInput("SchemaName"))) {
            dataDataset = connProps.getInput("SchemaName");
        }

        // This read defaults to legacy naming and only affects how TableName is split.
        boolean useLegacySQL = PlatformUtil.parseBoolean(this.params.getValue("useLegacySQL"), true);
        this.flattenObjects = PlatformUtil.parseBoolean(this.params.getValue("FlattenObjects"), true);

        tableNameProvided = this.params.getValue("TableName");
        // Yields project, dataset and table. Any empty part is filled below by listing all
        // candidates at that level.
        String[] nameParts = BigQueryResultHandler.splitTableName(dataProject, dataDataset, PlatformUtil.defaultIfNull(tableNameProvided, ""), useLegacySQL);
        dataProject = nameParts[0];
        dataDataset = nameParts[1];
        String dataTableName = nameParts[2];
        ArrayList<String> projectList = new ArrayList<String>();
        if (!PlatformUtil.isNullOrEmpty(dataProject)) {
            projectList.add(dataProject);
        } else {
            ArrayList<NamedItem> projects = BigQueryCommand.listProjects(this.request, this.params);
            for (NamedItem p : projects) {
                projectList.add(p.name);
            }
        }
        Iterator<String> it = projectList.iterator();
        while (it.hasNext()) {
            String dataset;
            String projectId = it.next();
            ArrayList<String> datasetList = new ArrayList<String>();
            if (!PlatformUtil.isNullOrEmpty(dataDataset)) {
                datasetList.add(dataDataset);
            } else {
                ArrayList<NamedItem> res = BigQueryCommand.listDatasets(this.request, this.params, projectId);
                for (NamedItem d : res) {
                    datasetList.add(d.name);
                }
            }
            Iterator<String> it2 = datasetList.iterator();
            while (it2.hasNext()) {
                dataset = it2.next();
                String tableName;
                ArrayList<String> tableList = new ArrayList<String>();
                if (!PlatformUtil.isNullOrEmpty(dataTableName)) {
                    tableList.add(dataTableName);
                } else {
                    ArrayList<NamedItem> res = BigQueryCommand.listTables(this.request, this.params, projectId, dataset, true, true);
                    for (NamedItem t : res) {
                        tableList.add(t.name);
                    }
                }
                Iterator<String> it3 = tableList.iterator();
                while (it3.hasNext()) {
                    tableName = it3.next();
                    this.catalog = projectId;
                    this.dataset = dataset;
                    this.table = tableName;
                    // When a TableName was supplied, every row carries that text as TableName
                    // rather than the split-out table part.
                    this.tableName = PlatformUtil.isNullOrEmpty(tableNameProvided) ? tableName : tableNameProvided;
                    // The path is cleared for each table so no entries carry over from a previous
                    // table.
                    this.arrayAncestors.setLength(0);
                    this.processTable();
                }
            }
        }
    }
}
