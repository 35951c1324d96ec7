package DalbeNia;

import java.util.ArrayList;
import java.util.List;

/**
 * The schemas information_schema reports: one per dataset of the request's data project, whose
 * store lists its tables and views.
 */
public class InformationSchemata {
	public List<SchemaInfo> schemas = new ArrayList<SchemaInfo>();

	public InformationSchemata(ConnectionProperties context) throws CoreException {
		ItemInfo params = BigQueryCommand.prepareRequest(context, true);
		BigQueryCommand.applyDefaultProjects(params, null, null);
		String projectId = params.getValue("DataProjectId");
		for (NamedItem dataset : BigQueryCommand.listDatasets(context, params, projectId)) {
			schemas.add(new SchemaInfo(dataset.name, new SchemaStore(context, projectId, dataset.name)));
		}
	}

	/**
	 * The schema of that name (case ignored), or null when there is none.
	 */
	public SchemaInfo getSchema(String name) {
		for (SchemaInfo schema : schemas) {
			if (PlatformUtil.equalsIgnoreCase(schema.name, name)) {
				return schema;
			}
		}
		return null;
	}
}
