package DalbeNia;

/**
 * Asks BigQuery to cancel the job JobId of BillingProjectId (in Region, when set): one row, the
 * job as the cancel request left it, flattened, with JobId and Region.
 */
public class BigQueryCancelJob extends BigQueryGetJob {

  @Override
  public void execute(ConnectionProperties queryContext) throws CoreException {
    this.queryContext = queryContext;
    requireOAuthToken();
    requireBillingProjectId();
    send("POST", "/cancel", "/json/job");
  }
}
