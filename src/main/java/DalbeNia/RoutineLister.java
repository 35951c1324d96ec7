package DalbeNia;

/**
 * Lists the routines of DatasetId in DataProjectId that match Filter (such as
 * "routineType:PROCEDURE") with a single request. The pageToken property selects later pages.
 */
public class RoutineLister extends TableLister {

  @Override
  public void execute(ConnectionProperties queryContext) throws CoreException {
    this.queryContext = queryContext;
    requireOAuthToken();
    requireDataProjectId();
    requireDatasetId();
    listPage(datasetUrl("routines"), "/json/routines", queryContext.getProperty("Filter"));
  }
}
