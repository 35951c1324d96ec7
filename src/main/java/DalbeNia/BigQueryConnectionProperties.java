/*
 * Supplies the definitions of connection properties as one flat string array.
 * getPropertyDefinitions builds the array fresh on each call. The array is a table whose rows are
 * laid out as fifteen consecutive strings apiece, starting with property name, display name, value
 * type and default value, so a reader walks it in steps of fifteen. Rows fall into two runs, each
 * sorted by name without regard to case. The first runs from AllowAggregateParameters to
 * WaitForBatchResults and has "true" as its ninth string. The second starts at
 * AllowLoadLocalInfile, has "false" there and leaves the description empty.
 */
package DalbeNia;

/**
 * Has no fields and visibility limited to the DalbeNia package, so every instance returns the same
 * table content and callers elsewhere reach it only through ConnectionPropertyProvider.
 */
class BigQueryConnectionProperties implements ConnectionPropertyProvider {
	/**
	 * Reads the OS name and sets two local flags first, then returns the literal table, whose
	 * content is the same whatever the flags hold. Row k starts at index 15 * k, so the row count
	 * is length / 15. For example, row 2 starts at index 30 with "AllowUpdatesWithoutKey", and
	 * index 33 holds its default "False". Where the fifth string lists choices, these rows keep
	 * the default among them, as with FirewallType defaulting to NONE out of
	 * NONE,TUNNEL,SOCKS4,SOCKS5.
	 */
	@Override
	public String[] getPropertyDefinitions() {
		// Looked up on every call, before any flag test runs.
		String osName = PlatformUtil.getOsName();
		// Both flags start false, and at most one can turn true because the tests form an if /
		// else-if chain.
		boolean isUnix = false;
		boolean isMac = false;
		// the platform flags are computed but do not change the returned list
		if (PlatformUtil.contains("Unix", osName)) {
			// Chosen first, so a name containing both "Unix" and "Mac" sets only isUnix.
			isUnix = true;
		} else if (PlatformUtil.contains("Mac", osName)) {
			// Reached only when the Unix test did not match.
			isMac = true;
		}
		// Columns by position from zero: 0 name, 1 display name, 2 type ("boolean", "String" or
		// "int"), 3 default, 4 comma-separated choices, 5 description, 6 "true" here only for
		// ProjectId, 7 category label, 8 "true" or "false" splitting the two runs, 9 a "SENSITIVE"
		// or "PASSWORD" marker, 10 position within the category, 11 category number, 12 a
		// condition such as "AuditMode=NotEmpty", 13 "true" on four OAuth rows, 14 space-separated
		// tags. Adding or dropping one string in a row shifts every later row out of step.
		String[] properties = {
				"AllowAggregateParameters", "Allow Aggregate Parameters", "boolean", "false", "", "Allows raw aggregates to be used in parameters when QueryPassthrough is enabled.", "false", "", "true", "", "", "99", "", "", "", // no platform specific
				"AllowLargeResultSets", "Allow Large Result Sets", "boolean", "True", "", "Whether or not to allow large datasets to be stored in temporary tables for large datasets.", "false", "BigQuery", "true", "", "1", "6", "", "", "", // no platform specific
				"AllowUpdatesWithoutKey", "Allow Updates Without Key", "boolean", "False", "", "Whether or not to allow update without primary keys.", "false", "BigQuery", "true", "", "6", "6", "", "", "", // no platform specific
				"AuditLimit", "Audit Limit", "String", "1000", "", "The maximum number of rows which will be stored within an audit table.", "false", "", "true", "", "", "99", "AuditMode=NotEmpty", "", "", // no platform specific
				"AuditMode", "Audit Mode", "String", "", "", "What provider actions should be recorded to audit tables.", "false", "", "true", "", "", "99", "", "", "", // no platform specific
				"AuthScheme", "Auth Scheme", "String", "OAuth", "Auto,OAuth,OAuthJWT,GCPInstanceAccount", "The type of authentication to use when connecting to Google BigQuery.", "false", "Authentication", "true", "", "1", "1", "", "", "", // no platform specific
				"AutoCache", "Auto Cache", "boolean", "false", "", "Automatically caches the results of SELECT queries into a cache database specified by either CacheLocation or both of CacheConnection and CacheProvider .", "false", "Caching", "true", "", "1", "40", "", "", "", // no platform specific
				"BatchSize", "Batch Size", "int", "0", "", "The maximum size of each batch operation to submit.", "false", "", "true", "", "", "99", "", "", "", // no platform specific
				"BigQueryOptions", "Big Query Options", "String", "", "", "A comma separated list of Google BigQuery options.", "false", "", "true", "", "", "99", "", "", "", // no platform specific
				"BillingProjectId", "Billing Project Id", "String", "", "", "The ProjectId of the billing project for executing jobs.", "false", "Authentication", "true", "", "8", "6", "", "", "", // no platform specific
				"BrowsableSchemas", "Browsable Schemas", "String", "", "", "This property restricts the schemas reported to a subset of the available schemas. For example, BrowsableSchemas=SchemaA,SchemaB,SchemaC.", "false", "Schema", "true", "", "2", "35", "", "", "", // no platform specific
				"CacheConnection", "Cache Connection", "String", "", "", "The connection string for the cache database. This property is always used in conjunction with CacheProvider . Setting both properties will override the value set for CacheLocation for caching data.", "false", "Caching", "true", "", "5", "40", "", "", "", // no platform specific
				"CacheDriver", "Cache Driver", "String", "", "", "The database driver to be used to cache data.", "false", "Caching", "true", "", "3", "40", "", "", "", // no platform specific
				"CacheLocation", "Cache Location", "String", "%APPDATA%\\CData\\GoogleBigQuery Data Provider", "", "Specifies the path to the cache when caching to a file.", "false", "Caching", "true", "", "10", "40", "", "", "FOLDERSELECTOR", // no platform specific
				"CacheMetadata", "Cache Metadata", "boolean", "false", "", "This property determines whether or not to cache the table metadata to a file store.", "false", "Caching", "true", "", "20", "40", "", "", "", // no platform specific
				"CacheTolerance", "Cache Tolerance", "int", "600", "", "The tolerance for stale data in the cache specified in seconds when using AutoCache .", "false", "Caching", "true", "", "15", "40", "", "", "", // no platform specific
				"ConnectionLifeTime", "Connection Life Time", "int", "0", "", "The maximum lifetime of a connection in seconds. Once the time has elapsed, the connection object is disposed.", "false", "", "true", "", "", "99", "UseConnectionPooling=true", "", "", // no platform specific
				"ConnectOnOpen", "Connect On Open", "boolean", "false", "", "This property species whether to connect to the Google BigQuery when the connection is opened.", "false", "", "true", "", "", "99", "", "", "", // no platform specific
				"DatasetId", "Dataset Id", "String", "", "", "The DatasetId of the dataset you wish to connect to and view tables of.", "false", "Authentication", "true", "", "3", "1", "", "", "", // no platform specific
				"DestinationTable", "Destination Table", "String", "", "", "DestinationTable is entered in the format DestinationProjectId:DestinationDataSet.TableName. Setting DestinationTable allows the query to return very large result sets (more than 128mb of result data) to a permanent destination table.", "false", "BigQuery", "true", "", "2", "6", "", "", "", // no platform specific
				"FilterColumns", "Filter Columns", "String", "", "", "Please set `AllowUpdatesWithoutKey` to true before you could use this property.", "false", "BigQuery", "true", "", "7", "6", "AllowUpdatesWithoutKey=true", "", "", // no platform specific
				"FirewallPassword", "Firewall Password", "String", "", "", "A password used to authenticate to a proxy-based firewall.", "false", "Firewall", "true", "PASSWORD", "5", "25", "FirewallServer=NotEmpty", "", "", // no platform specific
				"FirewallPort", "Firewall Port", "int", "0", "", "The TCP port for a proxy-based firewall.", "false", "Firewall", "true", "", "3", "25", "FirewallServer=NotEmpty", "", "", // no platform specific
				"FirewallServer", "Firewall Server", "String", "", "", "The name or IP address of a proxy-based firewall.", "false", "Firewall", "true", "", "2", "25", "FirewallType=TUNNEL,SOCKS4,SOCKS5", "", "", // no platform specific
				"FirewallType", "Firewall Type", "String", "NONE", "NONE,TUNNEL,SOCKS4,SOCKS5", "The protocol used by a proxy-based firewall.", "false", "Firewall", "true", "", "1", "25", "", "", "", // no platform specific
				"FirewallUser", "Firewall User", "String", "", "", "The user name to use to authenticate with a proxy-based firewall.", "false", "Firewall", "true", "", "4", "25", "FirewallServer=NotEmpty", "", "", // no platform specific
				"GCSBucket", "GCS Bucket", "String", "", "", "Specifies the name of a GCS bucket to upload bulk data for staging.", "false", "Uploading", "true", "", "3", "8", "InsertMode=GCSStaging", "", "", // no platform specific
				"GCSBucketFolder", "GCS Bucket Folder", "String", "", "", "Specifies the name of the folder in GCSBucket to upload bulk data for staging.", "false", "Uploading", "true", "", "4", "8", "InsertMode=GCSStaging", "", "", // no platform specific
				"GenerateSchemaFiles", "Generate Schema Files", "String", "Never", "Never,OnUse,OnStart,OnCreate", "Indicates the user preference as to when schemas should be generated and saved.", "false", "", "true", "", "", "99", "", "", "", // no platform specific
				"InitiateOAuth", "Initiate OAuth", "String", "OFF", "OFF,GETANDREFRESH,REFRESH", "Set this property to initiate the process to obtain or refresh the OAuth access token when you connect.", "false", "OAuth", "true", "", "1", "10", "AuthScheme=Auto,OAuth,OAuth2,OAuthJWT,AzureAD", "", "CATORDINAL=1 ASTERIABASIC", // no platform specific
				"InsertMode", "Insert Mode", "String", "Streaming", "Streaming,DML,Upload,GCSStaging", "Specifies what kind of method to use when inserting data. By default streaming inserts are used.", "false", "Uploading", "true", "", "1", "8", "", "", "", // no platform specific
				"Location", "Location", "String", "%APPDATA%\\CData\\GoogleBigQuery Data Provider\\Schema", "", "A path to the directory that contains the schema files defining tables, views, and stored procedures.", "false", "Schema", "true", "", "1", "35", "", "", "DEFAULT FOLDERSELECTOR", // no platform specific
				"Logfile", "Logfile", "String", "", "", "A filepath which designates the name and location of the log file.", "false", "Logging", "true", "", "1", "30", "", "", "FILESELECTOR", // no platform specific
				"LogModules", "Log Modules", "String", "", "", "Core modules to be included in the log file.", "false", "Logging", "true", "", "6", "30", "", "", "", // no platform specific
				"MaximumBillingTier", "Maximum Billing Tier", "String", "", "", "The MaximumBillingTier is a positive integer that serves as a multiplier of the basic price per TB. For example, if you set MaximumBillingTier to 2, the maximum cost for that query will be 2x basic price per TB.", "false", "", "true", "", "", "99", "", "", "", // no platform specific
				"MaximumBytesBilled", "Maximum Bytes Billed", "String", "", "", "Limits how many bytes BigQuery will allow a job to consume before it is cancelled.", "false", "", "true", "", "", "99", "", "", "", // no platform specific
				"MaxLogFileCount", "Max Log File Count", "int", "-1", "", "A string specifying the maximum file count of log files.", "false", "Logging", "true", "", "11", "30", "Logfile=NotEmpty", "", "", // no platform specific
				"MaxLogFileSize", "Max Log File Size", "String", "100MB", "", "A string specifying the maximum size in bytes for a log file (for example, 10 MB).", "false", "Logging", "true", "", "10", "30", "Logfile=NotEmpty", "", "", // no platform specific
				"MaxRows", "Max Rows", "int", "-1", "", "Limits the number of rows returned rows when no aggregation or group by is used in the query. This helps avoid performance issues at design time.", "false", "", "true", "", "", "99", "", "", "", // no platform specific
				"OAuthAccessToken", "OAuth Access Token", "String", "", "", "The access token for connecting using OAuth.", "false", "OAuth", "true", "SENSITIVE", "5", "10", "InitiateOAuth=REFRESH,OFF", "true", "OAUTHREQ CATORDINAL=1", // no platform specific
				"OAuthClientId", "OAuth Client Id", "String", "", "", "The client ID assigned when you register your application with an OAuth authorization server.", "false", "OAuth", "true", "", "3", "10", "AuthScheme=Auto,OAuth,OAuth2,OAuthJWT,AzureAD", "", "OAUTHFIELD CATORDINAL=1 ASTERIABASIC", // no platform specific
				"OAuthClientSecret", "OAuth Client Secret", "String", "", "", "The client secret assigned when you register your application with an OAuth authorization server.", "false", "OAuth", "true", "SENSITIVE", "4", "10", "AuthScheme=Auto,OAuth,OAuth2,OAuthJWT,AzureAD", "", "OAUTHFIELD CATORDINAL=1 ASTERIABASIC", // no platform specific
				"OAuthExpiresIn", "OAuth Expires In", "String", "", "", "The lifetime in seconds of the OAuth AccessToken.", "false", "OAuth", "true", "", "37", "10", "AuthScheme=Auto,OAuth,OAuth2,OAuthJWT,AzureAD", "true", "CATORDINAL=1", // no platform specific
				"OAuthJWTCert", "OAuth JWT Cert", "String", "", "", "The JWT Certificate store.", "false", "JWT OAuth", "true", "SENSITIVE", "1", "11", "AuthScheme=Auto,OAuthJWT", "", "MULTILINE", // no platform specific
				"OAuthJWTCertPassword", "OAuth JWT Cert Password", "String", "", "", "The password for the OAuth JWT certificate.", "false", "JWT OAuth", "true", "PASSWORD", "3", "11", "AuthScheme=Auto,OAuthJWT", "", "", // no platform specific
				"OAuthJWTCertSubject", "OAuth JWT Cert Subject", "String", "*", "", "The subject of the OAuth JWT certificate.", "false", "JWT OAuth", "true", "", "4", "11", "AuthScheme=Auto,OAuthJWT", "", "", // no platform specific
				"OAuthJWTCertType", "OAuth JWT Cert Type", "String", "USER", "USER,MACHINE,PFXFILE,PFXBLOB,JKSFILE,JKSBLOB,PEMKEY_FILE,PEMKEY_BLOB,PUBLIC_KEY_FILE,PUBLIC_KEY_BLOB,SSHPUBLIC_KEY_FILE,SSHPUBLIC_KEY_BLOB,P7BFILE,PPKFILE,XMLFILE,XMLBLOB,GOOGLEJSON,GOOGLEJSONBLOB", "The type of key store containing the JWT Certificate.", "false", "JWT OAuth", "true", "", "2", "11", "AuthScheme=Auto,OAuthJWT", "", "", // no platform specific
				"OAuthJWTIssuer", "OAuth JWT Issuer", "String", "", "", "The issuer of the Java Web Token.", "false", "JWT OAuth", "true", "", "5", "11", "AuthScheme=Auto,OAuthJWT", "", "", // no platform specific
				"OAuthJWTSubject", "OAuth JWT Subject", "String", "", "", "The user subject for which the application is requesting delegated access.", "false", "JWT OAuth", "true", "", "6", "11", "AuthScheme=Auto,OAuthJWT", "", "", // no platform specific
				"OAuthRefreshToken", "OAuth Refresh Token", "String", "", "", "The OAuth refresh token for the corresponding OAuth access token.", "false", "OAuth", "true", "SENSITIVE", "36", "10", "AuthScheme=Auto,OAuth,OAuth2,OAuthJWT,AzureAD", "true", "CATORDINAL=1", // no platform specific
				"OAuthSettingsLocation", "OAuth Settings Location", "String", "%APPDATA%\\CData\\GoogleBigQuery Data Provider\\OAuthSettings.txt", "", "The location of the settings file where OAuth values are saved when InitiateOAuth is set to GETANDREFRESH or REFRESH. Alternatively, this can be held in memory by specifying a value starting with memory://.", "false", "OAuth", "true", "", "10", "10", "AuthScheme=Auto,OAuth,OAuth2,OAuthJWT,AzureAD", "", "CATORDINAL=1 ASTERIABASIC FILESELECTOR", // no platform specific
				"OAuthTokenTimestamp", "OAuth Token Timestamp", "String", "", "", "The Unix epoch timestamp in milliseconds when the current Access Token was created.", "false", "OAuth", "true", "", "40", "10", "AuthScheme=Auto,OAuth,OAuth2,OAuthJWT,AzureAD", "true", "CATORDINAL=1", // no platform specific
				"OAuthVerifier", "OAuth Verifier", "String", "", "", "The verifier code returned from the OAuth authorization URL.", "false", "OAuth", "true", "SENSITIVE", "30", "10", "AuthScheme=Auto,OAuth,OAuth2,OAuthJWT,AzureAD", "", "CATORDINAL=1", // no platform specific
				"Offline", "Offline", "boolean", "false", "", "Use offline mode to get the data from the cache instead of the live source.", "false", "Caching", "true", "", "16", "40", "", "", "", // no platform specific
				"Other", "Other", "String", "", "", "These hidden properties are used only in specific use cases.", "false", "", "true", "", "", "99", "", "", "", // no platform specific
				"PageSize", "Page Size", "String", "100000", "", "The number of results to return per page from Google BigQuery.", "false", "BigQuery", "true", "", "4", "6", "", "", "", // no platform specific
				"PollingInterval", "Polling Interval", "String", "1", "", "This determines how long to wait in seconds, between checks to see if a job has completed.", "false", "BigQuery", "true", "", "5", "6", "", "", "", // no platform specific
				"PoolIdleTimeout", "Pool Idle Timeout", "int", "60", "", "The allowed idle time for a connection before it is closed.", "false", "", "true", "", "", "99", "UseConnectionPooling=true", "", "", // no platform specific
				"PoolMaxSize", "Pool Max Size", "int", "100", "", "The maximum connections in the pool.", "false", "", "true", "", "", "99", "UseConnectionPooling=true", "", "", // no platform specific
				"PoolMinSize", "Pool Min Size", "int", "1", "", "The minimum number of connections in the pool.", "false", "", "true", "", "", "99", "UseConnectionPooling=true", "", "", // no platform specific
				"PoolWaitTime", "Pool Wait Time", "int", "60", "", "The max seconds to wait for an available connection.", "false", "", "true", "", "", "99", "UseConnectionPooling=true", "", "", // no platform specific
				"PrimaryKeyIdentifiers", "Primary Key Identifiers", "String", "", "", "Set this property to define primary keys.", "false", "Schema", "true", "", "7", "35", "", "", "", // no platform specific
				"ProjectId", "Project Id", "String", "", "", "The ProjectId used to resolve unqualified tables.", "true", "Authentication", "true", "", "2", "1", "", "", "", // no platform specific
				"ProxyAuthScheme", "Proxy Auth Scheme", "String", "BASIC", "BASIC,DIGEST,NONE,NEGOTIATE,NTLM,PROPRIETARY", "The authentication type to use to authenticate to the ProxyServer proxy.", "false", "Proxy", "true", "", "4", "26", "ProxyAutoDetect=false", "", "", // no platform specific
				"ProxyAutoDetect", "Proxy Auto Detect", "boolean", "False", "", "This indicates whether to use the system proxy settings or not. This takes precedence over other proxy settings, so you'll need to set ProxyAutoDetect to FALSE in order use custom proxy settings.", "false", "Proxy", "true", "", "1", "26", "", "", "", // no platform specific
				"ProxyExceptions", "Proxy Exceptions", "String", "", "", "A semicolon separated list of destination hostnames or IPs that are exempt from connecting through the ProxyServer .", "false", "Proxy", "true", "", "10", "26", "ProxyServer=NotEmpty", "", "", // no platform specific
				"ProxyPassword", "Proxy Password", "String", "", "", "A password to be used to authenticate to the ProxyServer proxy.", "false", "Proxy", "true", "PASSWORD", "6", "26", "ProxyAuthScheme=BASIC,DIGEST,NEGOTIATE,NTLM,PROPRIETARY", "", "", // no platform specific
				"ProxyPort", "Proxy Port", "int", "80", "", "The TCP port the ProxyServer proxy is running on.", "false", "Proxy", "true", "", "3", "26", "ProxyServer=NotEmpty", "", "", // no platform specific
				"ProxyServer", "Proxy Server", "String", "", "", "The hostname or IP address of a proxy to route HTTP traffic through.", "false", "Proxy", "true", "", "2", "26", "ProxyAutoDetect=false", "", "", // no platform specific
				"ProxySSLType", "Proxy SSL Type", "String", "AUTO", "AUTO,ALWAYS,NEVER,TUNNEL", "The SSL type to use when connecting to the ProxyServer proxy.", "false", "Proxy", "true", "", "7", "26", "ProxyServer=NotEmpty", "", "", // no platform specific
				"ProxyUser", "Proxy User", "String", "", "", "A user name to be used to authenticate to the ProxyServer proxy.", "false", "Proxy", "true", "", "5", "26", "ProxyAuthScheme=BASIC,DIGEST,NEGOTIATE,NTLM,PROPRIETARY", "", "", // no platform specific
				"PseudoColumns", "Pseudo Columns", "String", "", "", "This property indicates whether or not to include pseudo columns as columns to the table.", "false", "", "true", "", "", "99", "", "", "", // no platform specific
				"QueryPassthrough", "Query Passthrough", "boolean", "false", "", "This option passes the query to the Google BigQuery server as is.", "false", "", "true", "", "", "99", "", "", "", // no platform specific
				"Readonly", "Readonly", "boolean", "false", "", "You can use this property to enforce read-only access to Google BigQuery from the provider.", "false", "", "true", "", "", "99", "", "", "", // no platform specific
				"RefreshViewSchemas", "Refresh View Schemas", "boolean", "true", "", "Allows the provider to determine up-to-date view schemas automatically.", "false", "Schema", "true", "", "5", "35", "", "", "", // no platform specific
				"RTK", "RTK", "String", "", "", "The runtime key used for licensing.", "false", "", "true", "", "", "99", "", "", "", // no platform specific
				"Scope", "Scope", "String", "", "", "Identifies the Google API access that your application is requesting. Scopes are space-delimited.", "false", "OAuth", "true", "", "16", "10", "", "", "", // no platform specific
				"ShowTableDescriptions", "Show Table Descriptions", "boolean", "False", "", "Controls whether table descriptions are returned via the platform metadata APIs and sys_tables / sys_views.", "false", "Schema", "true", "", "6", "35", "", "", "", // no platform specific
				"SSLServerCert", "SSL Server Cert", "String", "", "", "The certificate to be accepted from the server when connecting using TLS/SSL.", "false", "SSL", "true", "", "11", "20", "", "", "MULTILINE", // no platform specific
				"StoragePageSize", "Storage Page Size", "String", "10000", "", "Specifies the page size to use for Storage API queries.", "false", "Storage API", "true", "", "4", "7", "UseStorageAPI=true", "", "", // no platform specific
				"StorageThreshold", "Storage Threshold", "String", "100000", "", "The minimum number of rows a query must return to invoke the Storage API.", "false", "Storage API", "true", "", "3", "7", "UseStorageAPI=true", "", "", // no platform specific
				"StorageTimeout", "Storage Timeout", "String", "300", "", "How long a Storage API connection must remain idle before the provider reconnects.", "false", "", "true", "", "4", "7", "UseStorageAPI=true", "", "", // no platform specific
				"Tables", "Tables", "String", "", "", "This property restricts the tables reported to a subset of the available tables. For example, Tables=TableA,TableB,TableC.", "false", "Schema", "true", "", "3", "35", "", "", "", // no platform specific
				"TempTableDataset", "Temp Table Dataset", "String", "_CDataTempTableDataset", "", "The prefix of the dataset that will contain temporary tables when performing bulk UPDATE or DELETE operations.", "false", "Uploading", "true", "", "5", "8", "", "", "", // no platform specific
				"Timeout", "Timeout", "String", "300", "", "The value in seconds until the timeout error is thrown, canceling the operation.", "false", "", "true", "", "", "99", "", "", "", // no platform specific
				"UseArrowFormat", "Use Arrow Format", "boolean", "false", "", "Specifies whether to use the Arrow format with BigQuery's Storage API.", "false", "Storage API", "true", "", "2", "7", "UseStorageAPI=true", "", "", // no platform specific
				"UseConnectionPooling", "Use Connection Pooling", "boolean", "False", "", "This property enables connection pooling.", "false", "", "true", "", "", "99", "", "", "ASTERIABASIC", // no platform specific
				"UseLegacySQL", "Use Legacy SQL", "boolean", "False", "", "Specifies whether to use BigQuery's legacy SQL dialect for this query. By default, Standard SQL will be used.", "false", "BigQuery", "true", "", "9", "6", "", "", "", // no platform specific
				"UseQueryCache", "Use Query Cache", "boolean", "True", "", "Specifies whether to use Google BigQuery's built-in query cache.", "false", "BigQuery", "true", "", "3", "6", "", "", "", // no platform specific
				"UseStorageAPI", "Use Storage API", "boolean", "true", "", "Specifies whether to use BigQuery's Storage API for bulk data reads.", "false", "Storage API", "true", "", "1", "7", "", "", "", // no platform specific
				"Verbosity", "Verbosity", "String", "1", "", "The verbosity level that determines the amount of detail included in the log file.", "false", "Logging", "true", "", "5", "30", "", "", "", // no platform specific
				"Views", "Views", "String", "", "", "Restricts the views reported to a subset of the available tables. For example, Views=ViewA,ViewB,ViewC.", "false", "Schema", "true", "", "4", "35", "", "", "", // no platform specific
				"WaitForBatchResults", "Wait For Batch Results", "boolean", "true", "", "Whether to wait for the job to complete when using the bulk upload API. Only active when InsertMode is set to Upload.", "false", "Uploading", "true", "", "2", "8", "InsertMode=Upload", "", "", // no platform specific
				"AllowLoadLocalInfile", "Allow Load Local Infile", "String", "", "","","false","","false","","","","","","",
				"AllowLocalInfile", "Allow Local Infile", "String", "", "","","false","","false","","","","","","",
				"AllowReadOnlyColumnsInUpdate", "Allow Read Only Columns In Update", "boolean", "false", "","","false","","false","","","","","","",
				"BooleanAsBit", "Boolean As Bit", "boolean", "False", "","","false","","false","","","","","","",
				"BooleanColumnSize", "Boolean Column Size", "String", "", "","","false","","false","","","","","","",
				"CacheCommandTimeout", "Cache Command Timeout", "String", "300", "","","false","Caching","false","","50","40","","","",
				"CacheOptions", "Cache Options", "String", "", "","","false","Caching","false","","53","40","","","",
				"CacheSchema", "Cache Schema", "String", "", "","","false","Caching","false","","25","40","","","",
				"CacheStatusConnection", "Cache Status Connection", "String", "", "","","false","Caching","false","","54","40","","","",
				"CacheStatusProvider", "Cache Status Provider", "String", "", "","","false","Caching","false","","55","40","","","",
				"CacheTransactionSize", "Cache Transaction Size", "String", "", "","","false","Caching","false","","56","40","","","",
				"Charset", "Charset", "String", "", "","","false","","false","","","","","","",
				"CheckPromptMode", "Check Prompt Mode", "boolean", "True", "","","false","","false","","","","","","",
				"Class", "Class", "String", "", "","","false","","false","","","","","","",
				"ClientCulture", "Client Culture", "String", "", "","","false","","false","","","","","","",
				"ConnectTimeout", "Connect Timeout", "String", "", "","","false","","false","","","","","","",
				"ContentBidiFormatStr", "Content Bidi Format Str", "String", "", "","","false","","false","","","","","","",
				"ConvertDatetimeToGMT", "Convert Datetime To GMT", "boolean", "", "","","false","","false","","","","","","",
				"Culture", "Culture", "String", "", "","","false","","false","","","","","","",
				"Database", "Database", "String", "", "","","false","","false","","","","","","",
				"DateStringFormat", "Date String Format", "String", "", "","","false","","false","","","","","","",
				"DateTimeStringFormat", "Date Time String Format", "String", "", "","","false","","false","","","","","","",
				"DbTable", "Db Table", "String", "", "","","false","Spark","false","","1","51","","","",
				"DefaultColumnSize", "Default Column Size", "String", "", "","","false","","false","","","","","","",
				"DefaultDecimalPrecision", "Default Decimal Precision", "String", "", "","","false","","false","","","","","","",
				"DefaultDecimalScale", "Default Decimal Scale", "String", "", "","","false","","false","","","","","","",
				"DefaultTimestampScale", "Default Timestamp Scale", "String", "", "","","false","","false","","","","","","",
				"DisableTelemetry", "Disable Telemetry", "String", "", "","","false","","false","","","","","","",
				"Driver", "Driver", "String", "", "","","false","","false","","","","","","",
				"EmptyDateValue", "Empty Date Value", "String", "", "","","false","","false","","","","","","",
				"EnabledScriptTypes", "Enabled Script Types", "String", "", "","","false","","false","","","99","","","",
				"EnableLooseCriteriaEvaluation", "Enable Loose Criteria Evaluation", "boolean", "false", "","","false","","false","","","","","","",
				"EnableMultipeSyncs", "Enable Multipe Syncs", "boolean", "false", "","","false","","false","","","","","","",
				"EnablePowerBICriteriaModifier", "Enable Power BI Criteria Modifier", "boolean", "false", "","","false","","false","","","","","","",
				"EncAlgo", "Enc Algo", "String", "", "","","false","","false","","","","","","",
				"EncIV", "Enc IV", "String", "", "","","false","","false","","","","","","",
				"EncKey", "Enc Key", "String", "", "","","false","","false","","","","","","",
				"EncKeyLen", "Enc Key Len", "String", "", "","","false","","false","","","","","","",
				"ExcludeEmbeddedSchemas", "Exclude Embedded Schemas", "String", "False", "","","false","","false","","","","","","",
				"ExecuteStoredProcForSchema", "Execute Stored Proc For Schema", "String", "True", "","","false","","false","","","","","","",
				"FixedExpirationDate", "Fixed Expiration Date", "String", "0", "","","false","","false","","","99","","","",
				"FixedGCSFilename", "Fixed GCS Filename", "String", "", "","","false","","false","","","99","","","",
				"FixedJobId", "Fixed Job Id", "String", "", "","","false","","false","","","99","","","",
				"FixedMimeDelimiter", "Fixed Mime Delimiter", "String", "", "","","false","","false","","","99","","","",
				"FixedTempTableName", "Fixed Temp Table Name", "String", "", "","","false","","false","","","99","","","",
				"HideConnectionStringInLog", "Hide Connection String In Log", "boolean", "false", "","","false","","false","","","","","","",
				"HideProperties", "Hide Properties", "String", "", "","","false","","false","","","99","","","",
				"IgnoreTypeErrors", "Ignore Type Errors", "String", "", "","","false","","false","","","","","","",
				"IgnoreTypes", "Ignore Types", "String", "", "","","false","","false","","","","","","",
				"IncludeSynonyms", "Include Synonyms", "String", "", "","","false","","false","","","","","","",
				"InsertPartitionFilter", "Insert Partition Filter", "boolean", "false", "","","false","","false","","","99","","","",
				"Jar", "Jar", "String", "", "","","false","","false","","","","","","",
				"JdbcDriverClassName", "Jdbc Driver Class Name", "String", "", "","","false","","false","","","","","","",
				"JdbcURL", "Jdbc URL", "String", "", "","","false","","false","","","","","","",
				"LogPrefix", "Log Prefix", "String", "", "","","false","Logging","false","","20","30","","","",
				"MaxKeyColumnSize", "Max Key Column Size", "String", "", "","","false","","false","","","","","","",
				"MaxPrecision", "Max Precision", "String", "", "","","false","","false","","","","","","",
				"MaxThreads", "Max Threads", "String", "5", "","","false","","false","","","","","","",
				"MetadataBidiFormatStr", "Metadata Bidi Format Str", "String", "", "","","false","","false","","","","","","",
				"MinimumDateTime", "Minimum Date Time", "boolean", "", "","","false","","false","","","","","","",
				"OAuthEncryptKey", "OAuth Encrypt Key", "String", "", "","","false","OAuth","false","SENSITIVE","60","10","AuthScheme=Auto,OAuth,OAuth2,OAuthJWT,AzureAD","","",
				"OdaDriverClass", "Oda Driver Class", "String", "", "","","false","","false","","","","","","",
				"OdaJndiName", "Oda Jndi Name", "String", "", "","","false","","false","","","","","","",
				"OdaPassword", "Oda Password", "String", "", "","","false","","false","PASSWORD","","","","","",
				"OdaPropertyConfigId", "Oda Property Config Id", "String", "", "","","false","","false","","","","","","",
				"OdaURL", "Oda URL", "String", "", "","","false","","false","","","","","","",
				"OdaUser", "Oda User", "String", "", "","","false","","false","","","","","","",
				"OEMKey", "OEM Key", "String", "", "","","false","","false","SENSITIVE","","","","","",
				"Password", "Password", "String", "", "","","false","","false","PASSWORD","","","","","",
				"PLI", "PLI", "String", "", "","","false","","false","SENSITIVE","","","","","",
				"PreferredDateFormats", "Preferred Date Formats", "String", "", "","","false","","false","","","","","","",
				"PreloadDataLocation", "Preload Data Location", "String", "", "","","false","","false","","","","","","FILESELECTOR",
				"PrettyPrint", "Pretty Print", "boolean", "False", "","","false","","false","","","99","","","",
				"Prompt", "Prompt", "String", "", "","","false","","false","","","","","","",
				"ProviderPermissions", "Provider Permissions", "String", "All", "","","false","","false","","","","","","",
				"PWD", "PWD", "String", "", "","","false","","false","PASSWORD","","","","","",
				"Query", "Query", "String", "", "","","false","Spark","false","","2","51","","","",
				"QueryCache", "Query Cache", "String", "", "","","false","Caching","false","","57","40","","","",
				"RemarksReporting", "Remarks Reporting", "String", "", "","","false","","false","","","","","","",
				"ReplaceInvalidDatesWithNull", "Replace Invalid Dates With Null", "boolean", "false", "","","false","","false","","","","","","",
				"ReplaceInvalidTypesWithNull", "Replace Invalid Types With Null", "boolean", "false", "","","false","","false","","","","","","",
				"ReplicateIgnoreDeletedErrors", "Replicate Ignore Deleted Errors", "boolean", "false", "","","false","Caching","false","","58","40","","","",
				"ReplicateInterval", "Replicate Interval", "String", "", "","","false","Caching","false","","59","40","","","",
				"ReplicateStartDate", "Replicate Start Date", "String", "", "","","false","Caching","false","","60","40","","","",
				"ReturnCatalog", "Return Catalog", "boolean", "", "","","false","","false","","","","","","",
				"ReturnSchema", "Return Schema", "boolean", "", "","","false","","false","","","","","","",
				"ReturnViewsAsTables", "Return Views As Tables", "String", "", "","","false","","false","","","","","","",
				"SchemaCacheDuration", "Schema Cache Duration", "String", "3600", "","","false","","false","","","","","","",
				"SelectMethod", "Select Method", "String", "", "","","false","","false","","","","","","",
				"SetBigStringTryClob", "Set Big String Try Clob", "boolean", "", "","","false","","false","","","","","","",
				"SSLCert", "SSL Cert", "String", "", "","","false","","false","","","","","","MULTILINE",
				"StreamBatchSize", "Stream Batch Size", "String", "2621440", "","","false","","false","","","99","","","",
				"SupportAccessLinkedMode", "Support Access Linked Mode", "boolean", "True", "","","false","","false","","","","","","",
				"SupportEnhancedSQL", "Support Enhanced SQL", "String", "", "","","false","","false","","","","","","",
				"SupportNativeDataType", "Support Native Data Type", "boolean", "False", "","","false","","false","","","","","","",
				"SupportsCatalogsInTableDefinitions", "Supports Catalogs In Table Definitions", "boolean", "False", "","","false","","false","","","","","","",
				"SupportsSchemasInTableDefinitions", "Supports Schemas In Table Definitions", "boolean", "False", "","","false","","false","","","","","","",
				"ThrowsKeyNotFound", "Throws Key Not Found", "boolean", "", "","","false","","false","","","","","","",
				"TimeStringFormat", "Time String Format", "String", "", "","","false","","false","","","","","","",
				"TransactionAsBatch", "Transaction As Batch", "boolean", "false", "","","false","","false","","","","","","",
				"UID", "UID", "String", "", "","","false","","false","","","","","","",
				"UnnestArrays", "Unnest Arrays", "String", "None", "None,Metadata,Data","","false","","false","","","99","","","",
				"URL", "URL", "String", "", "","","false","","false","","","","","","",
				"UseCacheInAccessLinkedMode", "Use Cache In Access Linked Mode", "String", "", "","","false","","false","","","","","","",
				"UseHTTP11", "Use HTTP11", "boolean", "false", "","","false","","false","","","99","","","",
				"UseInternalSecurityAPI", "Use Internal Security API", "boolean", "", "","","false","","false","","","","","","",
				"User", "User", "String", "", "","","false","","false","","","","","","",
				"UserDefinedViews", "User Defined Views", "String", "", "","","false","","false","","","","","","",
				"Username", "Username", "String", "", "","","false","","false","","","","","","",
				"UserViewsSchemaName", "User Views Schema Name", "String", "", "","","false","","false","","","","","","",
				"UseStreamingInserts", "Use Streaming Inserts", "boolean", "True", "","","false","","false","","","99","","","",
				"ValidateStoredProcedureParameters", "Validate Stored Procedure Parameters", "String", "False", "","","false","","false","","","","","","",
		};
		// The initializer runs anew on each call, so each caller gets its own array, and editing
		// it leaves later results unchanged. Category numbers follow the labels: the Firewall rows
		// carry 25, ordered 1 to 5 as FirewallType, FirewallServer, FirewallPort, FirewallUser,
		// FirewallPassword. Conditions chain: FirewallServer needs FirewallType in
		// TUNNEL,SOCKS4,SOCKS5, and the next three Firewall rows need FirewallServer=NotEmpty.
		// Boolean defaults appear as false, False, true, True or empty, so a reader of that column
		// meets mixed case.
		return properties;
	}
}
