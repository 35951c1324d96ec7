/*
 * Drives BigQueryCommand.execute with an Operation parameter and checks the committed rows, thrown
 * messages and audit rows. Setup creates datasets, tables, a view and a procedure through the jobs
 * operation, and all tests share that data through one static connection. Helpers build
 * connections and contexts from name/value pairs, and values flattens chosen columns of each row
 * into strings for comparing.
 */
package DalbeNia;

import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import standin.GoogleStandIn;

/**
 * The named operations run through BigQueryCommand.execute, as an engine runs them, against the
 * stand-in.
 */
public class BigQueryCommandTest {
	/**
	 * Started once in start and stopped in stop; every test talks to it through the root set as a
	 * system property.
	 */
	private static GoogleStandIn standIn;
	/**
	 * AuditMode "query,job" makes jobs and queries write audit rows, checked after the first job
	 * insert.
	 */
	private static BigQueryConnection connection = connection("ProjectId", "p", "DatasetId", "ds", "AuditMode", "query,job");

	@BeforeClass
	public static void start() throws Exception {
		// Its root is published through GoogleServiceRoot.PROPERTY, so requests made by the code
		// under test go to this local service.
		standIn = GoogleStandIn.start(0);
		System.setProperty(GoogleServiceRoot.PROPERTY, standIn.root());
		// Schema statements run through the same googlebigqueryJobsInsert operation as queries,
		// and each must report status DONE before any test runs.
		for (String sql : new String[] {"CREATE SCHEMA ds", "CREATE SCHEMA ds2", "CREATE SCHEMA `q.qa`", "CREATE SCHEMA `q.qb`",
				"CREATE TABLE `ds.events` (id INT64, name STRING, dt DATE) PARTITION BY dt",
				"INSERT INTO `ds.events` VALUES (1, 'a', DATE '2024-01-02'), (2, 'b', DATE '2024-01-02'), (3, NULL, DATE '2024-03-04')",
				"CREATE TABLE `ds.scores` (who STRING, score INT64)", "CREATE VIEW `ds.top` AS SELECT who FROM `ds.scores`",
				"CREATE TABLE `ds.letters` (n INT64, c STRING)", "INSERT INTO `ds.letters` VALUES (1, 'a'), (2, 'b'), (3, 'c'), (4, 'd'), (5, 'e')",
				"CREATE PROCEDURE `ds.refresh`() BEGIN SELECT 1; END"}) {
			assertEquals("DONE", run(connection, "Operation", "googlebigqueryJobsInsert", "Query", sql)[0].get("status_state"));
		}
	}

	@AfterClass
	public static void stop() {
		System.clearProperty(GoogleServiceRoot.PROPERTY);
		standIn.stop();
	}

	/**
	 * Arguments come as name, value pairs read two at a time; the token and UseLegacySQL are set
	 * first, so a later pair of the same name overwrites them.
	 */
	static BigQueryConnection connection(String... nameValues) {
		ItemInfo properties = ConnectionFactory.createConnectionWrapper();
		properties.set("OAuthAccessToken", "test-token");
		properties.set("UseLegacySQL", "false");
		for (int i = 0; i < nameValues.length; i += 2) {
			properties.set(nameValues[i], nameValues[i + 1]);
		}
		return new BigQueryConnection(properties);
	}

	/**
	 * Each context gets its own StateStore unless a test replaces it, as the storage paging test
	 * does.
	 */
	static ConnectionProperties context(BigQueryConnection connection, String... nameValues) {
		ItemInfo request = ConnectionFactory.createConnectionWrapper();
		for (int i = 0; i < nameValues.length; i += 2) {
			request.set(nameValues[i], nameValues[i + 1]);
		}
		ConnectionProperties context = new ConnectionProperties(request);
		context.setAttribute("connection", connection);
		context.setAttribute("behavior", 0);
		context.setAttribute("statestore", new StateStore());
		return context;
	}

	static ItemInfo[] run(BigQueryConnection connection, String... nameValues) throws CoreException {
		ConnectionProperties context = context(connection, nameValues);
		new BigQueryCommand().execute(context);
		return context.getItems();
	}

	/**
	 * Joins the named columns of each row with "/"; a missing value appears as the text "null",
	 * e.g. id p, ProjectReference_ProjectId p, List_NextPageToken 1 give "p/p/1".
	 */
	static List<String> values(ItemInfo[] rows, String... names) {
		List<String> values = new ArrayList<String>();
		for (ItemInfo row : rows) {
			StringBuilder value = new StringBuilder();
			for (String name : names) value.append(value.length() > 0 ? "/" : "").append(row.get(name));
			values.add(value.toString());
		}
		return values;
	}

	@Test
	public void listsProjectsDatasetsAndTables() throws Exception {
		// MaxResults 1 returns one project and the token "1"; passing that token gives project q
		// and no further token.
		ItemInfo[] projects = run(connection, "Operation", "googlebigqueryProjectsList", "MaxResults", "1");
		assertEquals("[p/p/1]", values(projects, "id", "ProjectReference_ProjectId", "List_NextPageToken").toString());
		assertEquals("[q/null]", values(run(connection, "Operation", "googlebigqueryProjectsList", "PageToken", "1"), "id", "List_NextPageToken").toString());

		assertEquals("[ds, ds2]", values(run(connection, "Operation", "googlebigqueryDatasetsList"), "datasetReference_datasetId").toString());
		ItemInfo[] page = run(connection, "Operation", "googlebigqueryDatasetsList", "DataProjectId", "q", "MaxResults", "1");
		assertEquals("[q/qa/1]", values(page, "datasetReference_projectId", "datasetReference_datasetId", "List_NextPageToken").toString());
		// Without a project the datasets of every project are listed, one page each, after the
		// projects themselves were read a page at a time.
		BigQueryConnection noProject = connection();
		// Each project's first page of one dataset is listed, giving ds for p and qa for q.
		assertEquals("[p/ds, q/qa]", values(run(noProject, "Operation", "googlebigqueryDatasetsList", "MaxResults", "1"), "datasetReference_projectId", "datasetReference_datasetId").toString());

		assertEquals("[events/TABLE, letters/TABLE, scores/TABLE, top/VIEW]", values(run(connection, "Operation", "googlebigqueryTablesList"), "tableReference_tableId", "type").toString());
		ItemInfo params = ConnectionFactory.createConnectionWrapper();
		params.set("OAuthAccessToken", "test-token");
		// Routines are listed by calling the static method directly with the context and
		// parameters, not through an operation.
		assertEquals("refresh", BigQueryCommand.listRoutines(context(connection), params, "p", "ds").get(0).name);
	}

	@Test
	public void insertsGetsCancelsAndLoadsJobs() throws Exception {
		ItemInfo job = run(connection, "Operation", "googlebigqueryJobsInsert", "Query", "SELECT COUNT(*) AS n FROM `ds.events`", "JobId", "countjob")[0];
		assertEquals("countjob/US/DONE", job.get("JobId") + "/" + job.get("Region") + "/" + job.get("status_state"));
		// Columns 1 to 3 of the last audit job row hold the project, the given job id and the
		// region.
		assertEquals("[p, countjob, US]", connection.getBulkRowsManager().getRows(QueryAuditor.JOBS).lastElement().subList(1, 4).toString());
		assertEquals("QUERY UNKNOWN", connection.getBulkRowsManager().getRows(QueryAuditor.QUERIES).lastElement().get(1));

		ItemInfo got = run(connection, "Operation", "googlebigqueryJobsGet", "JobId", "countjob", "Region", "US")[0];
		assertEquals("countjob/DONE/SELECT", got.get("JobId") + "/" + got.get("status_state") + "/" + got.get("statistics_query_statementType"));
		// Cancelling a job that has already finished still returns it, with status DONE.
		ItemInfo cancelled = run(connection, "Operation", "googlebigqueryJobsCancel", "JobId", "countjob")[0];
		assertEquals("countjob/DONE", cancelled.get("JobId") + "/" + cancelled.get("status_state"));
		try {
			run(connection, "Operation", "googlebigqueryJobsGet", "JobId", "nosuchjob");
			fail();
		} catch (CoreException e) {
			// Service errors surface as the HTTP status, a colon and the service's message.
			assertEquals("404:Not found: Job p:nosuchjob", e.getMessage());
		}

		// CSV with a header row dropped by SkipLeadingRows, and a quoted value holding a comma and
		// doubled quotes, so 2 rows are loaded.
		ItemInfo load = run(connection, "Operation", "googlebigqueryJobsInsertLoad", "DestinationTable", "ds.scores",
			"Data", "who,score\nann,5\n\"b, \"\"c\"\"\",7", "SkipLeadingRows", "1")[0];
		assertEquals("DONE/2/scores", load.get("status_state") + "/" + load.get("statistics_load_outputRows") + "/" + load.get("configuration_load_destinationTable_tableId"));
		// WRITE_TRUNCATE replaces the rows loaded above; the JSON line without score leaves it
		// null, which the results read at the end show as y/null.
		run(connection, "Operation", "googlebigqueryJobsInsertLoad", "TableId", "scores", "WriteDisposition", "WRITE_TRUNCATE",
			"SourceFormat", "NEWLINE_DELIMITED_JSON", "Data", "{\"who\": \"x\", \"score\": 1}\n{\"who\": \"y\"}");
		// A missing source file does not throw; the job row carries the error message.
		ItemInfo missing = run(connection, "Operation", "googlebigqueryJobsInsertLoad", "TableId", "scores", "SourceURIs", "gs://bucket/none.csv")[0];
		assertEquals("Not found: URI gs://bucket/none.csv", missing.get("status_errorResult_message"));
		String read = run(connection, "Operation", "googlebigqueryJobsInsert", "Query", "SELECT who, score FROM `ds.scores` ORDER BY who")[0].get("JobId");
		ItemInfo params = ConnectionFactory.createConnectionWrapper();
		for (String[] pair : new String[][] {{"OAuthAccessToken", "t"}, {"BillingProjectId", "p"}, {"JobId", read}}) params.set(pair[0], pair[1]);
		// The results job is run directly; rows 2 and 3 of its output are the two data rows
		// compared here.
		assertEquals("[x/1, y/null]", values(Arrays.copyOfRange(new ConnectionProperties().execute(new GoogleBigQueryGetQueryResultsJob(), params), 2, 4), "who", "score").toString());
	}

	@Test
	public void deletesTablesAndListsPartitions() throws Exception {
		// Partition ids are the date column written as yyyymmdd, each with its row count.
		assertEquals("[events/20240102/2, events/20240304/1]", values(run(connection, "Operation", "googlebigqueryPartitionsList", "TableId", "events"), "table_name", "partition_id", "total_rows").toString());
		// A fully qualified project.dataset.table TableId is accepted here as well.
		assertEquals("[2024-01-02, 2024-03-04]", values(run(connection, "Operation", "googlebigqueryPartitionsValues", "TableId", "p.ds.events"), "PartitionValue").toString());
		try {
			run(connection, "Operation", "googlebigqueryPartitionsValues", "TableId", "ds.scores");
			fail();
		} catch (CoreException e) {
			assertEquals("GoogleBigQuery:Table scores is not partitioned", e.getMessage());
		}

		run(connection, "Operation", "googlebigqueryJobsInsert", "Query", "CREATE TABLE `ds.old` (x INT64)");
		try {
			// The read-only connection rejects the delete as a ddl action and reports that in the
			// message.
			run(connection("ProjectId", "p", "DatasetId", "ds", "Readonly", "true"), "Operation", "googlebigqueryTablesDelete", "TableId", "old");
			fail();
		} catch (CoreException e) {
			assertEquals("GoogleBigQuery:The connection is read-only: DeleteTable (ddl) is not allowed.", e.getMessage());
		}
		// A successful delete returns one row echoing the project, dataset and table with Success
		// true.
		assertEquals("p/ds/old/true", values(run(connection, "Operation", "googlebigqueryTablesDelete", "TableId", "old"), "DataProjectId", "DatasetId", "TableId", "Success").get(0));
		assertFalse(values(run(connection, "Operation", "googlebigqueryTablesList"), "tableReference_tableId").contains("old"));
		try {
			// Deleting the same table again fails with the service's 404.
			run(connection, "Operation", "googlebigqueryTablesDelete", "TableId", "old");
			fail();
		} catch (CoreException e) {
			assertEquals("404:Not found: Table p:ds.old", e.getMessage());
		}
	}

	@Test
	public void pagesThroughAStorageStreamWithItsPageToken() throws Exception {
		// The store used to open the read session is also set on every page context below, so each
		// page call is given the stream created here.
		StateStore store = new StateStore();
		ConnectionProperties setup = context(connection);
		setup.setAttribute("statestore", store);
		ItemInfo params = ConnectionFactory.createConnectionWrapper();
		// Repeated SchemaColumnName#, SchemaType# and SchemaMode# entries describe one column
		// each, here n as INTEGER and c as STRING.
		for (String[] pair : new String[][] {{"OAuthAccessToken", "t"}, {"BillingProjectId", "p"}, {"DataProjectId", "p"}, {"DatasetId", "ds"},
				{"TableId", "letters"}, {"UseLegacySQL", "false"}, {"SchemaColumnName#", "n"}, {"SchemaType#", "INTEGER"}, {"SchemaMode#", "NULLABLE"},
				{"SchemaColumnName#", "c"}, {"SchemaType#", "STRING"}, {"SchemaMode#", "NULLABLE"}}) {
			params.set(pair[0], pair[1]);
		}
		ItemInfo[] session = setup.execute(new StorageReadSetup(), params);
		String stream = session[session.length - 1].get("StorageStreamName");
		List<String> pages = new ArrayList<String>();
		// Tokens have the form storage|stream|offset; with two rows per page, offsets 0, 2 and 4
		// give a,b then c,d then e, and offset 5 returns no rows and no token, ending the loop.
		for (String token = "storage|" + stream + "|0"; token != null; ) {
			ConnectionProperties context = context(connection, "rows@next", token, "StoragePageSize", "2");
			context.setAttribute("statestore", store);
			// The prepare step is replaced so the command resumes from the token in rows@next
			// rather than running an operation.
			new BigQueryCommand() {
				@Override
				protected void onPrepare(ItemInfo params) throws CoreException {
					releaseIterator();
					resumeFromPageToken(params.getValue("rows@next"));
				}
			}.execute(context);
			for (RowChange change : context.getRowQueue()) {
				// The index of column c is looked up by name in the row's columns.
				pages.add(change.after.values.get((Integer) change.after.columns.get("c")).toString());
			}
			token = context.getPageToken();
			// The generated stream name is replaced by "s" so the expected list does not depend on
			// it.
			pages.add(token == null ? "end" : token.replace(stream, "s"));
		}
		assertEquals("[a, b, storage|s|2, c, d, storage|s|4, e, storage|s|5, end]", pages.toString());
		try {
			new BigQueryCommand() {
				@Override
				protected void onPrepare(ItemInfo params) throws CoreException {
					releaseIterator();
					// A token without its offset part is rejected with the message below.
					resumeFromPageToken("storage|" + stream);
				}
			}.execute(context(connection));
			fail();
		} catch (CoreException e) {
			assertEquals("GoogleBigQuery:Invalid Storage API page token: storage|" + stream, e.getMessage());
		}
	}

	@Test
	public void getsOAuthTokensAndTheAuthorizationUrl() throws Exception {
		BigQueryConnection client = connection("OAuthClientId", "client 1", "OAuthClientSecret", "secret");
		// The verifier code and callback are exchanged for an access token, a refresh token and
		// ExpiresIn.
		ItemInfo token = run(client, "Operation", "googleauthGetOAuthAccessToken", "OAuthVerifier", "code-1", "CallbackURL", "http://localhost/cb")[0];
		assertTrue(token.get("OAuthAccessToken").startsWith("standin-access-"));
		assertEquals("3599", token.get("ExpiresIn"));
		// Refreshing yields a new access token while the refresh token stays the same.
		ItemInfo refreshed = run(client, "Operation", "googleauthGetOAuthAccessToken", "OAuthRefreshToken", token.get("OAuthRefreshToken"))[0];
		assertNotEquals(token.get("OAuthAccessToken"), refreshed.get("OAuthAccessToken"));
		assertEquals(token.get("OAuthRefreshToken"), refreshed.get("OAuthRefreshToken"));
		try {
			// An unknown refresh token fails with status 400 and invalid_grant in the message.
			run(client, "Operation", "googleauthGetOAuthAccessToken", "OAuthRefreshToken", "unknown");
			fail();
		} catch (CoreException e) {
			assertTrue(e.getMessage(), e.getMessage().startsWith("400:") && e.getMessage().contains("invalid_grant"));
		}
		// Each value is URL-encoded (the space in the client id becomes %20), the default BigQuery
		// scope is used when Scope is empty, and State is appended last.
		assertEquals("https://accounts.google.com/o/oauth2/auth?client_id=client%201&redirect_uri=http%3A%2F%2Flocalhost%2Fcb"
			+ "&scope=https%3A%2F%2Fwww.googleapis.com%2Fauth%2Fbigquery&response_type=code&access_type=offline&state=s1",
			run(client, "Operation", "googleauthGetUserAuthorizationURL", "CallbackURL", "http://localhost/cb", "State", "s1")[0].get("URL"));
	}

	@Test
	public void mapsOperationsOptionsProjectsAndBulkResults() throws Exception {
		try {
			// An Operation with no mapping throws, while a request with no Operation at all
			// returns no rows.
			run(connection, "Operation", "googlebigqueryNoSuchThing");
			fail();
		} catch (CoreException e) {
			assertEquals("GoogleBigQueryAdoCore:The operation googlebigqueryNoSuchThing has not been mapped.", e.getMessage());
		}
		assertEquals(0, run(connection).length);

		// Listed name=value pairs become a map; an unknown option name throws and an empty option
		// string gives an empty map.
		assertEquals("{gbqoB=2, gbqoA=1}", BigQueryCommand.parseOptions(connection("BigQueryOptions", "gbqoA=1,gbqoB=2")).toString());
		assertTrue(BigQueryCommand.parseOptions(connection("BigQueryOptions", "")).isEmpty());
		try {
			BigQueryCommand.parseOptions(connection("BigQueryOptions", "gbqoA=1,other=2"));
			fail();
		} catch (CoreException e) {
			assertEquals("GoogleBigQueryConnection:Invalid Option specified: other=2", e.getMessage());
		}

		ItemInfo params = ConnectionFactory.createConnectionWrapper();
		params.set("BillingProjectId", "b");
		// A given BillingProjectId also becomes the DataProjectId, and the passed dataset fills
		// DatasetId.
		BigQueryCommand.applyDefaultProjects(params, "browser", "d");
		assertEquals("b/b/d", values(new ItemInfo[] {params}, "DataProjectId", "BillingProjectId", "DatasetId").get(0));
		params = ConnectionFactory.createConnectionWrapper();
		// Without a billing project both project ids take the passed project, and a null dataset
		// leaves DatasetId unset.
		BigQueryCommand.applyDefaultProjects(params, "browser", null);
		assertEquals("browser/browser/null", values(new ItemInfo[] {params}, "DataProjectId", "BillingProjectId", "DatasetId").get(0));

		params = ConnectionFactory.createConnectionWrapper();
		// Entries are separated by ';' as table=columns; a bare table name uses DataProjectId and
		// DatasetId, while dataset.table and project.dataset.table name their own.
		for (String[] pair : new String[][] {{"DataProjectId", "p"}, {"DatasetId", "ds"}, {"PrimaryKeyIdentifiers", "events=id;ds2.t=a, b;q.qa.u=c"}}) params.set(pair[0], pair[1]);
		PrimaryKeyInfo keys = BigQueryCommand.buildPrimaryKeys(params);
		// The lookup of ds2.t succeeds with a null project and the table written as "T"; the
		// column list "a, b" is split into a and b, and a table with no entry gives an empty
		// array.
		assertEquals("[id] [a, b] [c] []", Arrays.toString(keys.getKeyColumns("p", "ds", "events")) + " " + Arrays.toString(keys.getKeyColumns(null, "ds2", "T"))
			+ " " + Arrays.toString(keys.getKeyColumns("q", "qa", "u")) + " " + Arrays.toString(keys.getKeyColumns("p", "ds", "scores")));

		// A bulk statement reports one result row, with the affected rows or the failure.
		for (final String affected : new String[] {"4", null}) {
			// The prepare step installs a loader that either reports 4 affected rows or throws, so
			// both outcomes of one bulk statement are checked.
			ConnectionProperties context = context(connection);
			new BigQueryCommand() {
				@Override
				protected void onPrepare(ItemInfo params) {
					bulkMode = readsAffectedRows = true;
					command = new MetadataLoader() {
						public String getOperationName() { return ""; }
						public void execute(ConnectionProperties loader) throws CoreException {
							if (affected == null) throw new CoreException("400", "bad row");
							loader.setValue("@affectedrows", affected);
							loader.commitItem();
						}
					};
				}
			}.execute(context);
			// A failed statement commits no item and is not rethrown; the failure is recorded only
			// in the bulk results.
			assertEquals(affected == null ? 0 : 1, context.getItems().length);
			// The whole results list is compared on the shared connection, so it holds just the
			// latest statement's row each time, not the rows of earlier runs.
			assertEquals(affected == null ? "[[false, 400, Batch DML insert failed, 400:bad row, 0, ]]" : "[[true, 0, Success, CREATED, 4, ]]",
				connection.getBulkRowsManager().getRows(BulkRowsManager.RESULTS).toString());
		}
	}
}
