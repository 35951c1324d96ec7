/*
 * Builds a form-encoded token request from the context properties, POSTs it, maps the JSON reply
 * to rows through path aliases and commits each row to the context. When both are set, the
 * verifier is used and the refresh token is not sent; with neither set, it throws before any
 * request is made.
 */
package DalbeNia;

import java.util.Hashtable;

/**
 * Gets an access token from Google's OAuth token endpoint for OAuthClientId and
 * OAuthClientSecret: for the authorization code OAuthVerifier (sent with CallbackURL, the
 * redirect URI it was issued for), else for OAuthRefreshToken. One row: OAuthAccessToken,
 * OAuthRefreshToken (the one given when Google sends none) and ExpiresIn.
 */
public class OAuthAccessTokenLoader extends BigQueryResultHandler implements MetadataLoader {
  public static final String TOKEN_URL = "https://oauth2.googleapis.com/token";

  @Override
  public void execute(ConnectionProperties queryContext) throws CoreException {
    this.queryContext = queryContext;
    String verifier = queryContext.getProperty("OAuthVerifier");
    String refreshToken = queryContext.getProperty("OAuthRefreshToken");

    StringBuilder body = new StringBuilder();
    // An empty or missing CallbackURL is still sent, as an empty redirect_uri.
    if (!StringUtil.isEmpty(verifier)) {
      body.append("grant_type=authorization_code&code=").append(StringUtil.urlEncode(verifier))
          .append("&redirect_uri=").append(StringUtil.urlEncode(StringUtil.valueOrDefault(queryContext.getProperty("CallbackURL"), "")));
    } else if (!StringUtil.isEmpty(refreshToken)) {
      body.append("grant_type=refresh_token&refresh_token=").append(StringUtil.urlEncode(refreshToken));
    } else {
      throw new CoreException("GoogleBigQuery", "OAuthVerifier or OAuthRefreshToken required to get an OAuthAccessToken");
    }
    // Client id and secret go with either grant; missing ones are sent empty.
    body.append("&client_id=").append(StringUtil.urlEncode(StringUtil.valueOrDefault(queryContext.getProperty("OAuthClientId"), "")))
        .append("&client_secret=").append(StringUtil.urlEncode(StringUtil.valueOrDefault(queryContext.getProperty("OAuthClientSecret"), "")));

    HttpRequest request = new HttpRequest(queryContext.getItemInfo());
    request.setUrl(TOKEN_URL);
    request.setContentType("application/x-www-form-urlencoded");
    HttpConnection connection = new HttpConnection(request);
    connection.setBody(body.toString());
    String result;
    // The connection is closed even when send throws.
    try {
      result = new HttpExecutor().send(connection, "POST");
    } finally {
      connection.close();
    }

    Hashtable aliases = new Hashtable();
    aliases.put("/json/access_token", "OAuthAccessToken");
    aliases.put("/json/refresh_token", "OAuthRefreshToken");
    aliases.put("/json/expires_in", "ExpiresIn");
    ResultCache cache = new ResultCache(null);
    // The aliases rename access_token, refresh_token and expires_in under /json to the output
    // column names.
    cache.load(result, aliases, "/json", false);
    for (ItemInfo row : cache.getRows()) {
      // When the reply has no refresh_token, the one sent is copied in; after an
      // authorization-code grant that is whatever OAuthRefreshToken held, possibly null.
      if (StringUtil.isEmpty(row.get("OAuthRefreshToken"))) {
        row.set("OAuthRefreshToken", refreshToken);
      }
      queryContext.currentItem().copyFrom(row);
      queryContext.commitItem();
    }
  }

  @Override
  public String getOperationName() {
    return "";
  }
}
