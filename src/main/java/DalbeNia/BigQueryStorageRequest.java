/*
 * Wraps one v1beta1 BigQuery Storage protobuf message, either a CreateReadSession or a ReadRows
 * request, and handles its transport. The static factories build the request, and buildHttpRequest
 * turns it into a connection. The concrete message type picks the RPC method name, the routing
 * header and the response decoder. parseResponse decodes the reply bytes into a new wrapper that
 * holds the response message, not the request. Error bodies are read as google.rpc.Status so the
 * service's message can be surfaced.
 */
package DalbeNia;

import com.google.cloud.bigquery.storage.v1beta1.Storage;
import com.google.cloud.bigquery.storage.v1beta1.TableReferenceProto;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.MessageLite;
import com.google.rpc.Status;

/**
 * Encapsulates a request to the BigQuery Storage API. This is a helper class to encode/decode the
 * protocol buffers of the v1beta1 Storage service.
 */
public class BigQueryStorageRequest {

  /** Base URL for the RPC endpoint. */
  private static final String BASE_URL =
      "https://bigquerystorage.googleapis.com:443/$rpc/google.cloud."
          + "bigquery.storage.v1beta1.BigQueryStorage/";

  /**
   * The wrapped message. Its runtime type alone decides the method name, the request params and
   * which response type parseResponse decodes.
   */
  public final MessageLite request;

  public BigQueryStorageRequest(MessageLite request) {
    this.request = request;
  }

  /**
   * This is an unchecked cast. If T does not match the wrapped message, the ClassCastException
   * appears at the caller's assignment, not here.
   */
  public <T extends MessageLite> T getRequest() {
    return (T) request;
  }

  /**
   * Any other message type returns "", so the URL built from BASE_URL would end at the service
   * path.
   */
  public String getMethodName() {
    if (request instanceof Storage.CreateReadSessionRequest) {
      return "CreateReadSession";
    } else if (request instanceof Storage.ReadRowsRequest) {
      return "ReadRows";
    } else {
      return "";
    }
  }

  /**
   * Every parse failure is replaced by a generic CoreException, and the original cause is not
   * attached.
   */
  public Status parseError(byte[] buffer) throws CoreException {
    try {
      return Status.parseFrom(buffer);
    } catch (Exception e) {
      throw new CoreException("GoogleBigQuery", "Unable to parse contents of error response");
    }
  }

  /**
   * This method never returns normally. A non-empty Status message wins over e. Otherwise e is
   * rethrown unchanged if it is already a CoreException, or wrapped with its message and kept as
   * the cause.
   */
  public void handleError(byte[] buffer, Exception e) throws CoreException {
    // A body that is no Status (a plain-text or HTML page) carries no message either.
    Status record = Status.getDefaultInstance();
    try {
      record = parseError(buffer);
    } catch (CoreException parseFailure) {
    }
    if (StringUtil.isEmpty(record.getMessage())) {
      if (e instanceof CoreException) {
        throw (CoreException)e;
      } else {
        throw new CoreException("GoogleBigQuery", StringUtil.getErrorMessage(e), e);
      }
    } else {
      throw new CoreException("GoogleBigQuery", "Received error from service: " + record.getMessage());
    }
  }

  /**
   * offset and length select the message bytes inside buffer, so the caller can pass a slice of a
   * larger buffer. A CreateReadSession request decodes a ReadSession, and a ReadRows request
   * decodes a ReadRowsResponse.
   */
  public BigQueryStorageRequest parseResponse(byte[] buffer, int offset, int length)
      throws Exception {
    CodedInputStream cis = CodedInputStream.newInstance(buffer, offset, length);

    if (request instanceof Storage.CreateReadSessionRequest) {
      return new BigQueryStorageRequest(Storage.ReadSession.parseFrom(cis));
    } else if (request instanceof Storage.ReadRowsRequest) {
      return new BigQueryStorageRequest(Storage.ReadRowsResponse.parseFrom(cis));
    } else {
      throw new CoreException(
          "GoogleBigQuery", "Could not find decoder for unexpected request type");
    }
  }

  /**
   * Builds the x-goog-request-params value from the fields that route the call. Each value is
   * percent-encoded, then every "%2F" is turned back into "/". A stream name such as
   * "projects/p/streams/s" therefore keeps its slashes, while other reserved characters stay
   * encoded.
   */
  public String getRequestParams() throws CoreException {
    if (request instanceof Storage.CreateReadSessionRequest) {
      String projectId = ((Storage.CreateReadSessionRequest) getRequest()).getTableReference().getProjectId();
      String datasetId = ((Storage.CreateReadSessionRequest) getRequest()).getTableReference().getDatasetId();
      return "table_reference.project_id="
          + StringUtil.percentEncode(projectId, true).replace("%2F", "/")
          + "&table_reference.dataset_id="
          + StringUtil.percentEncode(datasetId, true).replace("%2F", "/");
    } else if (request instanceof Storage.ReadRowsRequest) {
      String streamName = ((Storage.ReadRowsRequest) getRequest()).getReadPosition().getStream().getName();
      return "read_position.stream.name=" + StringUtil.percentEncode(streamName, true).replace("%2F", "/");
    } else {
      return "";
    }
  }

  /**
   * projectId only forms the parent "projects/<projectId>". The table itself is addressed by
   * datasetProjectId, datasetId and tableId, so a session can be opened under one project on a
   * table owned by another.
   */
  public static BigQueryStorageRequest createReadSessionRequest(
      String projectId, String datasetProjectId,
      String datasetId, String tableId, boolean useArrow) throws CoreException {

    // Create table reference
    TableReferenceProto.TableReference.Builder tableReference = TableReferenceProto.TableReference.newBuilder();
    tableReference.setProjectId(datasetProjectId);
    tableReference.setDatasetId(datasetId);
    tableReference.setTableId(tableId);

    // Create BigQuery Storage Read Session request
    Storage.CreateReadSessionRequest.Builder readSession = Storage.CreateReadSessionRequest.newBuilder();
    readSession.setTableReference(tableReference);
    readSession.setParent("projects/" + projectId);

    // Exactly one stream is requested, so all rows of the session come through a single ReadRows
    // stream.
    readSession.setRequestedStreams(1);
    readSession.setShardingStrategy(Storage.ShardingStrategy.BALANCED);
    // useArrow true selects ARROW; false selects AVRO.
    readSession.setFormat(useArrow ? Storage.DataFormat.ARROW : Storage.DataFormat.AVRO);
    
    return new BigQueryStorageRequest(readSession.build());
  }

  /**
   * offset is the position in the named stream where reading starts, so a later call can resume a
   * partly read stream.
   */
  public static BigQueryStorageRequest createReadRowsRequest(String streamName, long offset) {
    // Setup request to read rows from the stream.
    Storage.Stream.Builder readStreamName = Storage.Stream.newBuilder();
    readStreamName.setName(streamName);

    Storage.StreamPosition.Builder startPosition = Storage.StreamPosition.newBuilder();
    startPosition.setStream(readStreamName);
    startPosition.setOffset(offset);

    Storage.ReadRowsRequest.Builder readRowsRequest = Storage.ReadRowsRequest.newBuilder();
    readRowsRequest.setReadPosition(startPosition);

    return new BigQueryStorageRequest(readRowsRequest.build());
  }

  /**
   * Only builds the connection and sets its body; nothing is sent here.
   */
  public HttpConnection buildHttpRequest(ItemInfo properties) throws CoreException {
    String requestParams = this.getRequestParams();
    String accessToken = StringUtil.valueOrDefault(properties.getProperty("OAuthAccessToken"), "");

    HttpRequest httpRequest = new HttpRequest(properties);

    // HTTP/2 is the default. Only a UseHTTP11 property that converts to true keeps the request
    // version unchanged, and a missing property counts as false.
    if (!StringUtil.toBoolean(properties.getProperty("UseHTTP11"), false)) {
      httpRequest.setHttpVersion("2.0");
    }

    httpRequest.setUrl(BigQueryStorageRequest.BASE_URL + this.getMethodName());
    httpRequest.setContentType("application/x-protobuf");
    // If no OAuthAccessToken is set, the header is "Bearer " followed by an empty token.
    httpRequest.setAuthorization("Bearer " + accessToken);
    httpRequest.setUserAgent("grpc-java/1.6");
    httpRequest.setOtherOptions("AllowNTLMFallback=false");
    httpRequest.addHeader("x-goog-request-params", requestParams);

    HttpConnection conn = new HttpConnection(httpRequest);
    // The body is the plain serialized protobuf; this method adds no framing around it.
    conn.setRequestBody(this.request.toByteArray());

    return conn;
  }
}
