package DalbeNia;

/**
 * Builds the URL of Google's sign-in page where the user grants OAuthClientId access to Scope
 * (BigQuery's when empty); Google then sends the user to CallbackURL with the authorization code
 * that OAuthAccessTokenLoader takes as OAuthVerifier. State is handed back unchanged. One row: URL.
 */
public class UserAuthorizationUrlLoader extends BigQueryResultHandler implements MetadataLoader {
  public static final String AUTHORIZATION_URL = "https://accounts.google.com/o/oauth2/auth";
  public static final String DEFAULT_SCOPE = "https://www.googleapis.com/auth/bigquery";

  @Override
  public void execute(ConnectionProperties queryContext) throws CoreException {
    this.queryContext = queryContext;
    String clientId = queryContext.getProperty("OAuthClientId");
    if (StringUtil.isEmpty(clientId)) {
      throw new CoreException("GoogleBigQuery", "OAuthClientId required to build the authorization URL");
    }
    StringBuilder url = new StringBuilder(AUTHORIZATION_URL)
        .append("?client_id=").append(StringUtil.urlEncode(clientId))
        .append("&redirect_uri=").append(StringUtil.urlEncode(StringUtil.valueOrDefault(queryContext.getProperty("CallbackURL"), "")))
        .append("&scope=").append(StringUtil.urlEncode(StringUtil.valueOrDefault(queryContext.getProperty("Scope"), DEFAULT_SCOPE)))
        .append("&response_type=code&access_type=offline");
    if (!StringUtil.isEmpty(queryContext.getProperty("State"))) {
      url.append("&state=").append(StringUtil.urlEncode(queryContext.getProperty("State")));
    }
    queryContext.setValue("URL", url.toString());
    queryContext.commitItem();
  }

  @Override
  public String getOperationName() {
    return "";
  }
}
