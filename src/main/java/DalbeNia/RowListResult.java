package DalbeNia;

import java.nio.charset.StandardCharsets;
import java.util.List;

/**
 * A result held as rows. fetch sends onColumn for each column, then for each row onRow and one
 * onRowData per column, the row's value under the column's name as UTF-8 bytes (a null value as
 * null data of length -1). Rows and columns count from 0.
 */
public class RowListResult implements QueryResult {
	protected ColumnDefinition[] columns;
	protected List<ItemInfo> rows;
	protected CommandLayer commandLayer;

	public RowListResult(ColumnDefinition[] columns, List<ItemInfo> rows, CommandLayer commandLayer) {
		this.columns = columns;
		this.rows = rows;
		this.commandLayer = commandLayer;
	}

	@Override
	public void fetch(QueryResultListener handler) {
		for (int i = 0; i < columns.length; i++) {
			handler.onColumn(columns[i].name, i, columns[i].type);
		}
		for (int r = 0; r < rows.size(); r++) {
			handler.onRow(r);
			for (int i = 0; i < columns.length; i++) {
				String value = rows.get(r).get(columns[i].name);
				byte[] data = value == null ? null : value.getBytes(StandardCharsets.UTF_8);
				handler.onRowData(i, data == null ? -1 : data.length, r, data);
			}
		}
	}
}
