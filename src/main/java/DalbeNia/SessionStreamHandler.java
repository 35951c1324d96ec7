package DalbeNia;

import java.time.LocalTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonParser;

import com.google.cloud.bigquery.storage.v1beta1.Storage;

/**
 * Reads one stream of a Storage API read session: a ReadRows request from a starting row, whose
 * reply is a series of ReadRowsResponse messages, each framed as gRPC frames them (a flag byte, a
 * 4-byte big-endian length, the message). The messages are split off as the reply arrives and fed
 * to an ArrowRowReader or a JsonRowCollector (by the session's format), which hand the rows to a
 * RowBatchSink. The offset counts the stream's rows read so far. With UnnestArrays=data the arrays
 * are read as JSON text and each row becomes one row per array element, as the REST path's
 * UnnestingRowReader gives them; the starting row then counts those rows.
 */
public class SessionStreamHandler implements HttpEventListener {
	private final String streamId;
	private final HashMap columnIndexes;
	private final FeatureSet features;
	private final ArrowSchema arrowSchema;
	private final AvroSchema avroSchema;
	private final boolean unnestData;
	private FeatureSet layout;
	private long offset;
	private BigQueryStorageRequest request;
	private ResultHandler reader;
	private byte[] pending = new byte[16384];
	private int pendingLength;
	private Exception failure;

	public SessionStreamHandler(String streamId, HashMap columnIndexes, FeatureSet features, ArrowSchema schema, String unnestArrays) {
		this(streamId, columnIndexes, features, schema, null, unnestArrays);
	}

	public SessionStreamHandler(String streamId, HashMap columnIndexes, FeatureSet features, AvroSchema schema, String unnestArrays) {
		this(streamId, columnIndexes, features, null, schema, unnestArrays);
	}

	private SessionStreamHandler(String streamId, HashMap columnIndexes, FeatureSet features, ArrowSchema arrowSchema, AvroSchema avroSchema, String unnestArrays) {
		this.streamId = streamId;
		this.columnIndexes = columnIndexes;
		this.features = features;
		this.arrowSchema = arrowSchema;
		this.avroSchema = avroSchema;
		this.unnestData = "data".equals(unnestArrays);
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
		layout = unnestData ? features.readArrays() : features;
		if (unnestData) {
			sink = new UnnestingSink(sink, startingRow);
			startingRow = 0;
		}
		if (arrowSchema != null) {
			ArrowRowReader arrowReader = new ArrowRowReader(sink, arrowSchema);
			arrowReader.setSkipCounts(layout.skipCounts);
			arrowReader.setNullCounts(layout.columnCounts);
			arrowReader.setJsonFlags(layout.jsonFlags);
			arrowReader.setTypeCodes(layout.typeCodes);
			reader = arrowReader;
		} else {
			JsonRowCollector avroReader = new JsonRowCollector(sink, avroSchema);
			avroReader.setColumnCount(layout.columnCount);
			avroReader.setFieldSkips(layout.skipCounts);
			avroReader.setFieldCounts(layout.columnCounts);
			avroReader.setArrayFlags(layout.jsonFlags);
			avroReader.setFieldTypes(layout.typeCodes);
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

	/**
	 * Hands each row read on to the sink as the rows its array elements make, dropping the first
	 * skip of them.
	 */
	private class UnnestingSink extends RowBatchSink {
		private final RowBatchSink target;
		private long skip;

		UnnestingSink(RowBatchSink target, long skip) {
			this.target = target;
			this.skip = skip;
		}

		@Override
		public void commitRows() throws CoreException {
			if (rows != null) {
				for (Vector row : rows) {
					for (Map<Integer, String> values : unnest(row)) {
						if (skip > 0) {
							skip--;
							continue;
						}
						Vector unnested = new Vector(Collections.nCopies(features.names.length, null));
						for (Map.Entry<Integer, String> value : values.entrySet()) {
							unnested.set(value.getKey(), value.getValue());
						}
						target.getRows().add(unnested);
					}
				}
				rows = null;
				target.commitRows();
			}
		}

		@Override
		public void reportError(Exception ex) {
			target.reportError(ex);
		}
	}

	/**
	 * Every combination of the elements of a row's arrays, by column position; an empty or null
	 * array gives nulls, a record element a value per member.
	 */
	private List<Map<Integer, String>> unnest(Vector row) throws CoreException {
		List<Map<Integer, String>> result = new ArrayList<Map<Integer, String>>();
		result.add(new HashMap<Integer, String>());
		for (int i = 0; i < row.size(); i++) {
			String name = layout.names[i], text = (String)row.get(i);
			if (layout.arrayColumns != null && layout.arrayColumns.containsKey(name)) {
				result = combine(result, values(text == null ? JsonNull.INSTANCE : JsonParser.parseString(text), name, true));
			} else {
				HashMap<Integer, String> single = new HashMap<Integer, String>();
				single.put(PlatformUtil.indexOf(features.names, name), text);
				result = combine(result, Collections.<Map<Integer, String>>singletonList(single));
			}
		}
		return result;
	}

	private static List<Map<Integer, String>> combine(List<Map<Integer, String>> left, List<Map<Integer, String>> right) {
		List<Map<Integer, String>> combined = new ArrayList<Map<Integer, String>>();
		for (Map<Integer, String> first : left) {
			for (Map<Integer, String> second : right) {
				Map<Integer, String> both = new HashMap<Integer, String>(first);
				both.putAll(second);
				combined.add(both);
			}
		}
		return combined;
	}

	private List<Map<Integer, String>> values(JsonElement value, String path, boolean whole) throws CoreException {
		List<Map<Integer, String>> result = new ArrayList<Map<Integer, String>>();
		int column = PlatformUtil.indexOf(features.names, path);
		if (whole && value.isJsonArray()) {
			for (JsonElement element : value.getAsJsonArray()) {
				result.addAll(values(element, path, false));
			}
		} else if (value.isJsonObject() && column == -1) {
			result.add(new HashMap<Integer, String>());
			for (Map.Entry<String, JsonElement> member : value.getAsJsonObject().entrySet()) {
				result = combine(result, values(member.getValue(), path + "." + member.getKey(), true));
			}
		} else if (column != -1) {
			HashMap<Integer, String> single = new HashMap<Integer, String>();
			single.put(column, value.isJsonNull() ? null : value.isJsonPrimitive() ? element(features.types[column], value.getAsString()) : value.toString());
			result.add(single);
		}
		if (result.isEmpty()) {
			result.add(new HashMap<Integer, String>());
		}
		return result;
	}

	/**
	 * An element's JSON text as the readers give a column of its type: dates and times as ticks,
	 * numerics as decimal text.
	 */
	private String element(String type, String text) throws CoreException {
		int code = type == null ? BigQueryResultHandler.TYPE_UNKNOWN : BigQueryResultHandler.bigQueryTypeCode(type);
		if (avroSchema != null) {
			return JsonRowCollector.formatValue(code, ValueKind.CString, code >= BigQueryResultHandler.TYPE_TIMESTAMP && code <= BigQueryResultHandler.TYPE_TIME ? Long.valueOf(text) : code >= BigQueryResultHandler.TYPE_NUMERIC ? Base64.getDecoder().decode(text) : text);
		}
		return code == BigQueryResultHandler.TYPE_TIMESTAMP || code == BigQueryResultHandler.TYPE_DATE ? "" + new DateContext().parse(text).getTicks() : code == BigQueryResultHandler.TYPE_TIME ? ArrowRowReader.formatMicros(LocalTime.parse(text).toNanoOfDay() / 1000) : text;
	}
}
