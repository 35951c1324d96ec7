/*
 * Prepares a Google BigQuery statement before it runs. It reads options from the item info, may
 * rewrite the parsed query, and gathers column schemas for the target table and any DML source
 * table. It then takes one path based on the action: a DML script job whose affected rows are
 * read, a read path for Get or passthrough queries, or a bulk DML job for Post, Delete and Merge.
 * The read path streams rows through the Storage API, starts or resumes a query job, or polls a
 * job until it is done and then picks how to fetch its results. The jobId field carries the job
 * through onPrepare, waitForJobResults and readStorageRows.
 */
package DalbeNia;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class BigQueryStatementExecutor extends BigQueryCommand {

  /**
   * The value noJob means no query job exists yet. readStorageRows treats it, or an empty id, as a
   * direct table read. A paged job token or a polled job replaces it.
   */
  private String jobId = "noJob";
  
	@Override
	protected void onPrepare(ItemInfo info) throws CoreException {

		// Locals.
		Tracer logger = connection.getLogger();

		// Defaults when an option is absent: passthrough off, legacy SQL on, Storage API on.
		boolean queryPassthrough = StringUtil.parseBoolean(info.get("QueryPassthrough"), false);
		boolean useLegacySQL = StringUtil.parseBoolean(info.get("useLegacySQL"), true);
		String insertStrategy = StringUtil.valueOrDefault(info.get("InsertStrategy"), streamingMode);
		// Column schema of the target query merged with that of any DML source. It stays empty
		// when no schema is fetched, and the storage read path later checks for that.
		Hashtable columns = new Hashtable();
		boolean useStorageAPI = StringUtil.parseBoolean(info.get("UseStorageAPI"), true);

		// UnnestArrays defaults to none. Only the value data, in any case, turns on data
		// unnesting.
		String unnestArraysMode = StringUtil.valueOrDefault(info.get("UnnestArrays"), "none");
		boolean unnestModeData = StringUtil.equalsIgnoreCase(unnestArraysMode, "data");

		// Check feature support.
		if (FeatureFlags.isUnsupported(this.behavior)) {
		  // Behaviors that the feature flags mark unsupported fall back from the Storage API to
		  // the regular read paths.
		  useStorageAPI = false;
    }
		
		// Runs ahead of the storage page-token branch below, which tests rowIterator.
		restoreIterator();

		// Data unnesting needs a parsed SELECT. Passthrough text and non-SELECT statements fail
		// here before the rewriter touches anything.
		if (unnestModeData) {
			if (queryPassthrough) {
				throw new CoreException("GoogleBigQuery", "Query passthrough is not supported with data unnesting");
			}
			SelectStatement select = this.query.getSelect();
			if (select == null) {
				throw new CoreException("GoogleBigQuery", "Only SELECT statements are supported with data unnesting");
			}
			UnnestRewriter unnestRewriter = new UnnestRewriter(new ConnectionWrapper(this.connection), select);
			unnestRewriter.rewrite(this.params);
		}

		// Windowed aggregates become joins on grouped subqueries and CURDATE() becomes
		// CURRENT_DATE(); a select that either changed is translated from its new text.
		if (!queryPassthrough && this.query.getSelect() != null) {
			ParsedQuery parsed = new ParsedQuery(this.query);
			TranslationContext translation = new TranslationContext();
			try {
				SelectStatement select = new GroupByOverRewriter(parsed, translation).rewriteQuery(parsed);
				// A null result from the grouped rewrite falls back to the original select, so the
				// CURDATE pass still runs on it.
				select = select != null ? select : this.query.getSelect();
				// The text is captured before the CURDATE pass, which may change the same select
				// object in place. Comparing the strings afterwards is the only way to detect that
				// change.
				String text = select.toString();
				SqlNode.rewrite(select, new CurDateRewriter());
				if (select != this.query.getSelect() || !text.equals(select.toString())) {
					// The translated text is parsed again, so every later step works on the
					// rewritten statement.
					this.query = QueryStatement.parse(translation.translate(select));
				}
			}
			catch (Exception e) {
				// Any rewrite, translate or parse failure is reported as a CoreException.
				throw new CoreException("GoogleBigQuery", ZlibException.describe(e));
			}
		}

		if (!StringUtil.isEmpty(info.get("rows@next"))) {
			String fullPageToken = info.get("rows@next");
			// Storage tokens have three pipe-separated parts. For example, storage|s1|500 gives
			// stream s1 at offset 500; an offset that cannot be parsed becomes 0.
			if (fullPageToken.startsWith("storage|")) {
				if (rowIterator == null) {
					// With no iterator yet, the read resumes from the token, and all schema and
					// job setup below is skipped.
					resumeFromPageToken(fullPageToken);
					return;
				}
				else {
					String[] parts = StringUtil.split(fullPageToken, '|');
					if (parts.length != 3) {
						throw new CoreException("GoogleBigQuery", "Invalid Storage API page token: " + fullPageToken);
					}
					long offset = StringUtil.parseLong(parts[2], 0L);
					// An active iterator flushes buffered rows from the token's stream and offset;
					// otherwise the read is finished.
					if (rowIterator.isActive()) {
						flushRowBuffer(parts[1], offset);
					}
					else {
						finish();
					}
					return;
				}
			}
			else {
				// A job token must hold at least four pipe-separated values. For example,
				// job_1|tok|US|200 sets jobId job_1, PageToken tok, Region US and RowPosition 200,
				// and setup then continues normally.
				String[] values = StringUtil.splitByString(fullPageToken, "|");
				this.jobId = values[0];
				info.set("jobId", this.jobId);
				info.set("PageToken", values[1]);
				info.set("Region", values[2]);
				info.set("RowPosition", values[3]);
			}
		}

		// Becomes true when an INSERT has a source, or an UPDATE or DELETE has a WHERE part. It
		// later rules out the bulk Delete and Merge path.
		boolean ambiguousName = false; 
		
		// Any failure while gathering target or source schemas is wrapped as a
		// DataAccessException.
		try {
			boolean getTableSchema = false;
			NormalizedQuery query;

			// For CREATE, the schema comes from the statement embedded in the CREATE rather than
			// from the CREATE itself.
			if (!queryPassthrough && this.query.getKind() == StatementKind.CREATE) {
				query = this.query.getCreate().getStatement();
			}
			else {
				query = this.query.getNormalized();
			}
			
			// A schema is fetched for any DML statement, and for any query under Standard SQL.
			// Passthrough never fetches one here.
			if(!queryPassthrough && query != null)
				getTableSchema = (query instanceof DmlStatement) || !useLegacySQL;

			if(getTableSchema) {
				columns = connection.getSchema(query);
			}

			DmlStatement statement = null;
			if(!queryPassthrough) {
				// A kind counts only when its source or WHERE part exists, because that part names
				// a second table whose schema is merged in.
				boolean isInsert = this.query.getKind() == StatementKind.INSERT && this.query.getInsert().getSource() != null;
				boolean isUpdate = this.query.getKind() == StatementKind.UPDATE && this.query.getUpdate().getWhere() != null;
				boolean isDelete = this.query.getKind() == StatementKind.DELETE && this.query.getDelete().getWhere() != null;
	
				if(isInsert){
					ambiguousName = true;
					statement = this.query.getInsert().getSource();
				}
				else if(isUpdate){
					ambiguousName = true;
					statement = this.query.getUpdate().getWhere();
				}
				else if(isDelete){
					ambiguousName = true;
					statement = this.query.getDelete().getWhere();
				}
			}

			// Temporary table names are skipped, so only real source tables are looked up.
			if(statement != null && statement.getTableRef() != null && !TableNameUtil.isTemporaryName(statement.getTableRef().getFullName())) {
				Hashtable sourceSchema = connection.getSchema(statement);

				Enumeration keys = sourceSchema.keys();
				while(keys.hasMoreElements()) {
					String key = (String) keys.nextElement();
					// Source columns replace target columns that have the same name.
					columns.put(key, sourceSchema.get(key));
				}
			}
		}
		catch (Exception e) { throw new DataAccessException("Get table schema failed, " + ZlibException.describe(e)); }

		// TableId starts as a copy of Table; waitForJobResults may later replace it with a job's
		// destination table.
		info.set("TableId", info.get("Table"));
		
    //Adjust Default projects		
    if (!queryPassthrough && this.query.getNormalized().getTableRef() != null) {
      
      // The statement table's resolved project and dataset become the defaults. Passthrough or
      // table-less queries pass nulls instead.
      TableReference resolvedReference = this.query.getNormalized().getTableRef().getResolvedReference();
      
      BigQueryCommand.applyDefaultProjects(info, resolvedReference.getProjectId(), resolvedReference.getDatasetId());        
      
    } else {
      
      BigQueryCommand.applyDefaultProjects(info, null, null);
      
    }
    //End of adjust Default projects

		connectionHandler.setDataProjectId(info.get("DataProjectId"));
		// These handler settings are applied before any translate call below.
		connectionHandler.setColumnTypes(columns);
		connectionHandler.setInsertPartitionFilter(StringUtil.parseBoolean(info.get("InsertPartitionFilter"), false));
		connectionHandler.setParameters(this.parameters);

		// Without InsertMode the strategy is InsertMode's default, streaming.
		boolean bulkPost = insertStrategy.equals("dml") && this.action.equals("Post");
		// Bulk Delete and Merge apply only when no source or WHERE part was found above.
		boolean bulkUpdateDelete = !ambiguousName && (this.action.equals("Delete") || this.action.equals("Merge"));

		// Example: action Post with InsertStrategy streaming gives bulkPost false, so this stays
		// false and the Post branch below runs instead. Create under Standard SQL without
		// passthrough always sets it.
		readsAffectedRows = (!useLegacySQL && !queryPassthrough) 
			&& (bulkPost || bulkUpdateDelete || this.action.equals("Create"));

		if(readsAffectedRows) {

			NormalizedQuery query = this.query.getNormalized();
			if(query == null) throw ErrorFactory.create("GoogleBigQueryAdoSysData", "The operation '{0}' is not supported for Google BigQuery.", new Object[] { this.action });

			StatementKind kind = this.query.getKind();

			// The script path also accepts CREATE, alongside the three DML kinds named in the
			// message.
			if(kind != StatementKind.INSERT && kind != StatementKind.UPDATE && kind != StatementKind.DELETE && kind != StatementKind.CREATE)
				throw new CoreException("GoogleBigQuery", "Only INSERT, UPDATE and DELETE DML statements are supported");

			info.set("DestinationTable", query.getTableRef().getFullName());
			info.set("Query", this.connectionHandler.translate(this.connection, this.context, this.query));
			// The script job always runs as Standard SQL at interactive priority, whatever the
			// connection's SQL dialect.
			info.set("useLegacySql", "false");
			info.set("priority", "INTERACTIVE");
						
			// Bulk mode applies only to an INSERT whose translated form the handler reports as
			// having inline values.
			bulkMode = kind == StatementKind.INSERT && connectionHandler.hasInlineValues();

			if (logger != null) {
				logger.trace(2, "[BigQuery] ", "Finished translating input query into BigQuery syntax.");
				logger.trace(2, "[BigQuery] ", "Normalized input query: [{0}].", new String[]{ this.query.getNormalized().toString() });
				logger.trace(2, "[BigQuery] ", "Output query: [{0}].", new String[]{ info.get("Query") });
			}

			this.command = new ScriptJob();
		}
		else if (this.action.equals("Get") || queryPassthrough) {

			// A Query already present in the info is kept as it is and not translated again.
			if (StringUtil.isEmpty(info.get("Query"))) {
				info.set("Query", this.connectionHandler.translate(this.connection, this.query, this.context, this.behavior, unnestModeData));

				if (logger != null) {
					logger.trace(2, "[BigQuery] ", "Finished translating input query into BigQuery syntax.");
					if (this.query.getNormalized() != null)
						logger.trace(2, "[BigQuery] ", "Normalized input query: [{0}].", new String[]{ this.query.getNormalized().toString() });
					else
						logger.trace(2, "[BigQuery] ", "Input query - Not normalized: [{0}].", new String[]{ this.query.getRawText() });
					logger.trace(2, "[BigQuery] ", "Output query: [{0}].", new String[]{ info.get("Query") });
				}
			}

			// handle mapped aliases
			ArrayList<String> mappedAliases = connectionHandler.getMappedAliases();
			if (mappedAliases != null) {
				for (int i = 0; i < mappedAliases.size(); i++) {
					// Each alias keeps its list position as its index.
					info.setIndexed("MappedAliases", mappedAliases.get(i), i);
				}
			}

			// Type overrides and key columns from the handler are copied only when no JobId is
			// given.
			if(StringUtil.isEmpty(info.get("JobId"))) {
				// handle type overrides
				Hashtable overrides = connectionHandler.getTypeOverrides();
				if (overrides != null) {
					// Hashtable key order is not defined, but each alias and its type share the
					// index a, so the pairs stay aligned.
					int a = 0;
					Enumeration keys = overrides.keys();
					while (keys.hasMoreElements()) {
						String alias = (String)keys.nextElement();
						info.setIndexed("TypeOverrideAlias", alias, a);
						info.setIndexed("TypeOverrideType", (String)overrides.get(alias), a);
						a++;
					}
				}

				// handle key columns
				Hashtable keyColumns = connectionHandler.getKeyColumns();
				if (keyColumns != null) {
					int i = 0;
					Enumeration cols = keyColumns.keys();
					while (cols.hasMoreElements()) {
						info.setIndexed("KeyColumns", (String)cols.nextElement(), i);
						i++;
					}
				}
			}

			// Context values are written from index 0 and replace handler entries at the same
			// index. For example, 3 handler aliases and 2 context aliases leave indexes 0 and 1
			// from the context and index 2 from the handler.
			if (this.context.count("MappedAliases") != 0) {
				int count = this.context.count("MappedAliases");
				for (int i = 0; i < count; i++)
					info.setIndexed("MappedAliases", this.context.getIndexed("MappedAliases", i), i);
			}

			if (this.context.count("KeyColumns") != 0) {
				int count = this.context.count("KeyColumns");
				for (int i = 0; i < count; i++)
					info.setIndexed("KeyColumns", this.context.getIndexed("KeyColumns", i), i);
			}


			if (this.context.count("TypeOverrideAlias") != 0) {
				int count = this.context.count("TypeOverrideAlias");
				for (int i = 0; i < count; i++) {
          info.setIndexed("TypeOverrideAlias", this.context.getIndexed("TypeOverrideAlias", i), i);
          info.setIndexed("TypeOverrideType", this.context.getIndexed("TypeOverrideType", i), i);
				}
			}

			// A ColumnKeyIndex from the context takes priority; otherwise it is built from the
			// translated query below.
			if(!StringUtil.isEmpty(this.context.get("ColumnKeyIndex")))
				info.set("ColumnKeyIndex", this.context.get("ColumnKeyIndex"));

			// The handler decides whether storage can be used for this query when the option
			// allows it, and records that decision.
			boolean useStorage = connectionHandler.canUseStorage(this.query, useStorageAPI);
      connectionHandler.setStorageRead(useStorage);

      if (!queryPassthrough) {
        if (StringUtil.isEmpty(info.get("ColumnKeyIndex"))) {
          info.set("ColumnKeyIndex", this.connectionHandler.buildColumnKeyIndex(info.get("Query")));
        }

        if (this.query.getSelect() != null && this.query.getSelect().getLimit() != null) {
          // A non-negative LIMIT becomes the ReadLimit parameter; for example, LIMIT 100 sets
          // ReadLimit to 100.
          int maxRows = this.query.getSelect().getRowLimitValue();
          if (maxRows >= 0) {
            params.set("ReadLimit", "" + maxRows);
          }
        }

        if (StringUtil.isEmpty(info.get("JobID")) && (useStorage || unnestModeData)) {
          // The table's columns become the schema parameters the readers take.
          if (columns.size() == 0) {
            try {
              columns = connection.getSchema(this.query.getSelect());
            }
            catch (Exception e) {
              throw new DataAccessException("Get table schema failed, " + ZlibException.describe(e));
            }
          }

          // A column list takes the schema parameters of the columns ColumnKeyIndex names.
          TableReference table = this.query.getNormalized().getTableRef();
          String[] keys = StringUtil.split(info.get("ColumnKeyIndex"), ',');
          Vector<Argument> fields = new Vector<Argument>();
          try {
            for (Argument field : connection.getStorageColumns(table.getProjectId(), table.getDatasetId(), table.getTableId())) {
              // A missing or empty key list keeps every storage column. For example,
              // ColumnKeyIndex id,name keeps only id and name.
              if (keys == null || keys.length == 0 || StringUtil.contains(keys, field.getName())) fields.add(field);
            }
            this.addSchemaParameters(fields.toArray(new Argument[0]));
          }
          catch (Exception e) {
            throw new DataAccessException("Get table schema failed, " + ZlibException.describe(e));
          }
        }
      }

			// Three read paths: a storage table read when there is no job and storage is usable; a
			// new or resumed query job when there is no destination table and no large result set
			// is needed; otherwise waiting on a job.
			if (!queryPassthrough && StringUtil.isEmpty(info.get("JobId")) && useStorage) {
				configureTableRead(info, useStorageAPI, unnestModeData);
			} else if (StringUtil.isEmpty(info.get("DestinationTable")) && !StringUtil.parseBoolean(info.get("NeedsLargeResultSet"), false)) {
			  configureJobRead(info, useStorageAPI, unnestModeData);
			} else {
				waitForJobResults(info, useStorageAPI, unnestModeData);
			}
		}
		else if (this.action.equals("Post")) {
			// The bulk job runs right away; a null command means no further job follows.
			BulkDmlJob job = new BulkDmlJob(this.context, this.params, this.connection, this.query, this.parameters, insertStrategy);
			job.run();
			this.command = null;
		}
		else if(!useLegacySQL && this.action.equals("Delete")){
			// Bulk Delete and Merge need a non-streaming insert strategy.
			if(insertStrategy.equals("streaming"))
				throw new CoreException("GoogleBigQuery", "InsertMode=Streaming is not compatible with bulk DELETE statements");
			
			BulkDmlJob job = new BulkDmlJob(this.context, this.params, this.connection, this.query, this.parameters, insertStrategy);
			// The merged target and source column types go to the job before it deletes.
			job.setColumnTypes(columns);
			job.delete();
			this.command = null;
		}
		else if(!useLegacySQL && this.action.equals("Merge")){
			if(insertStrategy.equals("streaming"))
				throw new CoreException("GoogleBigQuery", "InsertMode=Streaming is not compatible with bulk UPDATE statements");
			
			BulkDmlJob job = new BulkDmlJob(this.context, this.params, this.connection, this.query, this.parameters, insertStrategy);
			job.setColumnTypes(columns);
			job.update();
			this.command = null;
		}
		else throw ErrorFactory.create("GoogleBigQueryAdoSysData", "It doesn't support operation '{0}' in Legacy SQL, please use Standard SQL.", new Object[] { this.action });
	}

	/**
	 * Sets up a direct table read. A storage read pulls rows at once and leaves no command;
	 * otherwise a TableReadJob pages PageSize rows, using the table's own project when it names
	 * one.
	 */
	private void configureTableRead(ItemInfo info, boolean useStorage, boolean unnestModeData) throws CoreException {

		if (!StringUtil.isEmpty(this.query.getNormalized().getTableRef().getDatasetId())) {
			info.set("DatasetId", this.query.getNormalized().getTableRef().getDatasetId());
		}

		info.set("MaxResults", info.get("PageSize"));
		if (useStorage) {
			this.readStorageRows(false, unnestModeData);
			this.command = null;
		} else {
			if (!StringUtil.isEmpty(this.query.getNormalized().getTableRef().getProjectId())) {
				info.set("DataProjectId", this.query.getNormalized().getTableRef().getProjectId());
			}
			this.command = new TableReadJob();
		}
	}

	/**
	 * Sets up a query job read and fills Table from the handler when it is absent. A storage read
	 * asks for an async job with ApiTimeout 1000 and StorageThreshold results per page; otherwise
	 * pages hold PageSize rows. Without a JobId a new query job starts; with one, that job's
	 * results are fetched.
	 */
	private void configureJobRead(ItemInfo info, boolean useStorage, boolean unnestModeData) throws CoreException {
		
		if (StringUtil.isEmpty(info.get("Table"))) {
			info.set("Table", this.connectionHandler.getTableName(this.query).getTableName());
		}

		if (useStorage) {
			info.set("ApiTimeout", "1000");
			info.set("PreferAsync", "true");
			info.set("MaxResults", info.get("StorageThreshold"));
		} else {
			info.set("MaxResults", info.get("PageSize"));
		}
		if(StringUtil.isEmpty(info.get("JobId"))){
			this.command = new BigQueryQueryJob();
		}
		else {
			this.command = new GoogleBigQueryGetQueryResultsJob();
		}
	}

	/**
	 * Without a PageToken, finds a job: the given JobId and Region, or a new insert job writing to
	 * DestinationTable. It polls that job until its state is DONE. A finished SELECT read through
	 * storage then reads the job's destination table, and falls back to paged query results when
	 * storage reports an unsupported format.
	 */
	private void waitForJobResults(ItemInfo info, boolean useStorage, boolean unnestModeData) throws CoreException {
		
		String projectId = null;
		String datasetId = null;
		String tableId = null;
		// SELECT remains the type when no poll runs, which happens when a PageToken is given.
		String statementType = "SELECT";

		if(StringUtil.isEmpty(info.get("PageToken"))) {
			String region = null;
			if(StringUtil.isEmpty(info.get("DestinationTable"))) {
				jobId = info.get("JobId");
				region = info.get("Region");
			}
			else {
				info.set("Table", info.get("DestinationTable"));
				ItemInfo[] jobs = this.context.run(new BigQueryInsertJob(), info);
				if(StringUtil.isEmpty(jobs[0].get("JobId")))
					throw new CoreException("GoogleBigQuerySysData", "No jobId returned from inserting job. Please check logs for more details.");

				jobId = jobs[0].get("JobId");
				region = jobs[0].get("Region");
				// An insert job that is already DONE with an error reason fails at once, before
				// any polling.
				if(jobs[0].get("status_state").equalsIgnoreCase("DONE") && !StringUtil.isEmpty(jobs[0].get("status_errorResult_reason")))
					throw new CoreException("GoogleBigQuerySysData", "Job failure: " + jobs[0].get("status_errorResult_reason") + ":" + jobs[0].get("status_errorResult_message"));
			}

			boolean done = false;
			info.set("jobId", jobId);
			if (!StringUtil.isEmpty(region)) info.set("region", region);

			// PollingInterval is in seconds and defaults to 15, which gives 15000 ms between
			// polls.
			int pollingInterval = StringUtil.parseInt(info.get("PollingInterval"), 15) * 1000;

			while(!done) {
				// Throttle queries.
				connection.throttle();
				ItemInfo[] returned = this.context.run(new JobStatusCommand(), info);

				if (returned.length > 0 && returned[0] != null) {
					// The destination and statement type are refreshed on every poll, so the
					// values from the DONE response are the ones used below.
					projectId = returned[0].get("configuration_query_destinationTable_projectId");
					datasetId = returned[0].get("configuration_query_destinationTable_datasetId");
					tableId = returned[0].get("configuration_query_destinationTable_tableId");
					statementType = returned[0].get("statistics_query_statementType");
					// DONE with an error reason throws, DONE without one ends the loop, and any
					// other state waits and polls again.
					if (returned[0].get("status_state").equalsIgnoreCase("DONE")) {
						if(!StringUtil.isEmpty(returned[0].get("status_errorResult_reason"))) {
							throw new CoreException("GoogleBigQuerySysData", "Job failure: " + returned[0].get("status_errorResult_reason") + ":" + returned[0].get("status_errorResult_message"));
						}
						done = true;
					}
					else {
						try {
							this.waitFor(this, pollingInterval);
						}
						catch (Exception e) {
							throw new CoreException("GoogleBigQuerySysData", "Polling interval interruped:" + StringUtil.getMessage(e));
						}
					}
				}
				else {
					// An empty or null status result ends polling with an error that names the
					// job.
					throw new CoreException("GoogleBigQuerySysData", "Unable to get Job '" + jobId + "' from Google BigQuery.");
				}
			}
		}

		if(useStorage && StringUtil.equalsIgnoreCase(statementType, "select")) {
			info.set("DataProjectId", projectId);
			info.set("DatasetId", datasetId);
			info.set("TableId", tableId);
			Argument fields[];
			try {
				fields = connection.getStorageColumns(projectId, datasetId, tableId);
			}
			catch (Exception e) {
			  throw new CoreException("BigQuery", StringUtil.getMessage(e), e);
			}

			this.addSchemaParameters(fields);

			boolean storageSuccess = this.readStorageRows(true, unnestModeData);

			if (storageSuccess) {
				this.command = null;
			} else {
				info.set("MaxResults", info.get("PageSize"));
				this.command = new GoogleBigQueryGetQueryResultsJob();
			}
		} else {
			info.set("MaxResults", info.get("PageSize"));
			this.command = new GoogleBigQueryGetQueryResultsJob();
		}
	}

	/**
	 * Starts a Storage API read. It returns false only when setup reports an unsupported storage
	 * format; any other setup error propagates.
	 */
	private boolean readStorageRows(boolean fromQuery, boolean unnestModeData) throws CoreException {
		// Direct table reads take their data project from the select's table, if it names one.
		if (!fromQuery) {
			TableReference tableRef = this.query.getSelect().getTableRef();
			if (!StringUtil.isEmpty(tableRef.getProjectId())) {
				this.params.set("DataProjectId", tableRef.getProjectId());
			}
		}
		// A direct read is used when unnesting, or when there is no real job id; for example,
		// jobId still noJob gives true.
		boolean directReadMode = unnestModeData || StringUtil.isEmpty(jobId) || StringUtil.equalsIgnoreCase(jobId, "noJob");
		this.params.set("DirectReadMode", directReadMode ? "true" : "false");

    ItemInfo[] items;

    try {
      items = context.run(new StorageReadSetup(), params);
    }
    catch (CoreException e) {
      String message = StringUtil.getMessage(e);
      if (message.contains("the table has a storage format that is not supported")) {
        return false;
      }
      else {
        throw e;
      }
    }
		int i = 0;
		// leading schema items are emitted as rows before the stream item
		while (i < items.length && !StringUtil.isEmpty(items[i].get("@isschema"))) {
			this.context.getRowSink().add(items[i]);
			// Each schema item is flushed on its own before the stream is opened.
			this.context.flush();
			i += 1;
		}

		// Only the first non-schema item is used; its stream is read from row 0.
		if (i < items.length) {
			String streamName = items[i].get("StorageStreamName");
			this.params.set("StorageStreamName", streamName);
			this.params.set("StartingRow", "0");

			this.openRowIterator(new RowBatchSink());
			// Offset 0 here matches the offset carried in a storage page token when a read resumes
			// in onPrepare.
			flushRowBuffer(streamName, 0L);
		}

		// Also returns true when setup returned no stream item, so no fallback happens then.
		return true;
	}

}
