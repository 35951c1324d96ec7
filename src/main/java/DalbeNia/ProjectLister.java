package DalbeNia;

/**
 * Lists the projects the OAuthAccessToken can see with a single request. The pageToken property
 * selects later pages.
 */
public class ProjectLister extends TableLister {

  @Override
  public void execute(ConnectionProperties queryContext) throws CoreException {
    this.queryContext = queryContext;
    requireOAuthToken();
    listPage("https://www.googleapis.com/bigquery/v2/projects", "/json/projects", null);
  }
}
