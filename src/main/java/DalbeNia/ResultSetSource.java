/*
 * Contract for a source that takes a query request and columns, loads a JDBC ResultSet, reports a
 * page token and can be closed.
 */
package DalbeNia;

import java.sql.ResultSet;

public interface ResultSetSource
{
    void setRequest(QueryRequest request) throws Exception;
    void setColumns(ColumnDescriptor[] columnDescs);
    ColumnDescriptor[] getColumns();
    String getPageToken() throws Exception;
    void loadResultSet(ResultSet resultSet) throws Exception;
    void close();
}
