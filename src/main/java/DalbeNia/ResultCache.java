package DalbeNia;

import java.util.ArrayList;
import java.util.Hashtable;

/**
 * A JsonSchemaParser whose rows are read back after they are committed. With no context the rows
 * are only kept.
 */
public class ResultCache extends JsonSchemaParser {
	public ResultCache(ConnectionProperties context) {
		super(context);
	}

	public void load(String json, Hashtable aliases, String rowPath, boolean allLeaves) throws CoreException {
		parse(json, aliases, rowPath, allLeaves);
	}

	public ArrayList<ItemInfo> getRows() {
		return rows;
	}
}
