/*
 * Supplies the catalogue of connection settings for a BigQuery connection as one flat string
 * array, returned by getPropertyDefinitions through the ConnectionPropertyProvider interface. Each
 * setting takes 15 consecutive strings: its name, label, value type, default, permitted values,
 * description, category and ordering numbers, a condition naming another setting, and
 * space-separated tags. The class has no fields, so calls share no state and need no particular
 * order. Settings refer to one another by name inside the condition strings, for example
 * FirewallServer=NotEmpty, so renaming or removing an entry means updating every condition that
 * names it.
 */
package DalbeNia;

/**
 * Package-private and holds nothing but the table below. Any code that reads the table through
 * ConnectionPropertyProvider depends on the 15-string group width and on the meaning of each slot
 * position. Inserting, dropping or reordering a string inside one group shifts every later entry
 * out of alignment, not just the edited one.
 */
class BigQueryPropertyProvider implements ConnectionPropertyProvider {

	/**
	 * Returns a new array on every call, because the array initializer is evaluated each time the
	 * method runs. A caller may therefore reorder or overwrite its copy without affecting later
	 * callers, while the String elements themselves are shared literals. The result is never null
	 * and never empty. No index or map is built here, so to find a setting by name a reader has to
	 * step through slot 0 of each group, at offsets 0, 15, 30 and so on.
	 */
	@Override
	public String[] getPropertyDefinitions() {
		String os = PlatformUtil.getOsName();
		int o = PlatformUtil.matches("Unix", os) ? 1 : PlatformUtil.matches("Mac", os) ? 1 : 0;

		// Slots within a group: 0 name, 1 label, 2 type, 3 default, 4 comma-separated permitted
		// values, 5 description, 6 a flag (true for DatasetId, ProjectId, OAuthAccessToken), 7
		// category, 8 a flag, 9 PASSWORD or SENSITIVE marker, 10 order within category, 11
		// category number, 12 condition, 13 a flag, 14 tags. Example: FirewallType has default
		// NONE and order 1. FirewallServer has order 2 and the condition
		// FirewallType=TUNNEL,SOCKS4,SOCKS5. FirewallPort, FirewallUser and FirewallPassword take
		// orders 3 to 5 with the condition FirewallServer=NotEmpty. All five are in category
		// Firewall with number 25. Where slot 4 is filled, the default appears among the permitted
		// values.
		return new String[] {
			"AllowAggregateParameters", "Allow Aggregate Parameters",
			"boolean", "false", "",	"Allows raw aggregates to be used in parameters when QueryPassthrough is enabled.",
			"false", "", "true", "", "", "99", "", "", "",

			"AllowLargeResultSets", "Allow Large Result Sets",
			"boolean", "True", "", "Whether or not to allow large datasets to be stored in temporary tables for large datasets.",
			"false", "BigQuery", "true", "", "1", "6", "", "", "",

			"AllowUpdatesWithoutKey", "Allow Updates Without Key",
			"boolean", "False", "", "Whether or not to allow update without primary keys.",
			"false", "BigQuery", "true", "", "6", "6", "", "", "",

			"AuditLimit", "Audit Limit",
			"String", "1000", "", "The maximum number of rows which will be stored within an audit table.",
			"false", "", "true", "", "", "99", "AuditMode=NotEmpty", "", "",

			"AuditMode", "Audit Mode",
			"String", "", "", "What provider actions should be recorded to audit tables.",
			"false", "", "true", "", "", "99", "", "", "",

			"AuthScheme", "Auth Scheme",
			"String", "Auto", "Auto,OAuth,OAuthJWT,GCPInstanceAccount", "The type of authentication to use when connecting to Google BigQuery.",
			"false", "Authentication", "true", "", "1", "1", "", "", "",

			"BigQueryOptions", "Big Query Options",
			"String", "", "", "A comma separated list of Google BigQuery options.",
			"false", "", "true", "", "", "99", "", "", "",

			"BillingProjectId", "Billing Project Id",
			"String", "", "", "The ProjectId of the billing project for executing jobs.",
			"false", "Authentication", "true", "", "8", "6", "", "", "",

			"BrowsableSchemas", "Browsable Schemas",
			"String", "", "", "This property restricts the schemas reported to a subset of the available schemas. For example, BrowsableSchemas=SchemaA,SchemaB,SchemaC.",
			"false", "Schema", "true", "", "2", "35", "", "", "",

			"DatasetId", "Dataset Id",
			"String", "", "", "The DatasetId of the dataset you wish to connect to and view tables of.",
			"true", "Authentication", "true", "", "3", "1", "", "", "",

			"DestinationTable", "Destination Table",
			"String", "", "", "DestinationTable is entered in the format DestinationProjectId:DestinationDataSet.TableName. Setting DestinationTable allows the query to return very large result sets (more than 128mb of result data) to a permanent destination table.",
			"false", "BigQuery", "true", "", "2", "6", "", "", "",

			"FilterColumns", "Filter Columns",
			"String", "", "", "Please set `AllowUpdatesWithoutKey` to true before you could use this property.",
			"false", "BigQuery", "true", "", "7", "6", "AllowUpdatesWithoutKey=true", "", "",

			"FirewallPassword", "Firewall Password",
			"String", "", "", "A password used to authenticate to a proxy-based firewall.",
			"false", "Firewall", "true", "PASSWORD", "5", "25", "FirewallServer=NotEmpty", "", "",

			"FirewallPort", "Firewall Port",
			"int", "0", "", "The TCP port for a proxy-based firewall.",
			"false", "Firewall", "true", "", "3", "25", "FirewallServer=NotEmpty", "", "",

			"FirewallServer", "Firewall Server",
			"String", "", "", "The name or IP address of a proxy-based firewall.",
			"false", "Firewall", "true", "", "2", "25", "FirewallType=TUNNEL,SOCKS4,SOCKS5", "", "",

			"FirewallType", "Firewall Type",
			"String", "NONE", "NONE,TUNNEL,SOCKS4,SOCKS5", "The protocol used by a proxy-based firewall.",
			"false", "Firewall", "true", "", "1", "25", "", "", "",

			"FirewallUser", "Firewall User",
			"String", "", "", "The user name to use to authenticate with a proxy-based firewall.",
			"false", "Firewall", "true", "", "4", "25", "FirewallServer=NotEmpty", "", "",

			"GCSBucket", "GCS Bucket",
			"String", "", "", "Specifies the name of a GCS bucket to upload bulk data for staging.",
			"false", "Uploading", "true", "", "3", "8", "InsertMode=GCSStaging", "", "",

			"GCSBucketFolder", "GCS Bucket Folder",
			"String", "", "", "Specifies the name of the folder in GCSBucket to upload bulk data for staging.",
			"false", "Uploading", "true", "", "4", "8", "InsertMode=GCSStaging", "", "",

			"GenerateSchemaFiles", "Generate Schema Files",
			"String", "Never", "Never,OnUse,OnStart,OnCreate", "Indicates the user preference as to when schemas should be generated and saved.",
			"false", "", "true", "", "", "99", "", "", "",

			"InsertMode", "Insert Mode",
			"String", "Streaming", "Streaming,DML,Upload,GCSStaging", "Specifies what kind of method to use when inserting data. By default streaming inserts are used.",
			"false", "Uploading", "true", "", "1", "8", "", "", "",

			"Location", "Location",
			"String", "", "", "A path to the directory that contains the schema files defining tables, views, and stored procedures.",
			"false", "Schema", "true", "", "1", "35", "", "", "DEFAULT FOLDERSELECTOR",

			"MaximumBillingTier", "Maximum Billing Tier",
			"String", "", "", "The MaximumBillingTier is a positive integer that serves as a multiplier of the basic price per TB. For example, if you set MaximumBillingTier to 2, the maximum cost for that query will be 2x basic price per TB.",
			"false", "", "true", "", "", "99", "", "", "",

			"MaximumBytesBilled", "Maximum Bytes Billed",
			"String", "", "", "Limits how many bytes BigQuery will allow a job to consume before it is cancelled.",
			"false", "", "true", "", "", "99", "", "", "",

			"MaxRows", "Max Rows",
			"int", "-1", "", "Limits the number of rows returned rows when no aggregation or group by is used in the query. This helps avoid performance issues at design time.",
			"false", "", "true", "", "", "99", "", "", "",

			"OAuthJWTCert", "OAuth JWT Cert",
			"String", "", "", "The JWT Certificate store.",
			"false", "JWT OAuth", "true", "SENSITIVE", "1", "11", "AuthScheme=Auto,OAuthJWT", "", "MULTILINE",

			"OAuthJWTCertPassword", "OAuth JWT Cert Password",
			"String", "", "", "The password for the OAuth JWT certificate.",
			"false", "JWT OAuth", "true", "PASSWORD", "3", "11", "AuthScheme=Auto,OAuthJWT", "", "",

			"OAuthJWTCertSubject", "OAuth JWT Cert Subject",
			"String", "*", "", "The subject of the OAuth JWT certificate.",
			"false", "JWT OAuth", "true", "", "4", "11", "AuthScheme=Auto,OAuthJWT", "", "",

			"OAuthJWTCertType", "OAuth JWT Cert Type",
			"String", "USER", "USER,MACHINE,PFXFILE,PFXBLOB,JKSFILE,JKSBLOB,PEMKEY_FILE,PEMKEY_BLOB,PUBLIC_KEY_FILE,PUBLIC_KEY_BLOB,SSHPUBLIC_KEY_FILE,SSHPUBLIC_KEY_BLOB,P7BFILE,PPKFILE,XMLFILE,XMLBLOB,GOOGLEJSON,GOOGLEJSONBLOB", "The type of key store containing the JWT Certificate.",
			"false", "JWT OAuth", "true", "", "2", "11", "AuthScheme=Auto,OAuthJWT", "", "",

			"OAuthJWTIssuer", "OAuth JWT Issuer",
			"String", "", "", "The issuer of the Java Web Token.",
			"false", "JWT OAuth", "true", "", "5", "11", "AuthScheme=Auto,OAuthJWT", "", "",

			"OAuthJWTSubject", "OAuth JWT Subject",
			"String", "", "", "The user subject for which the application is requesting delegated access.",
			"false", "JWT OAuth", "true", "", "6", "11", "AuthScheme=Auto,OAuthJWT", "", "",

			"Other", "Other",
			"String", "", "", "These hidden properties are used only in specific use cases.",
			"false", "", "true", "", "", "99", "", "", "",

			"PageSize", "Page Size",
			"String", "100000", "", "The number of results to return per page from Google BigQuery.",
			"false", "BigQuery", "true", "", "4", "6", "", "", "",

			"PollingInterval", "Polling Interval",
			"String", "1", "", "This determines how long to wait in seconds, between checks to see if a job has completed.",
			"false", "BigQuery", "true", "", "5", "6", "", "", "",

			"PrimaryKeyIdentifiers", "Primary Key Identifiers",
			"String", "", "", "Set this property to define primary keys.",
			"false", "Schema", "true", "", "7", "35", "", "", "",

			"ProjectId", "Project Id",
			"String", "", "", "The ProjectId used to resolve unqualified tables.",
			"true", "Authentication", "true", "", "2", "1", "", "", "",

			"PseudoColumns", "Pseudo Columns",
			"String", "", "", "This property indicates whether or not to include pseudo columns as columns to the table.",
			"false", "", "true", "", "", "99", "", "", "",

			"RefreshViewSchemas", "Refresh View Schemas",
			"boolean", "true", "", "Allows the provider to determine up-to-date view schemas automatically.",
			"false", "Schema", "true", "", "5", "35", "", "", "",

			"ShowTableDescriptions", "Show Table Descriptions",
			"boolean", "False", "", "Controls whether table descriptions are returned via the platform metadata APIs and sys_tables / sys_views.",
			"false", "Schema", "true", "", "6", "35", "", "", "",

			"SSLServerCert", "SSL Server Cert",
			"String", "", "", "The certificate to be accepted from the server when connecting using TLS/SSL.",
			"false", "SSL", "true", "", "11", "20", "", "", "MULTILINE",

			"StoragePageSize", "Storage Page Size",
			"String", "10000", "", "Specifies the page size to use for Storage API queries.",
			"false", "Storage API", "true", "", "4", "7", "UseStorageAPI=true", "", "",

			"StorageThreshold", "Storage Threshold",
			"String", "100000", "", "The minimum number of rows a query must return to invoke the Storage API.",
			"false", "Storage API", "true", "", "3", "7", "UseStorageAPI=true", "", "",

			"StorageTimeout", "Storage Timeout",
			"String", "300", "", "How long a Storage API connection must remain idle before the provider reconnects.",
			"false", "", "true", "", "4", "7", "UseStorageAPI=true", "", "",

			"TempTableDataset", "Temp Table Dataset",
			"String", "_ExampleVendorTempTableDataset", "", "The prefix of the dataset that will contain temporary tables when performing bulk UPDATE or DELETE operations.",
			"false", "Uploading", "true", "", "5", "8", "", "", "",

			"Timeout", "Timeout",
			"String", "300", "", "The value in seconds until the timeout error is thrown, canceling the operation.",
			"false", "", "true", "", "", "99", "", "", "",

			"UseArrowFormat", "Use Arrow Format",
			"boolean", "false", "", "Specifies whether to use the Arrow format with BigQuery's Storage API.",
			"false", "Storage API", "true", "", "2", "7", "UseStorageAPI=true", "", "",

			"UseConnectionPooling", "Use Connection Pooling",
			"boolean", "False", "", "This property enables connection pooling.",
			"false", "", "true", "", "", "99", "", "", "ASTERIABASIC",

			"UseLegacySQL", "Use Legacy SQL",
			"boolean", "False", "", "Specifies whether to use BigQuery's legacy SQL dialect for this query. By default, Standard SQL will be used.",
			"false", "BigQuery", "true", "", "9", "6", "", "", "",

			"UseQueryCache", "Use Query Cache",
			"boolean", "True", "", "Specifies whether to use Google BigQuery's built-in query cache.",
			"false", "BigQuery", "true", "", "3", "6", "", "", "",

			"UseStorageAPI", "Use Storage API",
			"boolean", "true", "", "Specifies whether to use BigQuery's Storage API for bulk data reads.",
			"false", "Storage API", "true", "", "1", "7", "", "", "",

			"Verbosity", "Verbosity",
			"String", "1", "", "The verbosity level that determines the amount of detail included in the log file.",
			"false", "Logging", "true", "", "5", "30", "", "", "",

			"WaitForBatchResults", "Wait For Batch Results",
			"boolean", "true", "", "Whether to wait for the job to complete when using the bulk upload API. Only active when InsertMode is set to Upload.",
			"false", "Uploading", "true", "", "2", "8", "InsertMode=Upload", "", "",

			"AutoCache", "Auto Cache",
			"boolean", "false", "", "", "false", "Caching", "false", "", "1", "40", "", "", "",

			"BatchSize", "Batch Size",
			"int", "0", "", "", "false", "", "false", "", "", "99", "", "", "",

			"CacheConnection", "Cache Connection",
			"String", "", "", "", "false", "Caching", "false", "", "5", "40", "", "", "",

			"CacheDriver", "Cache Driver",
			"String", "", "", "", "false", "Caching", "false", "", "3", "40", "", "", "",

			"CacheLocation", "Cache Location",
			"String", "%APPDATA%\\ExampleVendor\\GoogleBigQuery Data Provider", "", "", "false", "Caching", "false", "", "10", "40", "", "", "FOLDERSELECTOR",

			"CacheMetadata", "Cache Metadata",
			"boolean", "false", "", "", "false", "Caching", "false", "", "20", "40", "", "", "",

			"CacheTolerance", "Cache Tolerance",
			"int", "600", "", "", "false", "Caching", "false", "", "15", "40", "", "", "",

			"InitiateOAuth", "Initiate OAuth",
			"String", "REFRESH", "OFF,GETANDREFRESH,REFRESH", "", "false", "OAuth", "false", "", "1", "10", "AuthScheme=Auto,OAuth,OAuth2,OAuthJWT,AzureAD", "", "CATORDINAL=1 ASTERIABASIC",

			"Logfile", "Logfile",
			"String", "", "", "", "false", "Logging", "false", "", "1", "30", "", "", "FILESELECTOR",

			"LogModules", "Log Modules",
			"String", "", "", "", "false", "Logging", "false", "", "6", "30", "", "", "",

			"MaxLogFileCount", "Max Log File Count",
			"int", "-1", "", "", "false", "Logging", "false", "", "11", "30", "Logfile=NotEmpty", "", "",

			"MaxLogFileSize", "Max Log File Size",
			"String", "100MB", "", "", "false", "Logging", "false", "", "10", "30", "Logfile=NotEmpty", "", "",

			"OAuthAccessToken", "OAuth Access Token",
			"String", "", "", "", "true", "OAuth", "false", "SENSITIVE", "5", "10", "InitiateOAuth=REFRESH,OFF", "true", "OAUTHREQ CATORDINAL=1",

			"OAuthClientId", "OAuth Client Id",
			"String", "", "", "", "false", "OAuth", "false", "", "3", "10", "AuthScheme=Auto,OAuth,OAuth2,OAuthJWT,AzureAD", "", "OAUTHFIELD CATORDINAL=1 ASTERIABASIC",

			"OAuthClientSecret", "OAuth Client Secret",
			"String", "", "", "", "false", "OAuth", "false", "SENSITIVE", "4", "10", "AuthScheme=Auto,OAuth,OAuth2,OAuthJWT,AzureAD", "", "OAUTHFIELD CATORDINAL=1 ASTERIABASIC",

			"OAuthExpiresIn", "OAuth Expires In",
			"String", "", "", "", "false", "OAuth", "false", "", "37", "10", "AuthScheme=Auto,OAuth,OAuth2,OAuthJWT,AzureAD", "true", "CATORDINAL=1",

			"OAuthRefreshToken", "OAuth Refresh Token",
			"String", "", "", "", "false", "OAuth", "false", "SENSITIVE", "36", "10", "AuthScheme=Auto,OAuth,OAuth2,OAuthJWT,AzureAD", "true", "CATORDINAL=1",

			"OAuthSettingsLocation", "OAuth Settings Location",
			"String", "", "", "", "false", "OAuth", "false", "", "10", "10", "AuthScheme=Auto,OAuth,OAuth2,OAuthJWT,AzureAD", "", "CATORDINAL=1 ASTERIABASIC FILESELECTOR",

			"OAuthTokenTimestamp", "OAuth Token Timestamp",
			"String", "", "", "", "false", "OAuth", "false", "", "40", "10", "AuthScheme=Auto,OAuth,OAuth2,OAuthJWT,AzureAD", "true", "CATORDINAL=1",

			"OAuthVerifier", "OAuth Verifier",
			"String", "", "", "", "false", "OAuth", "false", "SENSITIVE", "30", "10", "AuthScheme=Auto,OAuth,OAuth2,OAuthJWT,AzureAD", "", "CATORDINAL=1",

			"Offline", "Offline",
			"boolean", "false", "", "", "false", "Caching", "false", "", "16", "40", "", "", "",

			"PoolIdleTimeout", "Pool Idle Timeout",
			"int", "60", "", "", "false", "", "false", "", "", "99", "UseConnectionPooling=true", "", "",

			"PoolMaxSize", "Pool Max Size",
			"int", "100", "", "", "false", "", "false", "", "", "99", "UseConnectionPooling=true", "", "",

			"PoolMinSize", "Pool Min Size",
			"int", "1", "", "", "false", "", "false", "", "", "99", "UseConnectionPooling=true", "", "",

			"PoolWaitTime", "Pool Wait Time",
			"int", "60", "", "", "false", "", "false", "", "", "99", "UseConnectionPooling=true", "", "",

			"ProxyAuthScheme", "Proxy Auth Scheme",
			"String", "BASIC", "BASIC,DIGEST,NONE,NEGOTIATE,NTLM,PROPRIETARY", "", "false", "Proxy", "false", "", "4", "26", "ProxyAutoDetect=false", "", "",

			"ProxyAutoDetect", "Proxy Auto Detect",
			"boolean", "False", "", "", "false", "Proxy", "false", "", "1", "26", "", "", "",

			"ProxyExceptions", "Proxy Exceptions",
			"String", "", "", "", "false", "Proxy", "false", "", "10", "26", "ProxyServer=NotEmpty", "", "",

			"ProxyPassword", "Proxy Password",
			"String", "", "", "", "false", "Proxy", "false", "PASSWORD", "6", "26", "ProxyAuthScheme=BASIC,DIGEST,NEGOTIATE,NTLM,PROPRIETARY", "", "",

			"ProxyPort", "Proxy Port",
			"int", "80", "", "", "false", "Proxy", "false", "", "3", "26", "ProxyServer=NotEmpty", "", "",

			"ProxyServer", "Proxy Server",
			"String", "", "", "", "false", "Proxy", "false", "", "2", "26", "ProxyAutoDetect=false", "", "",

			"ProxySSLType", "Proxy SSL Type",
			"String", "AUTO", "AUTO,ALWAYS,NEVER,TUNNEL", "", "false", "Proxy", "false", "", "7", "26", "ProxyServer=NotEmpty", "", "",

			"ProxyUser", "Proxy User",
			"String", "", "", "", "false", "Proxy", "false", "", "5", "26", "ProxyAuthScheme=BASIC,DIGEST,NEGOTIATE,NTLM,PROPRIETARY", "", "",

			"QueryPassthrough", "Query Passthrough",
			"boolean", "False", "", "", "false", "", "false", "", "", "99", "", "", "",

			"Readonly", "Readonly",
			"boolean", "false", "", "", "false", "", "false", "", "", "99", "", "", "",

			"RTK", "RTK",
			"String", "", "", "", "false", "", "false", "", "", "99", "", "", "",

			"Scope", "Scope",
			"String", "", "", "", "false", "OAuth", "false", "", "16", "10", "", "", "",

			"Tables", "Tables",
			"String", "", "", "", "false", "Schema", "false", "", "3", "35", "", "", "",

			"Views", "Views",
			"String", "", "", "", "false", "Schema", "false", "", "4", "35", "", "", "",

			"AllowLoadLocalInfile", "Allow Load Local Infile",
			"String", "", "", "", "false", "", "false", "", "", "", "", "", "",

			"AllowLocalInfile", "Allow Local Infile",
			"String", "", "", "", "false", "", "false", "", "", "", "", "", "",

			"AllowReadOnlyColumnsInUpdate", "Allow Read Only Columns In Update",
			"boolean", "false", "", "", "false", "", "false", "", "", "", "", "", "",

			"BooleanAsBit", "Boolean As Bit",
			"boolean", "True", "", "", "false", "", "false", "", "", "", "", "", "",

			"BooleanColumnSize", "Boolean Column Size",
			"String", "", "", "", "false", "", "false", "", "", "", "", "", "",

			"CacheCommandTimeout", "Cache Command Timeout",
			"String", "300", "", "", "false", "Caching", "false", "", "50", "40", "", "", "",

			"CacheOptions", "Cache Options",
			"String", "", "", "", "false", "Caching", "false", "", "53", "40", "", "", "",

			"CacheSchema", "Cache Schema",
			"String", "", "", "", "false", "Caching", "false", "", "25", "40", "", "", "",

			"CacheStatusConnection", "Cache Status Connection",
			"String", "", "", "", "false", "Caching", "false", "", "54", "40", "", "", "",

			"CacheStatusProvider", "Cache Status Provider",
			"String", "", "", "", "false", "Caching", "false", "", "55", "40", "", "", "",

			"CacheTransactionSize", "Cache Transaction Size",
			"String", "", "", "", "false", "Caching", "false", "", "56", "40", "", "", "",

			"Charset", "Charset",
			"String", "", "", "", "false", "", "false", "", "", "", "", "", "",

			"CheckPromptMode", "Check Prompt Mode",
			"boolean", "True", "", "", "false", "", "false", "", "", "", "", "", "",

			"Class", "Class",
			"String", "", "", "", "false", "", "false", "", "", "", "", "", "",

			"ClientCulture", "Client Culture",
			"String", "", "", "", "false", "", "false", "", "", "", "", "", "",

			"ConnectTimeout", "Connect Timeout",
			"String", "", "", "", "false", "", "false", "", "", "", "", "", "",

			"ContentBidiFormatStr", "Content Bidi Format Str",
			"String", "", "", "", "false", "", "false", "", "", "", "", "", "",

			"ConvertDatetimeToGMT", "Convert Datetime To GMT",
			"boolean", "", "", "", "false", "", "false", "", "", "", "", "", "",

			"Culture", "Culture",
			"String", "", "", "", "false", "", "false", "", "", "", "", "", "",

			"Database", "Database",
			"String", "", "", "", "false", "", "false", "", "", "", "", "", "",

			"DateStringFormat", "Date String Format",
			"String", "", "", "", "false", "", "false", "", "", "", "", "", "",

			"DateTimeStringFormat", "Date Time String Format",
			"String", "", "", "", "false", "", "false", "", "", "", "", "", "",

			"DbTable", "Db Table",
			"String", "", "", "", "false", "Spark", "false", "", "1", "51", "", "", "",

			"DefaultColumnSize", "Default Column Size",
			"String", "", "", "", "false", "", "false", "", "", "", "", "", "",

			"DefaultDecimalPrecision", "Default Decimal Precision",
			"String", "", "", "", "false", "", "false", "", "", "", "", "", "",

			"DefaultDecimalScale", "Default Decimal Scale",
			"String", "", "", "", "false", "", "false", "", "", "", "", "", "",

			"DefaultTimestampScale", "Default Timestamp Scale",
			"String", "", "", "", "false", "", "false", "", "", "", "", "", "",

			"DisableTelemetry", "Disable Telemetry",
			"String", "", "", "", "false", "", "false", "", "", "", "", "", "",

			"Driver", "Driver",
			"String", "", "", "", "false", "", "false", "", "", "", "", "", "",

			"EmptyDateValue", "Empty Date Value",
			"String", "", "", "", "false", "", "false", "", "", "", "", "", "",

			"EnabledScriptTypes", "Enabled Script Types",
			"String", "", "", "", "false", "", "false", "", "", "99", "", "", "",

			"EnableLooseCriteriaEvaluation", "Enable Loose Criteria Evaluation",
			"boolean", "false", "", "", "false", "", "false", "", "", "", "", "", "",

			"EnableMultipeSyncs", "Enable Multipe Syncs",
			"boolean", "false", "", "", "false", "", "false", "", "", "", "", "", "",

			"EnablePowerBICriteriaModifier", "Enable Power BI Criteria Modifier",
			"boolean", "false", "", "", "false", "", "false", "", "", "", "", "", "",

			"EncAlgo", "Enc Algo",
			"String", "", "", "", "false", "", "false", "", "", "", "", "", "",

			"EncIV", "Enc IV",
			"String", "", "", "", "false", "", "false", "", "", "", "", "", "",

			"EncKey", "Enc Key",
			"String", "", "", "", "false", "", "false", "", "", "", "", "", "",

			"EncKeyLen", "Enc Key Len",
			"String", "", "", "", "false", "", "false", "", "", "", "", "", "",

			"ExcludeEmbeddedSchemas", "Exclude Embedded Schemas",
			"String", "False", "", "", "false", "", "false", "", "", "", "", "", "",

			"ExecuteStoredProcForSchema", "Execute Stored Proc For Schema",
			"String", "True", "", "", "false", "", "false", "", "", "", "", "", "",

			"FixedExpirationDate", "Fixed Expiration Date",
			"String", "0", "", "", "false", "", "false", "", "", "99", "", "", "",

			"FixedGCSFilename", "Fixed GCS Filename",
			"String", "", "", "", "false", "", "false", "", "", "99", "", "", "",

			"FixedJobId", "Fixed Job Id",
			"String", "", "", "", "false", "", "false", "", "", "99", "", "", "",

			"FixedMimeDelimiter", "Fixed Mime Delimiter",
			"String", "", "", "", "false", "", "false", "", "", "99", "", "", "",

			"FixedTempTableName", "Fixed Temp Table Name",
			"String", "", "", "", "false", "", "false", "", "", "99", "", "", "",

			"HideConnectionStringInLog", "Hide Connection String In Log",
			"boolean", "false", "", "", "false", "", "false", "", "", "", "", "", "",

			"HideProperties", "Hide Properties",
			"String", "", "", "", "false", "", "false", "", "", "99", "", "", "",

			"IgnoreTypeErrors", "Ignore Type Errors",
			"String", "", "", "", "false", "", "false", "", "", "", "", "", "",

			"IgnoreTypes", "Ignore Types",
			"String", "", "", "", "false", "", "false", "", "", "", "", "", "",

			"IncludeSynonyms", "Include Synonyms",
			"String", "", "", "", "false", "", "false", "", "", "", "", "", "",

			"InsertPartitionFilter", "Insert Partition Filter",
			"boolean", "false", "", "", "false", "", "false", "", "", "99", "", "", "",

			"Jar", "Jar",
			"String", "", "", "", "false", "", "false", "", "", "", "", "", "",

			"JdbcDriverClassName", "Jdbc Driver Class Name",
			"String", "", "", "", "false", "", "false", "", "", "", "", "", "",

			"JdbcURL", "Jdbc URL",
			"String", "", "", "", "false", "", "false", "", "", "", "", "", "",

			"LogPrefix", "Log Prefix",
			"String", "", "", "", "false", "Logging", "false", "", "20", "30", "", "", "",

			"MaxKeyColumnSize", "Max Key Column Size",
			"String", "", "", "", "false", "", "false", "", "", "", "", "", "",

			"MaxPrecision", "Max Precision",
			"String", "", "", "", "false", "", "false", "", "", "", "", "", "",

			"MaxThreads", "Max Threads",
			"String", "5", "", "", "false", "", "false", "", "", "", "", "", "",

			"MetadataBidiFormatStr", "Metadata Bidi Format Str",
			"String", "", "", "", "false", "", "false", "", "", "", "", "", "",

			"MinimumDateTime", "Minimum Date Time",
			"boolean", "", "", "", "false", "", "false", "", "", "", "", "", "",

			"OAuthEncryptKey", "OAuth Encrypt Key",
			"String", "", "", "", "false", "OAuth", "false", "SENSITIVE", "60", "10", "AuthScheme=Auto,OAuth,OAuth2,OAuthJWT,AzureAD", "", "",

			"OdaDriverClass", "Oda Driver Class",
			"String", "", "", "", "false", "", "false", "", "", "", "", "", "",

			"OdaJndiName", "Oda Jndi Name",
			"String", "", "", "", "false", "", "false", "", "", "", "", "", "",

			"OdaPassword", "Oda Password",
			"String", "", "", "", "false", "", "false", "PASSWORD", "", "", "", "", "",

			"OdaPropertyConfigId", "Oda Property Config Id",
			"String", "", "", "", "false", "", "false", "", "", "", "", "", "",

			"OdaURL", "Oda URL",
			"String", "", "", "", "false", "", "false", "", "", "", "", "", "",

			"OdaUser", "Oda User",
			"String", "", "", "", "false", "", "false", "", "", "", "", "", "",

			"OEMKey", "OEM Key",
			"String", "", "", "", "false", "", "false", "SENSITIVE", "", "", "", "", "",

			"Password", "Password",
			"String", "", "", "", "false", "", "false", "PASSWORD", "", "", "", "", "",

			"PLI", "PLI",
			"String", "", "", "", "false", "", "false", "SENSITIVE", "", "", "", "", "",

			"PreferredDateFormats", "Preferred Date Formats",
			"String", "", "", "", "false", "", "false", "", "", "", "", "", "",

			"PreloadDataLocation", "Preload Data Location",
			"String", "", "", "", "false", "", "false", "", "", "", "", "", "FILESELECTOR",

			"PrettyPrint", "Pretty Print",
			"boolean", "False", "", "", "false", "", "false", "", "", "99", "", "", "",

			"Prompt", "Prompt",
			"String", "", "", "", "false", "", "false", "", "", "", "", "", "",

			"ProviderPermissions", "Provider Permissions",
			"String", "All", "", "", "false", "", "false", "", "", "", "", "", "",

			"PWD", "PWD",
			"String", "", "", "", "false", "", "false", "PASSWORD", "", "", "", "", "",

			"Query", "Query",
			"String", "", "", "", "false", "Spark", "false", "", "2", "51", "", "", "",

			"QueryCache", "Query Cache",
			"String", "", "", "", "false", "Caching", "false", "", "57", "40", "", "", "",

			"RemarksReporting", "Remarks Reporting",
			"String", "", "", "", "false", "", "false", "", "", "", "", "", "",

			"ReplaceInvalidDatesWithNull", "Replace Invalid Dates With Null",
			"boolean", "false", "", "", "false", "", "false", "", "", "", "", "", "",

			"ReplaceInvalidTypesWithNull", "Replace Invalid Types With Null",
			"boolean", "false", "", "", "false", "", "false", "", "", "", "", "", "",

			"ReplicateIgnoreDeletedErrors", "Replicate Ignore Deleted Errors",
			"boolean", "false", "", "", "false", "Caching", "false", "", "58", "40", "", "", "",

			"ReplicateInterval", "Replicate Interval",
			"String", "", "", "", "false", "Caching", "false", "", "59", "40", "", "", "",

			"ReplicateStartDate", "Replicate Start Date",
			"String", "", "", "", "false", "Caching", "false", "", "60", "40", "", "", "",

			"ReturnCatalog", "Return Catalog",
			"boolean", "", "", "", "false", "", "false", "", "", "", "", "", "",

			"ReturnSchema", "Return Schema",
			"boolean", "", "", "", "false", "", "false", "", "", "", "", "", "",

			"ReturnViewsAsTables", "Return Views As Tables",
			"String", "", "", "", "false", "", "false", "", "", "", "", "", "",

			"SchemaCacheDuration", "Schema Cache Duration",
			"String", "3600", "", "", "false", "", "false", "", "", "", "", "", "",

			"SelectMethod", "Select Method",
			"String", "", "", "", "false", "", "false", "", "", "", "", "", "",

			"SetBigStringTryClob", "Set Big String Try Clob",
			"boolean", "", "", "", "false", "", "false", "", "", "", "", "", "",

			"SSLCert", "SSL Cert",
			"String", "", "", "", "false", "", "false", "", "", "", "", "", "MULTILINE",

			"StreamBatchSize", "Stream Batch Size",
			"String", "2621440", "", "", "false", "", "false", "", "", "99", "", "", "",

			"SupportAccessLinkedMode", "Support Access Linked Mode",
			"boolean", "True", "", "", "false", "", "false", "", "", "", "", "", "",

			"SupportEnhancedSQL", "Support Enhanced SQL",
			"String", "", "", "", "false", "", "false", "", "", "", "", "", "",

			"SupportNativeDataType", "Support Native Data Type",
			"boolean", "False", "", "", "false", "", "false", "", "", "", "", "", "",

			"SupportsCatalogsInTableDefinitions", "Supports Catalogs In Table Definitions",
			"boolean", "False", "", "", "false", "", "false", "", "", "", "", "", "",

			"SupportsSchemasInTableDefinitions", "Supports Schemas In Table Definitions",
			"boolean", "False", "", "", "false", "", "false", "", "", "", "", "", "",

			"ThrowsKeyNotFound", "Throws Key Not Found",
			"boolean", "", "", "", "false", "", "false", "", "", "", "", "", "",

			"TimeStringFormat", "Time String Format",
			"String", "", "", "", "false", "", "false", "", "", "", "", "", "",

			"TransactionAsBatch", "Transaction As Batch",
			"boolean", "false", "", "", "false", "", "false", "", "", "", "", "", "",

			"UID", "UID",
			"String", "", "", "", "false", "", "false", "", "", "", "", "", "",

			"UnnestArrays", "Unnest Arrays",
			"String", "None", "None,Metadata,Data", "", "false", "", "false", "", "", "99", "", "", "",

			"URL", "URL",
			"String", "", "", "", "false", "", "false", "", "", "", "", "", "",

			"UseCacheInAccessLinkedMode", "Use Cache In Access Linked Mode",
			"String", "", "", "", "false", "", "false", "", "", "", "", "", "",

			"UseHTTP11", "Use HTTP11",
			"boolean", "false", "", "", "false", "", "false", "", "", "99", "", "", "",

			"UseInternalSecurityAPI", "Use Internal Security API",
			"boolean", "", "", "", "false", "", "false", "", "", "", "", "", "",

			"User", "User",
			"String", "", "", "", "false", "", "false", "", "", "", "", "", "",

			"UserDefinedViews", "User Defined Views",
			"String", "", "", "", "false", "", "false", "", "", "", "", "", "",

			"Username", "Username",
			"String", "", "", "", "false", "", "false", "", "", "", "", "", "",

			"UserViewsSchemaName", "User Views Schema Name",
			"String", "", "", "", "false", "", "false", "", "", "", "", "", "",

			"UseStreamingInserts", "Use Streaming Inserts",
			"boolean", "True", "", "", "false", "", "false", "", "", "99", "", "", "",

			"ValidateStoredProcedureParameters", "Validate Stored Procedure Parameters",
			"String", "False", "", "", "false", "", "false", "", "", "", "", "", ""
		};
	}
}
