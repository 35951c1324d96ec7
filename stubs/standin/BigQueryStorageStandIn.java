/*
 * Answers the two read calls from a copy of the table's rows taken when the session is created, so
 * later writes to the H2 table never reach an open stream; every stream stays in the streams map
 * for the handler's lifetime, whereas Google's read sessions expire.
 */
package standin;

import com.google.cloud.bigquery.storage.v1beta1.ArrowProto;
import com.google.cloud.bigquery.storage.v1beta1.AvroProto;
import com.google.cloud.bigquery.storage.v1beta1.Storage;
import com.google.cloud.bigquery.storage.v1beta1.TableReferenceProto;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.protobuf.ByteString;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.ByteBuffer;
import java.nio.channels.Channels;
import java.nio.charset.StandardCharsets;
import java.sql.Array;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.OffsetDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.apache.arrow.memory.RootAllocator;
import org.apache.arrow.vector.*;
import org.apache.arrow.vector.complex.ListVector;
import org.apache.arrow.vector.complex.StructVector;
import org.apache.arrow.vector.ipc.WriteChannel;
import org.apache.arrow.vector.ipc.message.ArrowRecordBatch;
import org.apache.arrow.vector.ipc.message.MessageSerializer;
import org.apache.arrow.vector.types.DateUnit;
import org.apache.arrow.vector.types.FloatingPointPrecision;
import org.apache.arrow.vector.types.TimeUnit;
import org.apache.arrow.vector.types.pojo.ArrowType;
import org.apache.arrow.vector.types.pojo.Field;
import org.apache.arrow.vector.types.pojo.FieldType;
import org.apache.arrow.vector.types.pojo.Schema;
import org.apache.avro.generic.GenericData;
import org.apache.avro.generic.GenericDatumWriter;
import org.apache.avro.generic.GenericRecord;
import org.apache.avro.io.BinaryEncoder;
import org.apache.avro.io.EncoderFactory;

/**
 * STAND-IN, not Google's code: a small local replacement for the BigQuery Storage API (v1beta1),
 * mounted at /bigquerystorage.googleapis.com/, over the tables of the BigQuery stand-in's H2
 * database. Two calls, POST .../$rpc/google.cloud.bigquery.storage.v1beta1.BigQueryStorage/:
 * CreateReadSession (a snapshot of the table's rows; one stream, none for an empty table; the
 * schema as an Arrow IPC Schema message or Avro JSON) and ReadRows (the stream's rows from the
 * requested offset, -Dstandin.readRowsPerMessage=N rows (default 1000) to a ReadRowsResponse,
 * each framed as gRPC frames messages: a 0 byte, a 4-byte big-endian length, the message).
 * Bodies are binary protobuf; errors answer a google.rpc.Status. A view answers "the table has a
 * storage format that is not supported". It answers in HTTP/1.1, also to a client that asks for
 * HTTP/2 (the JDK client then stays on HTTP/1.1). Apache Arrow and Apache Avro encode the
 * rows; records are Avro types named "__" + their path.
 */
public class BigQueryStorageStandIn implements HttpHandler {
	private static class RpcError extends Exception {
		final int status;
		final int code;

		RpcError(int status, int code, String message) {
			super(message);
			this.status = status;
			this.code = code;
		}
	}

	private static class Session {
		JsonArray fields;
		List<Object[]> rows = new ArrayList<Object[]>();
		boolean arrow;
		Schema arrowSchema;
		org.apache.avro.Schema avroSchema;
	}

	private static final DateTimeFormatter DATETIME = DateTimeFormatter.ofPattern("uuuu-MM-dd'T'HH:mm:ss.SSSSSS");

	private final BigQueryStandIn bigQuery;
	private final Map<String, Session> streams = Collections.synchronizedMap(new HashMap<String, Session>());
	private int sessionCount;

	public BigQueryStorageStandIn(BigQueryStandIn bigQuery) {
		this.bigQuery = bigQuery;
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		try {
			String auth = exchange.getRequestHeaders().getFirst("Authorization");
			// Any non-empty Bearer token passes here, whereas Google checks that the token is
			// valid and has the needed scopes.
			if (auth == null || !auth.startsWith("Bearer ") || auth.substring(7).trim().isEmpty()) {
				throw new RpcError(401, 16, "Request is missing required authentication credential. Expected OAuth 2 access token.");
			}
			String path = exchange.getRequestURI().getPath();
			byte[] body = exchange.getRequestBody().readAllBytes();
			if (!exchange.getRequestMethod().equals("POST")) {
				throw new RpcError(405, 12, "Method not allowed: " + exchange.getRequestMethod());
			} else if (path.endsWith(".BigQueryStorage/CreateReadSession")) {
				createReadSession(exchange, Storage.CreateReadSessionRequest.parseFrom(body));
			} else if (path.endsWith(".BigQueryStorage/ReadRows")) {
				readRows(exchange, Storage.ReadRowsRequest.parseFrom(body));
			} else {
				throw new RpcError(404, 12, "Method not found: " + path);
			}
		} catch (RpcError e) {
			sendStatus(exchange, e.status, e.code, e.getMessage());
		} catch (Exception e) {
			sendStatus(exchange, 500, 13, String.valueOf(e));
		}
	}

	private static void sendStatus(HttpExchange exchange, int status, int code, String message) throws IOException {
		GoogleStandIn.send(exchange, status, "application/x-protobuf", com.google.rpc.Status.newBuilder().setCode(code).setMessage(message).build().toByteArray());
	}

	private void createReadSession(HttpExchange exchange, Storage.CreateReadSessionRequest request) throws Exception {
		// Only the table reference, parent and data format of the request are used: the requested
		// stream count, selected fields, row restriction and snapshot time are ignored, so every
		// column and row comes back in at most one stream, unlike Google, which honours them.
		TableReferenceProto.TableReference table = request.getTableReference();
		String id = table.getProjectId() + ":" + table.getDatasetId() + "." + table.getTableId();
		Session session = new Session();
		synchronized (bigQuery.database()) {
			String type = null;
			try (PreparedStatement ps = bigQuery.database().prepareStatement("SELECT TABLE_TYPE FROM INFORMATION_SCHEMA.TABLES WHERE TABLE_SCHEMA = ? AND TABLE_NAME = ?")) {
				ps.setString(1, table.getProjectId() + "." + table.getDatasetId());
				ps.setString(2, table.getTableId());
				try (ResultSet rs = ps.executeQuery()) {
					if (rs.next()) type = rs.getString(1);
				}
			}
			if (type == null) throw new RpcError(404, 5, "Not found: Table " + id);
			if (type.equals("VIEW")) throw new RpcError(400, 9, "Table " + id + ": the table has a storage format that is not supported");
			String name = BigQueryStandIn.quote(table.getProjectId() + "." + table.getDatasetId()) + "." + BigQueryStandIn.quote(table.getTableId());
			try (ResultSet rs = bigQuery.database().createStatement().executeQuery("SELECT * FROM " + name)) {
				session.fields = BigQueryStandIn.fields(rs.getMetaData());
				while (rs.next()) session.rows.add(row(rs));
			}
		}
		session.arrow = request.getFormat() == Storage.DataFormat.ARROW;
		// The location part is fixed at us, whatever the dataset's location; Google names the
		// session after the location it runs in.
		String sessionName = request.getParent() + "/locations/us/sessions/session" + (++sessionCount);
		// No expire time is set on the session, whereas Google's read sessions report one.
		Storage.ReadSession.Builder reply = Storage.ReadSession.newBuilder().setName(sessionName).setTableReference(table);
		if (session.arrow) {
			List<Field> fields = new ArrayList<Field>();
			for (JsonElement field : session.fields) fields.add(arrowField(field.getAsJsonObject()));
			session.arrowSchema = new Schema(fields);
			ByteArrayOutputStream schema = new ByteArrayOutputStream();
			MessageSerializer.serialize(new WriteChannel(Channels.newChannel(schema)), session.arrowSchema);
			reply.setArrowSchema(ArrowProto.ArrowSchema.newBuilder().setSerializedSchema(ByteString.copyFrom(schema.toByteArray())));
		} else {
			JsonObject root = new JsonObject();
			root.addProperty("type", "record");
			root.addProperty("name", "__root__");
			root.add("fields", avroFields(session.fields, ""));
			session.avroSchema = new org.apache.avro.Schema.Parser().parse(root.toString());
			reply.setAvroSchema(AvroProto.AvroSchema.newBuilder().setSchema(root.toString()));
		}
		if (!session.rows.isEmpty()) {
			String streamName = sessionName + "/streams/0";
			streams.put(streamName, session);
			reply.addStreams(Storage.Stream.newBuilder().setName(streamName));
		}
		GoogleStandIn.send(exchange, 200, "application/x-protobuf", reply.build().toByteArray());
	}

	private void readRows(HttpExchange exchange, Storage.ReadRowsRequest request) throws Exception {
		String streamName = request.getReadPosition().getStream().getName();
		Session session = streams.get(streamName);
		if (session == null) throw new RpcError(404, 5, "Not found: Stream " + streamName);
		long offset = request.getReadPosition().getOffset();
		int rowsPerMessage = Integer.getInteger("standin.readRowsPerMessage", 1000);
		if (offset < 0 || offset > session.rows.size()) throw new RpcError(400, 11, "Offset " + offset + " is out of range for stream " + streamName);
		exchange.getResponseHeaders().set("Content-Type", "application/x-protobuf");
		exchange.sendResponseHeaders(200, 0);
		try (DataOutputStream out = new DataOutputStream(exchange.getResponseBody())) {
			for (int start = (int)offset; start < session.rows.size(); start += rowsPerMessage) {
				List<Object[]> rows = session.rows.subList(start, Math.min(session.rows.size(), start + rowsPerMessage));
				// Only the row count is set; the stream status and throttle status that Google can
				// fill in on each response stay unset here.
				Storage.ReadRowsResponse.Builder message = Storage.ReadRowsResponse.newBuilder().setRowCount(rows.size());
				if (session.arrow) {
					message.setArrowRecordBatch(ArrowProto.ArrowRecordBatch.newBuilder().setSerializedRecordBatch(ByteString.copyFrom(arrowBatch(session, rows))).setRowCount(rows.size()));
				} else {
					message.setAvroRows(AvroProto.AvroRows.newBuilder().setSerializedBinaryRows(ByteString.copyFrom(avroRows(session, rows))).setRowCount(rows.size()));
				}
				byte[] bytes = message.build().toByteArray();
				out.writeByte(0);
				out.writeInt(bytes.length);
				out.write(bytes);
				out.flush();
			}
		}
	}

	// --- H2 values: a ROW becomes an Object[] of its members, an ARRAY a List (empty for NULL)

	private static Object[] row(ResultSet rs) throws SQLException {
		Object[] values = new Object[rs.getMetaData().getColumnCount()];
		for (int i = 0; i < values.length; i++) {
			// A TIME is read as a LocalTime, as java.sql.Time drops the fraction.
			Object value = rs.getMetaData().getColumnType(i + 1) == java.sql.Types.TIME ? rs.getObject(i + 1, LocalTime.class) : rs.getObject(i + 1);
			values[i] = value(value, rs.getMetaData().getColumnTypeName(i + 1).endsWith(" ARRAY"));
		}
		return values;
	}

	private static Object value(Object value, boolean array) throws SQLException {
		if (value == null) return array ? new ArrayList<Object>() : null;
		if (value instanceof ResultSet) return ((ResultSet)value).next() ? row((ResultSet)value) : null;
		if (value instanceof Array) {
			List<Object> elements = new ArrayList<Object>();
			for (Object element : (Object[])((Array)value).getArray()) elements.add(value(element, false));
			return elements;
		}
		if (value instanceof java.sql.Date) return ((java.sql.Date)value).toLocalDate();
		if (value instanceof java.sql.Time) return ((java.sql.Time)value).toLocalTime();
		if (value instanceof java.sql.Timestamp) return ((java.sql.Timestamp)value).toLocalDateTime();
		return value;
	}

	private static long micros(Object value) {
		if (value instanceof LocalTime) return ((LocalTime)value).toNanoOfDay() / 1000;
		OffsetDateTime time = value instanceof OffsetDateTime ? (OffsetDateTime)value : ((LocalDateTime)value).atOffset(ZoneOffset.UTC);
		return time.toEpochSecond() * 1000000L + time.getNano() / 1000;
	}

	private static BigDecimal decimal(Object value) {
		return new BigDecimal(value.toString()).setScale(9, RoundingMode.HALF_EVEN);
	}

	// --- Arrow

	private static Field arrowField(JsonObject field) {
		String name = field.get("name").getAsString();
		List<Field> children = null;
		ArrowType type;
		switch (field.get("type").getAsString()) {
			case "RECORD":
				type = ArrowType.Struct.INSTANCE;
				children = new ArrayList<Field>();
				for (JsonElement child : field.getAsJsonArray("fields")) children.add(arrowField(child.getAsJsonObject()));
				break;
			case "INTEGER": type = new ArrowType.Int(64, true); break;
			case "FLOAT": type = new ArrowType.FloatingPoint(FloatingPointPrecision.DOUBLE); break;
			case "BOOLEAN": type = ArrowType.Bool.INSTANCE; break;
			case "BYTES": type = ArrowType.Binary.INSTANCE; break;
			case "NUMERIC": type = new ArrowType.Decimal(38, 9, 128); break;
			case "DATE": type = new ArrowType.Date(DateUnit.DAY); break;
			case "TIME": type = new ArrowType.Time(TimeUnit.MICROSECOND, 64); break;
			case "TIMESTAMP": type = new ArrowType.Timestamp(TimeUnit.MICROSECOND, "UTC"); break;
			case "DATETIME": type = new ArrowType.Timestamp(TimeUnit.MICROSECOND, null); break;
			default: type = ArrowType.Utf8.INSTANCE;
		}
		Field item = new Field(name, FieldType.nullable(type), children);
		if (!field.get("mode").getAsString().equals("REPEATED")) return item;
		return new Field(name, FieldType.nullable(ArrowType.List.INSTANCE), Arrays.asList(item));
	}

	private static byte[] arrowBatch(Session session, List<Object[]> rows) throws IOException {
		try (RootAllocator allocator = new RootAllocator(); VectorSchemaRoot root = VectorSchemaRoot.create(session.arrowSchema, allocator)) {
			for (int r = 0; r < rows.size(); r++) {
				for (int c = 0; c < root.getFieldVectors().size(); c++) setArrow(root.getVector(c), r, rows.get(r)[c]);
			}
			root.setRowCount(rows.size());
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			try (ArrowRecordBatch batch = new VectorUnloader(root).getRecordBatch()) {
				MessageSerializer.serialize(new WriteChannel(Channels.newChannel(out)), batch);
			}
			return out.toByteArray();
		}
	}

	private static void setArrow(ValueVector vector, int index, Object value) {
		if (value == null) return;
		if (vector instanceof StructVector) {
			StructVector struct = (StructVector)vector;
			struct.setIndexDefined(index);
			Object[] members = (Object[])value;
			for (int i = 0; i < members.length; i++) setArrow(struct.getChildByOrdinal(i), index, members[i]);
		} else if (vector instanceof ListVector) {
			ListVector list = (ListVector)vector;
			List<?> elements = (List<?>)value;
			int start = list.startNewValue(index);
			for (int i = 0; i < elements.size(); i++) setArrow(list.getDataVector(), start + i, elements.get(i));
			list.endValue(index, elements.size());
		} else if (vector instanceof BigIntVector) {
			((BigIntVector)vector).setSafe(index, ((Number)value).longValue());
		} else if (vector instanceof Float8Vector) {
			((Float8Vector)vector).setSafe(index, ((Number)value).doubleValue());
		} else if (vector instanceof BitVector) {
			((BitVector)vector).setSafe(index, (Boolean)value ? 1 : 0);
		} else if (vector instanceof VarBinaryVector) {
			((VarBinaryVector)vector).setSafe(index, (byte[])value);
		} else if (vector instanceof DecimalVector) {
			((DecimalVector)vector).setSafe(index, decimal(value));
		} else if (vector instanceof DateDayVector) {
			((DateDayVector)vector).setSafe(index, (int)((LocalDate)value).toEpochDay());
		} else if (vector instanceof TimeMicroVector) {
			((TimeMicroVector)vector).setSafe(index, micros(value));
		} else if (vector instanceof TimeStampVector) {
			((TimeStampVector)vector).setSafe(index, micros(value));
		} else {
			((VarCharVector)vector).setSafe(index, value.toString().getBytes(StandardCharsets.UTF_8));
		}
	}

	// --- Avro

	private static JsonArray avroFields(JsonArray fields, String path) {
		JsonArray avro = new JsonArray();
		for (JsonElement element : fields) {
			JsonObject field = element.getAsJsonObject();
			String name = field.get("name").getAsString();
			JsonElement type;
			switch (field.get("type").getAsString()) {
				case "RECORD":
					JsonObject record = new JsonObject();
					record.addProperty("type", "record");
					record.addProperty("name", "__" + path + name);
					record.add("fields", avroFields(field.getAsJsonArray("fields"), path + name + "_"));
					type = record;
					break;
				case "INTEGER": type = new com.google.gson.JsonPrimitive("long"); break;
				case "FLOAT": type = new com.google.gson.JsonPrimitive("double"); break;
				case "BOOLEAN": type = new com.google.gson.JsonPrimitive("boolean"); break;
				case "BYTES": type = new com.google.gson.JsonPrimitive("bytes"); break;
				case "NUMERIC": type = logical("bytes", "decimal"); break;
				case "DATE": type = logical("int", "date"); break;
				case "TIME": type = logical("long", "time-micros"); break;
				case "TIMESTAMP": type = logical("long", "timestamp-micros"); break;
				case "DATETIME": type = logical("string", "datetime"); break;
				default: type = new com.google.gson.JsonPrimitive("string");
			}
			String mode = field.get("mode").getAsString();
			if (mode.equals("REPEATED")) {
				JsonObject array = new JsonObject();
				array.addProperty("type", "array");
				array.add("items", type);
				type = array;
			} else if (!mode.equals("REQUIRED")) {
				JsonArray union = new JsonArray();
				union.add("null");
				union.add(type);
				type = union;
			}
			JsonObject avroField = new JsonObject();
			avroField.addProperty("name", name);
			avroField.add("type", type);
			avro.add(avroField);
		}
		return avro;
	}

	private static JsonObject logical(String type, String logicalType) {
		JsonObject object = new JsonObject();
		object.addProperty("type", type);
		object.addProperty("logicalType", logicalType);
		if (logicalType.equals("decimal")) {
			object.addProperty("precision", 38);
			object.addProperty("scale", 9);
		}
		return object;
	}

	private static byte[] avroRows(Session session, List<Object[]> rows) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		BinaryEncoder encoder = EncoderFactory.get().binaryEncoder(out, null);
		GenericDatumWriter<Object> writer = new GenericDatumWriter<Object>(session.avroSchema);
		for (Object[] row : rows) writer.write(avroValue(session.avroSchema, row), encoder);
		encoder.flush();
		return out.toByteArray();
	}

	private static Object avroValue(org.apache.avro.Schema schema, Object value) {
		if (value == null) return null;
		if (schema.getType() == org.apache.avro.Schema.Type.UNION) schema = schema.getTypes().get(1);
		String logicalType = schema.getProp("logicalType");
		switch (schema.getType()) {
			case RECORD:
				GenericRecord record = new GenericData.Record(schema);
				for (int i = 0; i < schema.getFields().size(); i++) record.put(i, avroValue(schema.getFields().get(i).schema(), ((Object[])value)[i]));
				return record;
			case ARRAY:
				List<Object> elements = new ArrayList<Object>();
				for (Object element : (List<?>)value) elements.add(avroValue(schema.getElementType(), element));
				return elements;
			case LONG: return "time-micros".equals(logicalType) || "timestamp-micros".equals(logicalType) ? micros(value) : ((Number)value).longValue();
			case INT: return (int)((LocalDate)value).toEpochDay();
			case DOUBLE: return ((Number)value).doubleValue();
			case BYTES: return ByteBuffer.wrap("decimal".equals(logicalType) ? decimal(value).unscaledValue().toByteArray() : (byte[])value);
			case STRING: return "datetime".equals(logicalType) ? DATETIME.format((LocalDateTime)value) : value.toString();
			default: return value;
		}
	}
}
