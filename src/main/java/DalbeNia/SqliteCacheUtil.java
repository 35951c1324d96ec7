package DalbeNia;

import java.io.File;
import java.sql.SQLException;
import java.util.Vector;

public class SqliteCacheUtil {
	//master table that has metadata info, not a table with data
    private static final String MASTER_TABLE_NAME = "sqlite_master"; //standard sqlite table      
    /**
     * Appended to the path when openDatabase is given a directory.
     */
    private static final String DB_FILE_NAME = "cache.db";

    //there is no public constructor
    private SqliteCacheUtil()
    {		
    }
    
    /**
     * Opens the cache database; for a directory the default file name is appended
     * @param dbFileName
     * @throws ClassNotFoundException
     * @throws SQLException
     */
    public static SqliteConnection openDatabase(String dbFileName)
    throws ClassNotFoundException, SQLException
    {
        // A null name skips the directory check and is passed unchanged to SqliteConnection.
        if (dbFileName != null) {
            File f = new File(dbFileName); //could be a directory
            // For example, a directory '/tmp/cache' becomes '/tmp/cache/cache.db'; a path that
            // already ends in the separator does not get a second one.
            if (f.isDirectory()) {
            	if (!dbFileName.endsWith(File.separator))
            		dbFileName += File.separator;
            	dbFileName += DB_FILE_NAME;
            }
        }    	
    	return (new SqliteConnection(dbFileName));
    }
    
    /**
     * Looks the name up in sqlite_master and returns true if the query yields at least one row.
     * For example, O'Hara becomes [name]='O''Hara', and a null name is searched as the text
     * "null".
     */
    public static boolean tableExists(SqliteConnection conn, String tableName) 
    throws SQLException 
    {
    	// single quotes inside the quoted name are doubled
    	String select = buildSelectQuery(MASTER_TABLE_NAME, "[name]='" + String.valueOf(tableName).replace("'", "''") + "'");
        conn.prepare(select);
        conn.executeQuery();
        return conn.next(); //either exists or not
    }


    public static String buildSelectQuery(String tableName, String whereClause) 
    {
        // A null or empty where clause leaves just "SELECT * FROM t;".
        String ret = "SELECT * FROM " + tableName;
        if (whereClause != null && !whereClause.equals(""))
        {
            ret = ret + " WHERE " + whereClause;
        }
        ret += ";";
        return ret;
    }
    
    public static void dropTable(SqliteConnection conn, String tableName) 
    throws SQLException
    {    	
        String drop = "DROP TABLE IF EXISTS [" + tableName + "] ;"; //supress not present exception
        conn.prepare(drop); //do nothing if not present        
        conn.execute();
    }
    
    public static void executeStatement(SqliteConnection conn, String sql) 
    throws SQLException
    {    	
    	// Closes any open statement first so each call prepares a fresh one; dropTable and
    	// executeBatch prepare without this check.
    	if (conn.hasStatement())
    		conn.closeStatement();
    	
        conn.prepare(sql);
        conn.execute();
    }
    
    public static void executeBatch(SqliteConnection conn, String sql, Vector rows) 
    throws SQLException
    {
        // Each row object is added as one batch entry and a single execute runs them all; an empty
        // vector still reaches execute.
        conn.prepare(sql);

        for (int i = 0; i < rows.size(); i++) {
        	Object rowVals = rows.get(i);
        	conn.addBatch(rowVals);
        }				
        
        conn.execute();  	
    }
    
    /**
     * Accepts null and swallows any exception thrown by close.
     */
    public static void closeQuietly(SqliteConnection conn) 
    {
    	try {
    		if (conn != null)
    			conn.close();
    	} catch (Exception sqx) {
    		//ignore
    	}
    }
    
    
    public static void configurePragmas(SqliteConnection conn)
    throws SQLException
    {
    	if (conn == null) //just in case
    		return;
    	
        // Turning off journaling and synchronous writes gives up crash durability of this cache in
        // exchange for write speed.
        executeStatement(conn, "PRAGMA journal_mode = OFF;");
        executeStatement(conn, "PRAGMA synchronous = OFF;");
        executeStatement(conn, "PRAGMA auto_vacuum = 1;"); //	enable auto vacuum        
        executeStatement(conn, "PRAGMA count_changes = 0;"); //no need to count rows affected     
    }
    

    public static void createTable(SqliteConnection conn, Vector cols, String tableName) 
    throws SQLException
    {    
    	// Does nothing when there are no columns. Otherwise every column is typed TEXT, so columns
    	// a and b give CREATE TABLE [t] ([a] TEXT,[b] TEXT);
    	if (cols == null || cols.size() <= 0)
    		return;    	    	

        StringBuffer buffer = new StringBuffer();
        buffer.append("CREATE TABLE [" + tableName + "] (");
        for (int i = 0; i < cols.size(); i++)
        {
        	String col = (String)cols.get(i);
            if (i > 0)
                buffer.append(",");
            buffer.append("[" + col + "] TEXT");
        }
        
        buffer.append(");");
        executeStatement(conn, buffer.toString());
    }

    public static String buildInsertQuery(String tableName, Vector columns)
    {    
    	// Returns null for no columns; otherwise emits one ? per column, so columns a and b give
    	// INSERT INTO [t] ([a],[b]) VALUES (?,?);
    	if (columns == null || columns.size() <= 0)
    		return null;

        StringBuffer buffer = new StringBuffer();
        buffer.append("INSERT INTO [" + tableName + "] (");
        for (int i = 0; i < columns.size(); i++)
        {       	
        	String col = (String)columns.get(i);
            if (i > 0)
            	buffer.append(",");
            buffer.append("[" + col + "]");
        }
        
        buffer.append(") VALUES (");
        for (int k = 1; k <= columns.size(); k++)
        {
            if (k > 1)
                buffer.append(",");
            buffer.append("?");
        }
        
        buffer.append(");");

        return buffer.toString();
    }
    
}
