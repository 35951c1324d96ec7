/*
 * Answers catalog, schema, table, column, index, procedure and procedure-parameter queries from a
 * MetaCache, and fills that cache from a source DataContext when an entry is missing. Each getter
 * first checks its switch in CacheSettings; when the switch is off it delegates straight to the
 * source and never touches the cache. Otherwise it runs up to three stages. The first is an
 * optional direct lookup when the cache reports the DIRECT_LOOKUP flag, the second a read under
 * the per-key read lock, and the third a re-read under the ROOT lock that fetches from the source
 * and inserts under the per-key write lock. initialize must run before any cached getter, because
 * it creates and opens the cache that those getters dereference, and close releases it.
 */
package DalbeNia;

/**
 * Data context that serves metadata from the MetaCache and falls back to the
 * source data context, storing what it fetches there in the cache.
 */
public class MetaCacheMetadata extends MetadataContextBase {
    /**
     * Connection used for logging, reading connection settings and properties, and looking up
     * components.
     */
    private ConnectionContext context;
    /**
     * Null until initialize creates and opens it. Every getter whose cache switch is on reads this
     * field without a null check, so initialize has to come first.
     */
    private MetaCache cache;
    /**
     * Source context that is queried on a cache miss, or directly when caching of that metadata
     * kind is switched off.
     */
    private DataContext liveMetadata;
    /**
     * Set in initialize from the connection's components. While it is null, getTableType falls
     * back to a case-insensitive comparison with "TABLE".
     */
    private TableTypeConfig tableTypes;
    /**
     * Per-kind cache switches, computed once in the constructor from the connection. Later changes
     * to connection properties are not picked up.
     */
    private CacheSettings cacheSettings;

    /**
     * Keeps the connection and source both in the base class and in local fields, and derives the
     * cache switches immediately. The cache itself is not created here; that waits for initialize.
     */
    public MetaCacheMetadata(final ConnectionContext connection, final DataContext source) {
        super(connection, source);
        this.context = connection;
        this.liveMetadata = source;
        this.cacheSettings = createSettings(this.context);
    }

    /**
     * Returns catalogs, which have no key arguments, so every lock and registration here uses null
     * names. A cached value is returned from whichever stage finds it first. Only a miss that
     * survives the ROOT-locked re-read leads to a call on the source and an insert.
     */
    @Override
    public Catalog[] getCatalogs() throws Exception {
        // With catalog caching off, the cache field is never read, so this branch also works
        // before initialize.
        if (!this.cacheSettings.catalogs) {
            return this.liveMetadata.getCatalogs();
        }
        Catalog[] catalogs = null;
        final MetaCache cache = this.cache;
        Object lock = null;
        // set when the cache has no entry yet, so the entry is registered under its parent before the insert
        boolean isNewEntry = false;
        // Direct lookup path, taken only when the DIRECT_LOOKUP bit is set in the cache flags. It
        // reads without first taking the per-key read lock.
        if (hasCacheFlag(cache, CacheFlags.DIRECT_LOOKUP)) {
            try {
                catalogs = cache.readCatalogs();
            } catch (CacheMissException ex) {
                // On a direct miss, the CATALOG write lock is taken and fetchCatalogs re-reads
                // before loading. The lock object is kept in lock so the insert stage below can
                // reuse it.
                lock = cache.getWriteLock("CATALOG", null, null, null);
                synchronized (lock) {
                    catalogs = this.fetchCatalogs();
                }
            }
            // A null result here (a stored null, or a null returned by the source through
            // fetchCatalogs) does not return. It falls through to the locked stages below.
            if (catalogs != null) {
                this.context.log(MessageText.format("Retrieved catalog from MetaCache Success: {0} results", (catalogs == null) ? 0 : catalogs.length), 2, "META", "Schema");
                return catalogs;
            }
        }
        // Second stage: a plain read guarded by the CATALOG read lock. A CacheMissException only
        // leaves catalogs null.
        synchronized (cache.getReadLock("CATALOG", null, null, null)) {
            try {
                catalogs = cache.readCatalogs();
            } catch (CacheMissException ex) {}
        }
        if (catalogs != null) {
            this.context.log(MessageText.format("Retrieved catalog from MetaCache Success: {0} results", (catalogs == null) ? 0 : catalogs.length), 2, "META", "Schema");
            return catalogs;
        }
        // The ROOT lock serialises the slow path across all metadata kinds. A caller that waited
        // here re-reads first and returns what an earlier caller inserted, instead of querying the
        // source again.
        synchronized (cache.getReadLock("ROOT", null, null, null)) {
            try {
                catalogs = cache.readCatalogs();
            } catch (CacheMissException ex) {
                // Set only when the cache throws a miss. When the entry exists but holds null,
                // isNewEntry stays false, so the entry is overwritten without being registered
                // again.
                isNewEntry = true;
            }
            if (catalogs != null) {
                this.context.log(MessageText.format("Retrieved catalog from MetaCache Success: {0} results", (catalogs == null) ? 0 : catalogs.length), 2, "META", "Schema");
                return catalogs;
            }
            // The source is queried while ROOT is still held, so no other caller can enter this
            // stage until the insert below finishes.
            catalogs = this.liveMetadata.getCatalogs();
            this.context.log(MessageText.format("Retrieved catalog from LiveServer Success: {0} results", (catalogs == null) ? 0 : catalogs.length), 2, "META", "Schema");
            // Reuses the write lock taken in the direct path if there was one; otherwise it asks
            // the cache for the CATALOG write lock now.
            if (lock == null) {
                lock = cache.getWriteLock("CATALOG", null, null, null);
            }
            // The write lock is always taken inside ROOT here. Keeping the ROOT-then-write order
            // avoids mixing lock orders with this method's other paths.
            synchronized (lock) {
                if (isNewEntry) {
                    // Registers the new CATALOG entry under ROOT before the data is stored.
                    cache.registerEntry(null, null, null, "ROOT", "CATALOG");
                }
                cache.putCatalogs(catalogs);
                this.context.log(MessageText.format("Inserted catalog into MetaCache Success: {0} results", (catalogs == null) ? 0 : catalogs.length), 2, "META", "Schema");
            }
            return catalogs;
        }
    }

    /**
     * Same three-stage lookup as getCatalogs, keyed by catalog. A null catalog is passed through
     * to the cache and source as is, and is logged as <NULL>. A new entry is registered as SCHEMA
     * under its CATALOG parent.
     */
    @Override
    public Schema[] getSchemas(final String catalog) throws Exception {
        // With schema caching off, the source answers directly and the cache field is not read.
        if (!this.cacheSettings.schemas) {
            return this.liveMetadata.getSchemas(catalog);
        }
        Schema[] schemas = null;
        final MetaCache cache = this.cache;
        Object lock = null;
        boolean isNewEntry = false;
        if (hasCacheFlag(cache, CacheFlags.DIRECT_LOOKUP)) {
            try {
                schemas = cache.readSchemas(catalog);
            } catch (CacheMissException ex) {
                // On a direct miss, the SCHEMA write lock for this catalog is taken and
                // fetchSchemas re-reads before loading. The lock is kept for reuse in the insert
                // stage.
                lock = cache.getWriteLock("SCHEMA", catalog, null, null);
                synchronized (lock) {
                    schemas = this.fetchSchemas(catalog);
                }
            }
            // A null result falls through to the locked stages rather than being returned.
            if (schemas != null) {
                this.context.log(MessageText.format("Retrieved schema from MetaCache: [{0}] Success: {1} results", (catalog == null) ? "<NULL>" : catalog, (schemas == null) ? 0 : schemas.length), 2, "META", "Schema");
                return schemas;
            }
        }
        synchronized (cache.getReadLock("SCHEMA", catalog, null, null)) {
            try {
                schemas = cache.readSchemas(catalog);
            } catch (CacheMissException ex) {}
        }
        if (schemas != null) {
            this.context.log(MessageText.format("Retrieved schema from MetaCache: [{0}] Success: {1} results", (catalog == null) ? "<NULL>" : catalog, (schemas == null) ? 0 : schemas.length), 2, "META", "Schema");
            return schemas;
        }
        // Re-reads under ROOT so that concurrent misses for any kind query the source one at a
        // time.
        synchronized (cache.getReadLock("ROOT", null, null, null)) {
            try {
                schemas = cache.readSchemas(catalog);
            } catch (CacheMissException ex) {
                // Marks a true miss, so the entry is registered only when the cache had no entry
                // at all.
                isNewEntry = true;
            }
            if (schemas != null) {
                this.context.log(MessageText.format("Retrieved schema from MetaCache: [{0}] Success: {1} results", (catalog == null) ? "<NULL>" : catalog, (schemas == null) ? 0 : schemas.length), 2, "META", "Schema");
                return schemas;
            }
            schemas = this.liveMetadata.getSchemas(catalog);
            this.context.log(MessageText.format("Retrieved schema from LiveServer: [{0}] Success: {1} results", (catalog == null) ? "<NULL>" : catalog, (schemas == null) ? 0 : schemas.length), 2, "META", "Schema");
            if (lock == null) {
                // Falls back to a fresh SCHEMA write lock when the direct path did not run or did
                // not miss.
                lock = cache.getWriteLock("SCHEMA", catalog, null, null);
            }
            synchronized (lock) {
                if (isNewEntry) {
                    // Registers the schema entry for this catalog under its CATALOG parent, before
                    // putSchemas stores the data.
                    cache.registerEntry(catalog, null, null, "CATALOG", "SCHEMA");
                }
                cache.putSchemas(catalog, schemas);
                this.context.log(MessageText.format("Inserted schema into MetaCache: [{0}] Success: {1} results", (catalog == null) ? "<NULL>" : catalog, (schemas == null) ? 0 : schemas.length), 2, "META", "Schema");
            }
            return schemas;
        }
    }

    /**
     * Tables are read and stored under searchTypes, not tableTypes. When the two differ, the
     * result is narrowed to the requested types by filterTablesByType on every return path.
     */
    @Override
    public Table[] getTables(final String catalog, final String schema, final String table, String[] tableTypes) throws Exception {
        // With table caching off, the request goes to the source with the original tableTypes and
        // is not filtered.
        if (!this.cacheSettings.tables) {
            return this.liveMetadata.getTables(catalog, schema, table, tableTypes);
        }
        Table[] tables = null;
        // only a single requested type is looked up directly; otherwise all types are read and filtered afterwards
        final String[] searchTypes = (tableTypes == null || (this.isMetadataIncluded("Tables") && this.isMetadataIncluded("Views"))) ? null : ((tableTypes.length == 1) ? tableTypes : null);
        // searchTypes is either null or the very same array object as tableTypes, never a copy.
        // The reference checks below depend on that.
        final MetaCache cache = this.cache;
        Object lock = null;
        boolean isNewEntry = false;
        if (hasCacheFlag(cache, CacheFlags.DIRECT_LOOKUP)) {
            try {
                // Direct lookup keyed by catalog, schema, table name and searchTypes.
                tables = cache.readTables(catalog, schema, table, searchTypes);
            } catch (CacheMissException ex) {
                // On a direct miss, the write lock for this table key is taken and fetchTables
                // re-reads before loading with searchTypes.
                lock = cache.getWriteLock("TABLE", catalog, schema, table);
                synchronized (lock) {
                    tables = this.fetchTables(catalog, schema, table, searchTypes);
                }
            }
            if (tables != null) {
                // searchTypes[0] is indexed only when searchTypes is non-null, which by
                // construction means it has exactly one element.
                this.context.log(MessageText.format("Retrieved table schema from MetaCache: Table: [{0}] TableType: [{1}] Success: {2} results", (table == null) ? "<NULL>" : table, (searchTypes == null) ? "<NULL>" : searchTypes[0], (tables == null) ? 0 : tables.length), 2, "META", "Schema");
                // Identity test, not a content comparison. For example, tableTypes
                // {"TABLE","VIEW"} gives a null searchTypes, so all cached tables are read and
                // only those typed TABLE or VIEW are kept. A single {"VIEW"} passes straight
                // through unfiltered, unless both Tables and Views are in QueryFullMetadata. In
                // that case searchTypes is null and the filter runs.
                if (searchTypes != tableTypes) {
                    tables = this.filterTablesByType(tables, tableTypes);
                }
                return tables;
            }
        }
        // Second stage: a read under the read lock for this table key. A miss only leaves tables
        // null.
        synchronized (cache.getReadLock("TABLE", catalog, schema, table)) {
            try {
                tables = cache.readTables(catalog, schema, table, searchTypes);
            } catch (CacheMissException ex) {}
        }
        if (tables != null) {
            this.context.log(MessageText.format("Retrieved table schema from MetaCache: Table: [{0}] TableType: [{1}] Success: {2} results", (table == null) ? "<NULL>" : table, (searchTypes == null) ? "<NULL>" : searchTypes[0], (tables == null) ? 0 : tables.length), 2, "META", "Schema");
            if (searchTypes != tableTypes) {
                tables = this.filterTablesByType(tables, tableTypes);
            }
            return tables;
        }
        // Under ROOT the cache is read once more before the source is asked. An earlier caller may
        // have inserted the entry while this one waited.
        synchronized (cache.getReadLock("ROOT", null, null, null)) {
            try {
                tables = cache.readTables(catalog, schema, table, searchTypes);
            } catch (CacheMissException ex) {
                // True miss: the entry will be registered under SCHEMA before the insert.
                isNewEntry = true;
            }
            if (tables != null) {
                this.context.log(MessageText.format("Retrieved table schema from MetaCache: Table: [{0}] TableType: [{1}] Success: {2} results", (table == null) ? "<NULL>" : table, (searchTypes == null) ? "<NULL>" : searchTypes[0], (tables == null) ? 0 : tables.length), 2, "META", "Schema");
                if (searchTypes != tableTypes) {
                    tables = this.filterTablesByType(tables, tableTypes);
                }
                return tables;
            }
            // The source is queried with searchTypes, so what gets cached matches the key that
            // later reads use.
            tables = this.liveMetadata.getTables(catalog, schema, table, searchTypes);
            if (lock == null) {
                lock = cache.getWriteLock("TABLE", catalog, schema, table);
            }
            synchronized (lock) {
                this.context.log(MessageText.format("Retrieved table schema from LiveServer: Table: [{0}] TableType: [{1}] Success: {2} results", (table == null) ? "<NULL>" : table, (searchTypes == null) ? "<NULL>" : searchTypes[0], (tables == null) ? 0 : tables.length), 2, "META", "Schema");
                if (isNewEntry) {
                    cache.registerEntry(catalog, schema, table, "SCHEMA", "TABLE");
                }
                // Stores the unfiltered or single-type result under searchTypes. Narrowing to the
                // caller's types happens only on the returned copy below.
                cache.putTables(catalog, schema, table, searchTypes, tables);
                this.context.log(MessageText.format("Inserted table schema into MetaCache: Table: [{0}] TableType: [{1}] Success: {2} results", (table == null) ? "<NULL>" : table, (searchTypes == null) ? "<NULL>" : searchTypes[0], (tables == null) ? 0 : tables.length), 2, "META", "Schema");
            }
        }
        // Reached only after a fresh source fetch. It applies the same type narrowing as the
        // cache-hit returns above.
        if (searchTypes != tableTypes) {
            tables = this.filterTablesByType(tables, tableTypes);
        }
        return tables;
    }

    /**
     * Same three-stage lookup keyed by catalog, schema and table, with one extra mode. When
     * "Columns" is listed in QueryFullMetadata, the source is asked for every column at once, and
     * the returned value is re-read from the cache for the requested key.
     */
    @Override
    public Argument[] getColumns(final String catalog, final String schema, final String table) throws Exception {
        // With column caching off, the source answers directly and the full-metadata mode does not
        // apply.
        if (!this.cacheSettings.columns) {
            return this.liveMetadata.getColumns(catalog, schema, table);
        }
        Argument[] columns = null;
        final MetaCache cache = this.cache;
        Object lock = null;
        boolean isNewEntry = false;
        if (hasCacheFlag(cache, CacheFlags.DIRECT_LOOKUP)) {
            try {
                columns = cache.readColumns(catalog, schema, table);
            } catch (CacheMissException ex) {
                // On a direct miss, the COLUMNS write lock for this key is taken around
                // fetchColumns. The lock is kept for the insert stage.
                lock = cache.getWriteLock("COLUMNS", catalog, schema, table);
                synchronized (lock) {
                    this.fetchColumns(catalog, schema, table);
                }
            }
            if (columns != null) {
                this.context.log(MessageText.format("Retrieved column schema from MetaCache: [{0}] Success: {1} results", (table == null) ? "<NULL>" : table, (columns == null) ? 0 : columns.length), 2, "META", "Schema");
                return columns;
            }
        }
        final Object readLock = cache.getReadLock("COLUMNS", catalog, schema, table);
        // Evaluated once per call, before any lock is taken. The value decides both the source
        // query and the final re-read.
        boolean loadAllColumns = this.isMetadataIncluded("Columns");
        synchronized (readLock) {
            try {
                columns = cache.readColumns(catalog, schema, table);
            } catch (CacheMissException ex) {}
        }
        if (columns != null) {
            this.context.log(MessageText.format("Retrieved column schema from MetaCache: [{0}] Success: {1} results", (table == null) ? "<NULL>" : table, (columns == null) ? 0 : columns.length), 2, "META", "Schema");
            return columns;
        }
        // Re-read under ROOT so that only one caller at a time reaches the source.
        synchronized (cache.getReadLock("ROOT", null, null, null)) {
            try {
                columns = cache.readColumns(catalog, schema, table);
            } catch (CacheMissException ex) {
                // Only a thrown miss marks a new entry; an entry holding null is overwritten
                // without registration.
                isNewEntry = true;
            }
            if (columns != null) {
                this.context.log(MessageText.format("Retrieved column schema from MetaCache: [{0}] Success: {1} results", (table == null) ? "<NULL>" : table, (columns == null) ? 0 : columns.length), 2, "META", "Schema");
                return columns;
            }
            String catalogName = catalog;
            String schemaName = schema;
            String tableName = table;
            // Full-metadata mode drops every filter. For example, with QueryFullMetadata
            // {"Columns"}, a request for table "Orders" asks the source for the columns of all
            // tables.
            if (loadAllColumns) {
                catalogName = null;
                schemaName = null;
                tableName = null;
            }
            // The live query uses the possibly nulled names, while the log below still reports the
            // requested table.
            columns = this.liveMetadata.getColumns(catalogName, schemaName, tableName);
            this.context.log(MessageText.format("Retrieved column schema from LiveServer: [{0}] Success: {1} results", (table == null) ? "<NULL>" : table, (columns == null) ? 0 : columns.length), 2, "META", "Schema");
            if (lock == null) {
                lock = cache.getWriteLock("COLUMNS", catalog, schema, table);
            }
            synchronized (lock) {
                if (isNewEntry) {
                    // Registration and storage below use the requested catalog, schema and table,
                    // not the nulled names passed to the source.
                    cache.registerEntry(catalog, schema, table, "TABLE", "COLUMNS");
                }
                cache.putColumns(catalog, schema, table, columns);
                this.context.log(MessageText.format("Inserted column schema into MetaCache: [{0}] Success: {1} results", (table == null) ? "<NULL>" : table, (columns == null) ? 0 : columns.length), 2, "META", "Schema");
            }
        }
        // In full-metadata mode the result comes from a fresh cache read for the requested key,
        // taken outside every lock. A CacheMissException here is not caught and reaches the
        // caller.
        if (loadAllColumns) {
            columns = cache.readColumns(catalog, schema, table);
        }
        return columns;
    }

    /**
     * Same three-stage lookup keyed by catalog, schema and table. A new entry is registered as
     * INDEXES under its TABLE parent.
     */
    @Override
    public Index[] getIndexes(final String catalog, final String schema, final String table) throws Exception {
        // With index caching off, the source answers directly and the cache field is not read.
        if (!this.cacheSettings.indexes) {
            return this.liveMetadata.getIndexes(catalog, schema, table);
        }
        Index[] indexes = null;
        final MetaCache cache = this.cache;
        Object lock = null;
        boolean isNewEntry = false;
        if (hasCacheFlag(cache, CacheFlags.DIRECT_LOOKUP)) {
            try {
                indexes = cache.readIndexes(catalog, schema, table);
            } catch (CacheMissException ex) {
                // On a direct miss, the INDEXES write lock for this key is taken and fetchIndexes
                // re-reads before loading.
                lock = cache.getWriteLock("INDEXES", catalog, schema, table);
                synchronized (lock) {
                    indexes = this.fetchIndexes(catalog, schema, table);
                }
            }
            // A null result falls through to the locked stages.
            if (indexes != null) {
                this.context.log(MessageText.format("Retrieved indexes schema from MetaCache: [{0}] Success: {1} results", (table == null) ? "<NULL>" : table, (indexes == null) ? 0 : indexes.length), 2, "META", "Schema");
                return indexes;
            }
        }
        synchronized (cache.getReadLock("INDEXES", catalog, schema, table)) {
            try {
                indexes = cache.readIndexes(catalog, schema, table);
            } catch (CacheMissException ex) {}
        }
        if (indexes != null) {
            this.context.log(MessageText.format("Retrieved indexes schema from MetaCache: [{0}] Success: {1} results", (table == null) ? "<NULL>" : table, (indexes == null) ? 0 : indexes.length), 2, "META", "Schema");
            return indexes;
        }
        // The ROOT re-read prevents a second source query when another caller has just inserted
        // the same entry.
        synchronized (cache.getReadLock("ROOT", null, null, null)) {
            try {
                indexes = cache.readIndexes(catalog, schema, table);
            } catch (CacheMissException ex) {
                isNewEntry = true;
            }
            if (indexes != null) {
                this.context.log(MessageText.format("Retrieved indexes schema from MetaCache: [{0}] Success: {1} results", (table == null) ? "<NULL>" : table, (indexes == null) ? 0 : indexes.length), 2, "META", "Schema");
                return indexes;
            }
            indexes = this.liveMetadata.getIndexes(catalog, schema, table);
            this.context.log(MessageText.format("Retrieved indexes schema from LiveServer: [{0}] Success: {1} results", (table == null) ? "<NULL>" : table, (indexes == null) ? 0 : indexes.length), 2, "META", "Schema");
            if (lock == null) {
                lock = cache.getWriteLock("INDEXES", catalog, schema, table);
            }
            synchronized (lock) {
                if (isNewEntry) {
                    // Registers the new INDEXES entry under its TABLE parent before the data is
                    // stored.
                    cache.registerEntry(catalog, schema, table, "TABLE", "INDEXES");
                }
                cache.putIndexes(catalog, schema, table, indexes);
                this.context.log(MessageText.format("Inserted indexes schema into MetaCache: [{0}] Success: {1} results", (table == null) ? "<NULL>" : table, (indexes == null) ? 0 : indexes.length), 2, "META", "Schema");
            }
            return indexes;
        }
    }

    /**
     * Same three-stage lookup keyed by catalog, schema and table. A new entry is registered as
     * PROCEDURE under its SCHEMA parent.
     */
    @Override
    public Procedure[] getProcedures(final String catalog, final String schema, final String table) throws Exception {
        // With procedure caching off, the source answers directly.
        if (!this.cacheSettings.procedures) {
            return this.liveMetadata.getProcedures(catalog, schema, table);
        }
        Procedure[] procedures = null;
        final MetaCache cache = this.cache;
        Object lock = null;
        boolean isNewEntry = false;
        if (hasCacheFlag(cache, CacheFlags.DIRECT_LOOKUP)) {
            try {
                procedures = cache.readProcedures(catalog, schema, table);
            } catch (CacheMissException ex) {
                // On a direct miss, the PROCEDURE write lock for this key is taken and
                // fetchProcedures re-reads before loading.
                lock = cache.getWriteLock("PROCEDURE", catalog, schema, table);
                synchronized (lock) {
                    procedures = this.fetchProcedures(catalog, schema, table);
                }
            }
            if (procedures != null) {
                this.context.log(MessageText.format("Retrieved procedure schema from MetaCache: [{0}] Success: {1} results", (table == null) ? "<NULL>" : table, (procedures == null) ? 0 : procedures.length), 2, "META", "Schema");
                return procedures;
            }
        }
        synchronized (cache.getReadLock("PROCEDURE", catalog, schema, table)) {
            try {
                procedures = cache.readProcedures(catalog, schema, table);
            } catch (CacheMissException ex) {}
        }
        if (procedures != null) {
            this.context.log(MessageText.format("Retrieved procedure schema from MetaCache: [{0}] Success: {1} results", (table == null) ? "<NULL>" : table, (procedures == null) ? 0 : procedures.length), 2, "META", "Schema");
            return procedures;
        }
        // Under ROOT, a last cache read decides between returning a cached value and querying the
        // source.
        synchronized (cache.getReadLock("ROOT", null, null, null)) {
            try {
                procedures = cache.readProcedures(catalog, schema, table);
            } catch (CacheMissException ex) {
                isNewEntry = true;
            }
            if (procedures != null) {
                this.context.log(MessageText.format("Retrieved procedure schema from MetaCache: [{0}] Success: {1} results", (table == null) ? "<NULL>" : table, (procedures == null) ? 0 : procedures.length), 2, "META", "Schema");
                return procedures;
            }
            procedures = this.liveMetadata.getProcedures(catalog, schema, table);
            this.context.log(MessageText.format("Retrieved procedure schema from LiveServer: [{0}] Success: {1} results", (table == null) ? "<NULL>" : table, (procedures == null) ? 0 : procedures.length), 2, "META", "Schema");
            if (lock == null) {
                lock = cache.getWriteLock("PROCEDURE", catalog, schema, table);
            }
            synchronized (lock) {
                if (isNewEntry) {
                    // Registers the new PROCEDURE entry under its SCHEMA parent, before
                    // putProcedures.
                    cache.registerEntry(catalog, schema, table, "SCHEMA", "PROCEDURE");
                }
                cache.putProcedures(catalog, schema, table, procedures);
                this.context.log(MessageText.format("Inserted procedure schema into MetaCache: [{0}] Success: {1} results", (table == null) ? "<NULL>" : table, (procedures == null) ? 0 : procedures.length), 2, "META", "Schema");
            }
            return procedures;
        }
    }

    /**
     * Same three-stage lookup keyed by catalog, schema and table. A new entry is registered as
     * PARAMETERS under its PROCEDURE parent.
     */
    @Override
    public ProcedureParameter[] getProcedureParameters(final String catalog, final String schema, final String table) throws Exception {
        // With parameter caching off, the source answers directly.
        if (!this.cacheSettings.procedureParameters) {
            return this.liveMetadata.getProcedureParameters(catalog, schema, table);
        }
        Object lock = null;
        ProcedureParameter[] parameters = null;
        final MetaCache cache = this.cache;
        boolean isNewEntry = false;
        if (hasCacheFlag(cache, CacheFlags.DIRECT_LOOKUP)) {
            try {
                parameters = cache.readProcedureParameters(catalog, schema, table);
            } catch (CacheMissException ex) {
                // On a direct miss, the PARAMETERS write lock for this key is taken and
                // fetchProcedureParameters re-reads before loading.
                lock = cache.getWriteLock("PARAMETERS", catalog, schema, table);
                synchronized (lock) {
                    parameters = this.fetchProcedureParameters(catalog, schema, table);
                }
            }
            if (parameters != null) {
                this.context.log(MessageText.format("Retrieved procedure parameters schema from MetaCache: [{0}] Success: {1} results", (table == null) ? "<NULL>" : table, (parameters == null) ? 0 : parameters.length), 2, "META", "Schema");
                return parameters;
            }
        }
        synchronized (cache.getReadLock("PARAMETERS", catalog, schema, table)) {
            try {
                parameters = cache.readProcedureParameters(catalog, schema, table);
            } catch (CacheMissException ex) {}
        }
        if (parameters != null) {
            this.context.log(MessageText.format("Retrieved procedure parameters schema from MetaCache: [{0}] Success: {1} results", (table == null) ? "<NULL>" : table, (parameters == null) ? 0 : parameters.length), 2, "META", "Schema");
            return parameters;
        }
        // The final stage re-reads under ROOT, then queries the source and inserts under the
        // PARAMETERS write lock.
        synchronized (cache.getReadLock("ROOT", null, null, null)) {
            try {
                parameters = cache.readProcedureParameters(catalog, schema, table);
            } catch (CacheMissException ex) {
                isNewEntry = true;
            }
            if (parameters != null) {
                this.context.log(MessageText.format("Retrieved procedure parameters schema from MetaCache: [{0}] Success: {1} results", (table == null) ? "<NULL>" : table, (parameters == null) ? 0 : parameters.length), 2, "META", "Schema");
                return parameters;
            }
            parameters = this.liveMetadata.getProcedureParameters(catalog, schema, table);
            this.context.log(MessageText.format("Retrieved procedure parameters schema from LiveServer: [{0}] Success: {1} results", (table == null) ? "<NULL>" : table, (parameters == null) ? 0 : parameters.length), 2, "META", "Schema");
            if (lock == null) {
                lock = cache.getWriteLock("PARAMETERS", catalog, schema, table);
            }
            synchronized (lock) {
                if (isNewEntry) {
                    // Registers the new PARAMETERS entry under its PROCEDURE parent before the
                    // data is stored.
                    cache.registerEntry(catalog, schema, table, "PROCEDURE", "PARAMETERS");
                }
                cache.putProcedureParameters(catalog, schema, table, parameters);
                this.context.log(MessageText.format("Inserted procedure parameters schema into MetaCache: [{0}] Success: {1} results", (table == null) ? "<NULL>" : table, (parameters == null) ? 0 : parameters.length), 1, "META", "Schema");
            }
            return parameters;
        }
    }

    /**
     * Must run before any cached getter. It checks that a source exists, reads the table-type
     * component, then creates the cache through MetaCacheFactory and opens it, in that order.
     */
    @Override
    public void initialize() throws Exception {
        // Fails early with a CoreException when no source context was given, before anything else
        // is created.
        if (this.liveMetadata == null) {
            throw new CoreException("MetadataCacheContext", "There is no source DataContext!");
        }
        try {
            this.tableTypes = (TableTypeConfig)this.context.getComponent(TableTypeConfig.class);
            this.cache = new MetaCacheFactory().create(this.context);
            // The cache must be opened before use; any failure during creation or opening lands in
            // the catch below.
            this.cache.open();
        } catch (Exception ex) {
            // Logs the error at level 1 only when the connection has a logger. It then rethrows a
            // plain Exception with the same message and the original as its cause, so failure is
            // reported whether or not logging exists.
            final DataLogger dataLogger = this.context.getLogger();
            if (dataLogger != null) {
                dataLogger.log(1, "MetadataCacheContex", PlatformUtil.getErrorMessage(ex));
            }
            throw new Exception(PlatformUtil.getErrorMessage(ex), ex);
        }
    }

    /**
     * Closes the cache only if initialize got far enough to create it. Calling this before
     * initialize, or after a failed create, does nothing.
     */
    @Override
    public void close() throws Exception {
        if (this.cache != null) {
            this.cache.close();
        }
    }

    /**
     * Builds the per-kind switches from connection settings and properties. Catalogs share the
     * Schemas switch and views share the Tables switch. For example, a cachemetadataschemas
     * property of false turns off caching for both catalogs and schemas.
     */
    public static CacheSettings createSettings(final ConnectionContext context) {
        final CacheSettings settings = new CacheSettings();
        settings.schemas = (settings.catalogs = isCacheEnabled(MetadataType.Schemas, context));
        settings.tables = (settings.views = isCacheEnabled(MetadataType.Tables, context));
        settings.columns = isCacheEnabled(MetadataType.Columns, context);
        settings.procedures = isCacheEnabled(MetadataType.Procedures, context);
        settings.procedureParameters = isCacheEnabled(MetadataType.SpParameters, context);
        settings.indexes = isCacheEnabled(MetadataType.Indexes, context);
        return settings;
    }

    /**
     * Package-level access to the cache instance, which is null until initialize has run.
     */
    MetaCache getCache() {
        return this.cache;
    }

    /**
     * Returns true only when the QueryFullMetadata setting is a non-empty array that contains the
     * given name. For example, {"Tables","Columns"} gives true for "Columns" and false for
     * "Views".
     */
    protected boolean isMetadataIncluded(final String metadataType) {
        final String[] includeMetadata = (String[])this.context.getValue(ConnectionSetting.QueryFullMetadata);
        return includeMetadata != null && includeMetadata.length > 0 && PlatformUtil.indexOf(includeMetadata, metadataType) >= 0;
    }

    /**
     * Returns "T" or "V". With a table-type config, the name is looked up in its list, so any
     * listed name gives "T". Without one, only "TABLE" in any letter case gives "T", and
     * everything else gives "V".
     */
    protected String getTableType(final String tableName) {
        if (this.tableTypes != null) {
            return (PlatformUtil.indexOf(this.tableTypes.getTableTypes(), tableName) > -1) ? "T" : "V";
        }
        return PlatformUtil.equalsIgnoreCase("TABLE", tableName) ? "T" : "V";
    }

    /**
     * For schemas, tables and indexes, a non-empty singular property (such as cachemetadatatable)
     * wins over the plural one. The connection setting, which defaults to true, is used when both
     * are empty or parsing throws. For example, cachemetadatatable empty and cachemetadatatables
     * "false" gives false.
     */
    private static boolean isCacheEnabled(final MetadataType cacheType, final ConnectionContext config) {
        switch (cacheType) {
            case Catalogs:
            case Schemas: {
                final String setting = config.getProperty("cachemetadataschema");
                final String setting2 = config.getProperty("cachemetadataschemas");
                final boolean enabled = config.getBoolean(ConnectionSetting.CacheMetadataSchemas, true);
                try {
                    // The singular property value is parsed with the connection setting as its
                    // fallback.
                    if (!PlatformUtil.isNullOrEmpty(setting)) {
                        return PlatformUtil.toBoolean(setting, enabled);
                    }
                    if (PlatformUtil.isNullOrEmpty(setting2)) {
                        return enabled;
                    }
                    return PlatformUtil.toBoolean(setting2, enabled);
                }
                catch (Exception ex) {
                    return enabled;
                }
            }
            case Tables: {
                final String setting = config.getProperty("cachemetadatatable");
                final String setting2 = config.getProperty("cachemetadatatables");
                final boolean enabled = config.getBoolean(ConnectionSetting.CacheMetadataTables, true);
                try {
                    if (!PlatformUtil.isNullOrEmpty(setting)) {
                        return PlatformUtil.toBoolean(setting, enabled);
                    }
                    if (PlatformUtil.isNullOrEmpty(setting2)) {
                        return enabled;
                    }
                    return PlatformUtil.toBoolean(setting2, enabled);
                }
                catch (Exception ex) {
                    return enabled;
                }
            }
            case Columns: {
                // Columns, procedures and parameters use a simpler rule: the connection setting,
                // defaulting to true, serves as the default for the single named property.
                final boolean enabled = config.getBoolean(ConnectionSetting.CacheMetadataTableColumns, true);
                return config.getBooleanProperty("cachemetadatatablecolumns", enabled);
            }
            case Procedures: {
                final boolean enabled = config.getBoolean(ConnectionSetting.CacheMetadataProcedures, true);
                return config.getBooleanProperty("cachemetadataprocedures", enabled);
            }
            case SpParameters: {
                final boolean enabled = config.getBoolean(ConnectionSetting.CacheMetadataProcedureParameters, true);
                return config.getBooleanProperty("cachemetadataprocedureparameters", enabled);
            }
            case Indexes: {
                final String setting = config.getProperty("cachemetadataindex");
                final String setting2 = config.getProperty("cachemetadataindexes");
                final boolean enabled = config.getBoolean(ConnectionSetting.CacheMetadataIndex, true);
                try {
                    if (!PlatformUtil.isNullOrEmpty(setting)) {
                        return PlatformUtil.toBoolean(setting, enabled);
                    }
                    if (PlatformUtil.isNullOrEmpty(setting2)) {
                        return enabled;
                    }
                    return PlatformUtil.toBoolean(setting2, enabled);
                }
                catch (Exception ex) {
                    return enabled;
                }
            }
        }
        // Any MetadataType not handled above is treated as not cacheable.
        return false;
    }

    /**
     * Bitmask test against the cache's flags. For example, flags 0b0110 with a flag of 0b0010
     * gives true, and with 0b1000 gives false.
     */
    private static boolean hasCacheFlag(final MetaCache cache, final long flag) {
        return (cache.getFlags() & flag) != 0x0L;
    }

    /**
     * Called in the shown code only while holding the CATALOG write lock. It re-reads so that an
     * entry inserted while this caller waited is returned instead of queried again. On a miss, it
     * loads from the source, registers under ROOT and stores.
     */
    private Catalog[] fetchCatalogs() throws Exception {
        final MetaCache cache = this.cache;
        try {
            final Catalog[] catalogs = cache.readCatalogs();
            if (catalogs == null) {
                return null;
            }
            return catalogs;
        } catch (CacheMissException ex) {
            final Catalog[] catalogs = this.liveMetadata.getCatalogs();
            cache.registerEntry(null, null, null, "ROOT", "CATALOG");
            cache.putCatalogs(catalogs);
            return catalogs;
        }
    }

    /**
     * Re-check then load for one catalog, used under the SCHEMA write lock. A miss loads from the
     * source, registers under CATALOG and stores.
     */
    private Schema[] fetchSchemas(final String catalog) throws Exception {
        final MetaCache cache = this.cache;
        try {
            final Schema[] schemas = cache.readSchemas(catalog);
            if (schemas == null) {
                return null;
            }
            return schemas;
        } catch (CacheMissException ex) {
            final Schema[] schemas = this.liveMetadata.getSchemas(catalog);
            cache.registerEntry(catalog, null, null, "CATALOG", "SCHEMA");
            cache.putSchemas(catalog, schemas);
            return schemas;
        }
    }

    /**
     * Re-check then load for one table's columns. Unlike getColumns, in full-metadata mode it
     * registers and stores the full set under the nulled catalog, schema and table names.
     */
    private Argument[] fetchColumns(final String catalog, final String schema, final String table) throws Exception {
        final MetaCache cache = this.cache;
        try {
            final Argument[] columns = cache.readColumns(catalog, schema, table);
            if (columns == null) {
                return null;
            }
            return columns;
        } catch (CacheMissException ex) {
            String catalogName = catalog;
            String schemaName = schema;
            String tableName = table;
            // Same QueryFullMetadata test as getColumns, so both paths agree on when every column
            // is fetched.
            if (this.isMetadataIncluded("Columns")) {
                catalogName = null;
                schemaName = null;
                tableName = null;
            }
            final Argument[] columns = this.liveMetadata.getColumns(catalogName, schemaName, tableName);
            cache.registerEntry(catalogName, schemaName, tableName, "TABLE", "COLUMNS");
            cache.putColumns(catalogName, schemaName, tableName, columns);
            return columns;
        }
    }

    /**
     * Re-check then load for one table's indexes, used under the INDEXES write lock. A miss
     * registers under TABLE and stores.
     */
    private Index[] fetchIndexes(final String catalog, final String schema, final String table) throws Exception {
        final MetaCache cache = this.cache;
        try {
            final Index[] indexes = cache.readIndexes(catalog, schema, table);
            if (indexes == null) {
                return null;
            }
            return indexes;
        } catch (CacheMissException ex) {
            final Index[] indexes = this.liveMetadata.getIndexes(catalog, schema, table);
            cache.registerEntry(catalog, schema, table, "TABLE", "INDEXES");
            cache.putIndexes(catalog, schema, table, indexes);
            return indexes;
        }
    }

    /**
     * Re-check then load, keyed by the given type array; getTables passes its searchTypes here. A
     * miss registers under SCHEMA and stores with that array as part of the key.
     */
    private Table[] fetchTables(final String catalog, final String schema, final String table, final String[] tableTypes) throws Exception {
        final MetaCache cache = this.cache;
        try {
            final Table[] tables = cache.readTables(catalog, schema, table, tableTypes);
            if (tables == null) {
                return null;
            }
            return tables;
        } catch (CacheMissException ex) {
            final Table[] tables = this.liveMetadata.getTables(catalog, schema, table, tableTypes);
            cache.registerEntry(catalog, schema, table, "SCHEMA", "TABLE");
            cache.putTables(catalog, schema, table, tableTypes, tables);
            return tables;
        }
    }

    /**
     * Re-check then load for procedures, used under the PROCEDURE write lock. A miss registers
     * under SCHEMA and stores.
     */
    private Procedure[] fetchProcedures(final String catalog, final String schema, final String table) throws Exception {
        final MetaCache cache = this.cache;
        try {
            final Procedure[] procedures = cache.readProcedures(catalog, schema, table);
            if (procedures == null) {
                return null;
            }
            return procedures;
        } catch (CacheMissException ex) {
            final Procedure[] procedures = this.liveMetadata.getProcedures(catalog, schema, table);
            cache.registerEntry(catalog, schema, table, "SCHEMA", "PROCEDURE");
            cache.putProcedures(catalog, schema, table, procedures);
            return procedures;
        }
    }

    /**
     * Re-check then load for procedure parameters, used under the PARAMETERS write lock. A miss
     * registers under PROCEDURE and stores.
     */
    private ProcedureParameter[] fetchProcedureParameters(final String catalog, final String schema, final String table) throws Exception {
        final MetaCache cache = this.cache;
        try {
            final ProcedureParameter[] params = cache.readProcedureParameters(catalog, schema, table);
            if (params == null) {
                return null;
            }
            return params;
        } catch (CacheMissException ex) {
            final ProcedureParameter[] params = this.liveMetadata.getProcedureParameters(catalog, schema, table);
            cache.registerEntry(catalog, schema, table, "PROCEDURE", "PARAMETERS");
            cache.putProcedureParameters(catalog, schema, table, params);
            return params;
        }
    }

    /**
     * Keeps, in their original order, the tables whose type appears in tableTypes. For example,
     * types {"VIEW"} over tables typed TABLE, VIEW, TABLE leaves just the middle one.
     */
    private Table[] filterTablesByType(final Table[] tables, final String[] tableTypes) {
        final TableList list = new TableList();
        for (int i = 0; i < tables.length; ++i) {
            final Table table = tables[i];
            if (PlatformUtil.contains(tableTypes, table.getTableType())) {
                list.add(table);
            }
        }
        return list.toArray();
    }
}
