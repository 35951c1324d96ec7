package DalbeNia;

import java.util.Arrays;
import java.util.HashMap;

import com.google.cloud.bigquery.storage.v1beta1.Storage;

/**
 * Reads one stream of a Storage API read session: a ReadRows request from a starting row, whose
 * reply is a series of ReadRowsResponse messages, each framed as gRPC frames them (a flag byte, a
 * 4-byte big-endian length, the message). The messages are split off as the reply arrives and fed
 * to an ArrowRowReader or a JsonRowCollector (by the session's format), which hand the rows to a
 * RowBatchSink. The offset counts the stream's rows read so far.
 */
public class SessionStreamHandler implements HttpEventListener {
	private final String streamId;
	private final HashMap columnIndexes;
	private final FeatureSet features;
	private final ArrowSchema arrowSchema;
	private final AvroSchema avroSchema;
	private long offset;
	private BigQueryStorageRequest request;
	private ResultHandler reader;
	private byte[] pending = new byte[16384];
	private int pendingLength;
	private Exception failure;

	/**
	 * The unnest mode is already part of the features.
	 */
	public SessionStreamHandler(String streamId, HashMap columnIndexes, FeatureSet features, ArrowSchema schema, String unnestArrays) {
		this(streamId, columnIndexes, features, schema, (AvroSchema)null);
	}

	public SessionStreamHandler(String streamId, HashMap columnIndexes, FeatureSet features, AvroSchema schema, String unnestArrays) {
		this(streamId, columnIndexes, features, (ArrowSchema)null, schema);
	}

	private SessionStreamHandler(String streamId, HashMap columnIndexes, FeatureSet features, ArrowSchema arrowSchema, AvroSchema avroSchema) {
		this.streamId = streamId;
		this.columnIndexes = columnIndexes;
		this.features = features;
		this.arrowSchema = arrowSchema;
		this.avroSchema = avroSchema;
	}

	/**
	 * The lowercased column names and their positions in the rows.
	 */
	public HashMap getColumnIndexes() {
		return columnIndexes;
	}

	public long getOffset() {
		return offset;
	}

	/**
	 * Reads the stream from startingRow to its end into the sink, committing every batchSize rows.
	 * flattenObjects gives each record member its own column; otherwise a record is one JSON text.
	 * An error status from the service throws "Received error from service: ..."; a reader's error
	 * is left in the sink.
	 */
	public synchronized void read(RowBatchSink sink, long startingRow, ItemInfo settings, boolean flattenObjects, int batchSize) throws CoreException {
		if (arrowSchema != null) {
			ArrowRowReader arrowReader = new ArrowRowReader(sink, arrowSchema);
			arrowReader.setSkipCounts(features.skipCounts);
			arrowReader.setNullCounts(features.columnCounts);
			arrowReader.setJsonFlags(features.jsonFlags);
			arrowReader.setTimeUnits(features.typeCodes);
			reader = arrowReader;
		} else {
			JsonRowCollector avroReader = new JsonRowCollector(sink, avroSchema);
			avroReader.setColumnCount(features.columnCount);
			avroReader.setFieldSkips(features.skipCounts);
			avroReader.setFieldCounts(features.columnCounts);
			avroReader.setArrayFlags(features.jsonFlags);
			avroReader.setFieldTypes(features.typeCodes);
			reader = avroReader;
		}
		reader.setRawValues(flattenObjects);
		reader.setFlushThreshold(batchSize);

		offset = startingRow;
		request = BigQueryStorageRequest.createReadRowsRequest(streamId, offset);
		HttpConnection connection = request.buildHttpRequest(settings);
		connection.setHandler(this);
		pendingLength = 0;
		failure = null;
		try {
			connection.send("POST");
		} finally {
			connection.close();
		}
		if (connection.getStatusCode() >= 400) {
			request.handleError(connection.getErrorBody(), failure);
		}
		if (failure == null && pendingLength > 0) {
			failure = new CoreException("GoogleBigQuery", "The ReadRows reply of stream " + streamId + " ended inside a message.");
		}
		if (failure != null) {
			throw failure instanceof CoreException ? (CoreException)failure : new CoreException("GoogleBigQuery", PlatformUtil.getErrorMessage(failure), failure);
		}
		reader.flush();
	}

	@Override
	public void onDisconnected(int statusCode, String description) {
		if (statusCode != 0 && failure == null) {
			failure = new CoreException(statusCode + "", description);
		}
	}

	/**
	 * Splits the complete frames off the reply received so far and hands each message on; the
	 * rest waits for the next piece.
	 */
	@Override
	public void onTransfer(int direction, byte[] data, int offset, int length) {
		if (direction != 1 || failure != null) {
			return;
		}
		if (pendingLength + length > pending.length) {
			pending = Arrays.copyOf(pending, Math.max(pending.length * 2, pendingLength + length));
		}
		System.arraycopy(data, offset, pending, pendingLength, length);
		pendingLength += length;
		int position = 0;
		try {
			while (pendingLength - position >= 5) {
				int size = ByteUtil.toInt(pending, position + 1, 4);
				if (pendingLength - position - 5 < size) {
					break;
				}
				BigQueryStorageRequest message = request.parseResponse(pending, position + 5, size);
				position += 5 + size;
				this.offset += ((Storage.ReadRowsResponse)message.getRequest()).getRowCount();
				reader.onMessage(message);
			}
		} catch (Exception e) {
			failure = e;
		}
		System.arraycopy(pending, position, pending, 0, pendingLength - position);
		pendingLength -= position;
	}
}
