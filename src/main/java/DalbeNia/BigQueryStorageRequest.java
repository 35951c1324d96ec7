package DalbeNia;

/**
 * Encapsulates a request to the BigQuery Storage API. This is a helper class to encode/decode the
 * protocol buffers defined in the ib namespace.
 */
public class BigQueryStorageRequest {

  /** Base URL for the RPC endpoint. */
  private static final String BASE_URL =
      "https://bigquerystorage.googleapis.com:443/$rpc/google.cloud."
          + "bigquery.storage.v1beta1.BigQueryStorage/";

  /**
   * The protobuf message being sent, or a decoded reply when built by parseResponse.
   */
  public final gl request;

  public BigQueryStorageRequest(gl request) {
    this.request = request;
  }

  /**
   * Unchecked cast; the caller picks T, and a wrong choice fails only when the result is used.
   */
  public <T extends gl> T getRequest() {
    return (T) request;
  }

  /**
   * Appended to BASE_URL; an unrecognised request type yields "", leaving the URL at the service
   * path.
   */
  public String getMethodName() {
    if (request instanceof ib.l) {
      return "CreateReadSession";
    } else if (request instanceof ib.a) {
      return "ReadRows";
    } else {
      return "";
    }
  }

  /**
   * Any decode failure becomes a CoreException without the cause.
   */
  public oid parseError(byte[] buffer) throws CoreException {
    try {
      return oid.a(buffer);
    } catch (Exception e) {
      throw new CoreException("GoogleBigQuery", "Unable to parse contents of error response");
    }
  }

  /**
   * Always throws. A service message is preferred; otherwise the original exception is rethrown,
   * wrapped if it is not a CoreException.
   */
  public void handleError(byte[] buffer, Exception e) throws CoreException {
    oid record = parseError(buffer);
    if (StringUtil.isEmpty(record.p())) {
      if (e instanceof CoreException) {
        throw (CoreException)e;
      } else {
        throw new CoreException("GoogleBigQuery", StringUtil.getErrorMessage(e), e);
      }
    } else {
      throw new CoreException("GoogleBigQuery", "Received error from service: " + record.p());
    }
  }

  /**
   * The decoder is chosen by the type of the sent request, not by the buffer. Only buffer[offset,
   * offset+length) is read.
   */
  public BigQueryStorageRequest parseResponse(byte[] buffer, int offset, int length)
      throws Exception {
    ri cis = ri.a(buffer, offset, length);

    if (request instanceof ib.l) {
      return new BigQueryStorageRequest(ib.v.a(cis));
    } else if (request instanceof ib.a) {
      return new BigQueryStorageRequest(ib.e.a(cis));
    } else {
      throw new CoreException(
          "GoogleBigQuery", "Could not find decoder for unexpected request type");
    }
  }

  /**
   * Slashes are restored after encoding, so "projects/p/datasets" keeps its slashes.
   */
  public String getRequestParams() throws CoreException {
    if (request instanceof ib.l) {
      String projectId = ((ib.l) getRequest()).d().n();
      String datasetId = ((ib.l) getRequest()).d().F();
      return "table_reference.project_id="
          + StringUtil.percentEncode(projectId, true).replace("%2F", "/")
          + "&table_reference.dataset_id="
          + StringUtil.percentEncode(datasetId, true).replace("%2F", "/");
    } else if (request instanceof ib.a) {
      String streamName = ((ib.a) getRequest()).f().o().d();
      return "read_position.stream.name=" + StringUtil.percentEncode(streamName, true).replace("%2F", "/");
    } else {
      return "";
    }
  }

  public static BigQueryStorageRequest createReadSessionRequest(
      String projectId, String datasetProjectId,
      String datasetId, String tableId, boolean useArrow) throws CoreException {

    // Create table reference
    vg.b.a tableReference = vg.b.f();
    tableReference.a(datasetProjectId);
    tableReference.b(datasetId);
    tableReference.c(tableId);

    // Create BigQuery Storage Read Session request
    ib.l.a readSession = ib.l.y();
    readSession.a(tableReference);
    // The parent project may differ from datasetProjectId, which owns the table.
    readSession.a("projects/" + projectId);

    readSession.c(1);
    readSession.a(ib.y.BALANCED);
    readSession.a(useArrow ? ib.ba.ARROW : ib.ba.AVRO);
    
    return new BigQueryStorageRequest(readSession.y());
  }

  public static BigQueryStorageRequest createReadRowsRequest(String streamName, long offset) {
    // Setup request to read rows from the stream.
    ib.g.a readStreamName = ib.g.j();
    readStreamName.a(streamName);

    ib.j.a startPosition = ib.j.f();
    startPosition.a(readStreamName);
    startPosition.a(offset);

    ib.a.a_2 readRowsRequest = ib.a.g_();
    readRowsRequest.a(startPosition);

    return new BigQueryStorageRequest(readRowsRequest.y());
  }

  /**
   * HTTP/2 is used unless UseHTTP11 is true. The body is the serialized request.
   */
  public HttpConnection buildHttpRequest(ItemInfo properties) throws CoreException {
    String requestParams = this.getRequestParams();
    String accessToken = StringUtil.valueOrDefault(properties.getProperty("OAuthAccessToken"), "");

    HttpRequest httpRequest = new HttpRequest(properties);

    if (!StringUtil.toBoolean(properties.getProperty("UseHTTP11"), false)) {
      httpRequest.setHttpVersion("2.0");
    }

    httpRequest.setUrl(BigQueryStorageRequest.BASE_URL + this.getMethodName());
    httpRequest.setContentType("application/x-protobuf");
    httpRequest.setAuthorization("Bearer " + accessToken);
    httpRequest.setUserAgent("grpc-java/1.6");
    httpRequest.setOtherOptions("AllowNTLMFallback=false");
    httpRequest.addHeader("x-goog-request-params", requestParams);

    HttpConnection conn = new HttpConnection(httpRequest);
    conn.setRequestBody(this.request.ci_());

    return conn;
  }
}
