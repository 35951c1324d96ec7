/*
 * Checks the Storage API read path piece by piece. That covers protobuf message round trips,
 * request building and response and error decoding in BigQueryStorageRequest, and the conversion
 * of Arrow record batches and of Avro rows or container files into text rows. The same three-row
 * table is written with the Apache libraries in both formats and handed to ArrowRowReader or
 * JsonRowCollector inside a BigQueryStorageRequest. The rows each reader commits to a RowBatchSink
 * are then compared with ROW0 and the null rows. Both readers take the same per-field tables of
 * skips, column counts and array flags, which must stay in step with the field order of both
 * schemas.
 */
package DalbeNia;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.math.BigDecimal;
import java.nio.ByteBuffer;
import java.nio.channels.Channels;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;

import org.apache.arrow.memory.RootAllocator;
import org.apache.arrow.vector.*;
import org.apache.arrow.vector.complex.ListVector;
import org.apache.arrow.vector.complex.StructVector;
import org.apache.arrow.vector.complex.impl.UnionListWriter;
import org.apache.arrow.vector.ipc.WriteChannel;
import org.apache.arrow.vector.ipc.message.ArrowRecordBatch;
import org.apache.arrow.vector.ipc.message.MessageSerializer;
import org.apache.arrow.vector.types.pojo.FieldType;
import org.apache.avro.file.CodecFactory;
import org.apache.avro.file.DataFileWriter;
import org.apache.avro.generic.GenericData;
import org.apache.avro.generic.GenericDatumWriter;
import org.apache.avro.generic.GenericRecord;
import org.apache.avro.io.EncoderFactory;
import org.junit.Test;

import com.google.cloud.bigquery.storage.v1.ReadStream;
import com.google.cloud.bigquery.storage.v1beta1.ArrowProto;
import com.google.cloud.bigquery.storage.v1beta1.AvroProto;
import com.google.cloud.bigquery.storage.v1beta1.Storage;
import com.google.protobuf.ByteString;

/**
 * The Storage API formats: the protobuf messages, and one table (INT64, FLOAT64, BOOL, STRING,
 * BYTES, NUMERIC, DATE, TIME, TIMESTAMP, a RECORD of a and b, a REPEATED INT64, DATETIME) read
 * from Arrow and from Avro. Apache Arrow and Avro only write the data.
 */
public class StorageFormatsTest {

    // Per flattened field, 1-based: 10 is the record, 11 and 12 its members.
    private static final int[] SKIPS = { 0, 1, 1, 1, 1, 1, 1, 1, 1, 1, 3, 1, 1, 1, 1 };
    /**
     * Output columns each field fills: the record fills two when flattened (a and b), so a fully
     * null row has thirteen values; the JSON case sets it to one.
     */
    private static final int[] COLUMNS = { 0, 1, 1, 1, 1, 1, 1, 1, 1, 1, 2, 1, 1, 1, 1 };
    /**
     * Only index 13, the repeated field rep, is flagged, and it comes out as JSON text such as
     * "[1,2]".
     */
    private static final boolean[] ARRAYS = new boolean[15];
    /**
     * Avro field types by the same 1-based index; the Arrow cases use codes that differ only at
     * index 6, the num field.
     */
    private static final int[] TYPES = { 0, 0, 0, 0, 0, 0, 5, 2, 3, 1, 0, 0, 0, 0, 4 };
    static {
        ARRAYS[13] = true;
    }

    /**
     * Row 0 as text, shared by both formats. Bytes 1, 2, 3 appear as the Base64 "AQID", and
     * NUMERIC keeps scale 9. DATE 19000 days after 1970-01-01 is 738162 days after 0001-01-01,
     * times 864000000000 ticks. The TIMESTAMP microseconds 1700000000123456 become ticks by
     * multiplying by 10 and adding 621355968000000000. The record members 7 and x are separate
     * columns, and the list is JSON.
     */
    private static final List<String> ROW0 = Arrays.asList("-42", "1.5", "true", "h\u00e9", "AQID", "-123.450000000",
        "637771968000000000", "37230040000", "638355968001234560", "7", "x", "[1,2]");
    /**
     * Only the DATETIME column differs by format: Arrow's microsecond value becomes this text,
     * while Avro's string becomes DATETIME_TICKS, the same instant as the TIMESTAMP.
     */
    private static final String DATETIME_TEXT = "2023-11-14 22:13:20.123456";
    private static final String DATETIME_TICKS = "638355968001234560";

    @Test
    public void protobufMessagesRoundTripAndStorageRequestsEncodeAndDecode() throws Exception {
        // Each message is serialized and parsed back, and equality plus a getter show that the
        // fields survive.
        Option option = Option.newBuilder().setName("unnest").setEnabled(true).setVerbose(true).build();
        Option parsedOption = Option.parseFrom(option.toByteArray());
        assertEquals(option, parsedOption);
        assertEquals("unnest", parsedOption.getName());
        StreamList streams = StreamList.newBuilder().addStreams(ReadStream.newBuilder().setName("s1"))
            .addStreams(ReadStream.newBuilder().setName("s2")).setEnabled(true).build();
        StreamList parsedStreams = StreamList.parseFrom(streams.toByteArray());
        assertEquals(streams, parsedStreams);
        assertEquals("s2", parsedStreams.getRow(1).getName());
        // isComplete is true for a list built with setEnabled(true).
        assertTrue(parsedStreams.isComplete());

        ItemInfo settings = ConnectionFactory.createConnectionWrapper();
        settings.set("OAuthAccessToken", "tok");
        // The project name with a space shows that the request-params header is URL-encoded, as
        // data%20proj; with the last argument true, the request asks for ARROW and one stream.
        BigQueryStorageRequest session = BigQueryStorageRequest.createReadSessionRequest("bill", "data proj", "ds", "t1", true);
        HttpConnection conn = session.buildHttpRequest(settings);
        assertTrue(conn.request.getUrl().endsWith(".BigQueryStorage/CreateReadSession"));
        assertEquals("Bearer tok", conn.request.authorization);
        // The call goes out over HTTP/2 with a bearer token taken from OAuthAccessToken.
        assertEquals("2.0", conn.request.httpVersion);
        assertEquals("table_reference.project_id=data%20proj&table_reference.dataset_id=ds", conn.request.headers.get("x-goog-request-params"));
        Storage.CreateReadSessionRequest sent = Storage.CreateReadSessionRequest.parseFrom(conn.body);
        assertEquals("projects/bill", sent.getParent());
        assertEquals("t1", sent.getTableReference().getTableId());
        assertEquals(Storage.DataFormat.ARROW, sent.getFormat());
        assertEquals(1, sent.getRequestedStreams());

        byte[] reply = Storage.ReadSession.newBuilder().setName("sess")
            .addStreams(Storage.Stream.newBuilder().setName("projects/p/streams/s1")).build().toByteArray();
        // The reply is placed after five empty bytes, the size of a gRPC message prefix, so
        // parseResponse must read only the given offset and length.
        byte[] framed = new byte[reply.length + 5];
        System.arraycopy(reply, 0, framed, 5, reply.length);
        Storage.ReadSession readSession = session.parseResponse(framed, 5, reply.length).getRequest();
        assertEquals("projects/p/streams/s1", readSession.getStreams(0).getName());

        // A read-rows request for one stream starts at offset 100, and its routing header names
        // the stream.
        BigQueryStorageRequest rows = BigQueryStorageRequest.createReadRowsRequest("projects/p/streams/s1", 100);
        assertEquals("read_position.stream.name=projects/p/streams/s1", rows.getRequestParams());
        assertEquals(100, Storage.ReadRowsRequest.parseFrom(rows.buildHttpRequest(settings).body).getReadPosition().getOffset());
        byte[] rowsReply = Storage.ReadRowsResponse.newBuilder().setRowCount(3).build().toByteArray();
        assertEquals(3, ((Storage.ReadRowsResponse)rows.parseResponse(rowsReply, 0, rowsReply.length).getRequest()).getRowCount());

        // A google.rpc.Status body is decoded, and its message is reported after "Received error
        // from service".
        byte[] status = com.google.rpc.Status.newBuilder().setCode(9).setMessage("the table has a storage format that is not supported").build().toByteArray();
        try {
            rows.handleError(status, new Exception("HTTP 400"));
            fail();
        } catch (CoreException e) {
            assertTrue(e.getMessage().endsWith("Received error from service: the table has a storage format that is not supported"));
        }
        try {
            // With an empty body, the message of the passed exception is used instead.
            rows.handleError(new byte[0], new Exception("HTTP 503"));
            fail();
        } catch (CoreException e) {
            assertTrue(e.getMessage().endsWith("HTTP 503"));
        }
        try {
            // A body that is not a Status, here HTML, also falls back to the exception message
            // rather than failing to parse.
            rows.handleError("<html>Bad Gateway</html>".getBytes(), new Exception("HTTP 502"));
            fail();
        } catch (CoreException e) {
            assertTrue(e.getMessage(), e.getMessage().endsWith("HTTP 502"));
        }
    }

    /**
     * Rows: 0 with every value, 1 with every value null, 2 with a record holding a null member and
     * an empty list.
     */
    @Test
    public void arrowBatchesBecomeRowsFlattenedOrAsJson() throws Exception {
        // Vectors in BigQuery field order; only row 0 and parts of row 2 get values, so every slot
        // left unset is null.
        RootAllocator allocator = new RootAllocator();
        BigIntVector i64 = new BigIntVector("i64", allocator);
        Float8Vector f64 = new Float8Vector("f64", allocator);
        BitVector bool = new BitVector("bool", allocator);
        VarCharVector str = new VarCharVector("str", allocator);
        VarBinaryVector bin = new VarBinaryVector("bin", allocator);
        DecimalVector num = new DecimalVector("num", allocator, 38, 9);
        DateDayVector date = new DateDayVector("date", allocator);
        TimeMicroVector time = new TimeMicroVector("time", allocator);
        TimeStampMicroTZVector ts = new TimeStampMicroTZVector("ts", allocator, "UTC");
        StructVector rec = StructVector.empty("rec", allocator);
        BigIntVector a = rec.addOrGet("a", FieldType.nullable(new org.apache.arrow.vector.types.pojo.ArrowType.Int(64, true)), BigIntVector.class);
        VarCharVector b = rec.addOrGet("b", FieldType.nullable(new org.apache.arrow.vector.types.pojo.ArrowType.Utf8()), VarCharVector.class);
        ListVector rep = ListVector.empty("rep", allocator);
        TimeStampMicroVector dt = new TimeStampMicroVector("dt", allocator);
        i64.setSafe(0, -42);
        f64.setSafe(0, 1.5);
        bool.setSafe(0, 1);
        str.setSafe(0, "h\u00e9".getBytes("UTF-8"));
        bin.setSafe(0, new byte[] { 1, 2, 3 });
        num.setSafe(0, new BigDecimal("-123.450000000"));
        date.setSafe(0, 19000);
        time.setSafe(0, 3723004005L);
        ts.setSafe(0, 1700000000123456L);
        rec.setIndexDefined(0);
        a.setSafe(0, 7);
        b.setSafe(0, "x".getBytes());
        // Row 1 of the record is null as a whole; row 2 is defined, but its member a is left null.
        rec.setNull(1);
        rec.setIndexDefined(2);
        b.setSafe(2, "y".getBytes());
        UnionListWriter writer = rep.getWriter();
        writer.startList();
        writer.bigInt().writeBigInt(1);
        writer.bigInt().writeBigInt(2);
        writer.endList();
        // The list writer skips row 1, leaving that list null, and writes an empty list at row 2.
        writer.setPosition(2);
        writer.startList();
        writer.endList();
        dt.setSafe(0, 1700000000123456L);
        List<FieldVector> vectors = Arrays.<FieldVector>asList(i64, f64, bool, str, bin, num, date, time, ts, rec, rep, dt);
        VectorSchemaRoot root = new VectorSchemaRoot(vectors);
        // The same vectors are serialized twice, with three rows and with none, giving a full
        // batch and an empty one.
        root.setRowCount(3);
        Storage.ReadRowsResponse full = arrowResponse(root);
        root.setRowCount(0);
        Storage.ReadRowsResponse empty = arrowResponse(root);
        ByteArrayOutputStream schemaBytes = new ByteArrayOutputStream();
        // The schema is serialized as its own IPC message and read back with ArrowMessageReader.
        MessageSerializer.serialize(new WriteChannel(Channels.newChannel(schemaBytes)), root.getSchema());
        ArrowMessageReader schemaReader = new ArrowMessageReader(schemaBytes.toByteArray());
        ArrowSchema schema = schemaReader.readSchema(schemaReader.readMessage().getHeader());

        // Type codes for Arrow, the same as TYPES except at index 6, the num field.
        int[] typeCodes = { 0, 0, 0, 0, 0, 0, 0, 2, 3, 1, 0, 0, 0, 0, 4 };
        RowBatchSink sink = new RowBatchSink();
        ArrowRowReader reader = arrowReader(sink, schema, COLUMNS, typeCodes);
        // The empty batch comes first and must add no rows before the full batch is read.
        reader.onMessage(new BigQueryStorageRequest(empty));
        reader.onMessage(new BigQueryStorageRequest(full));
        // flush is called before checking, since the reader may still hold rows.
        reader.flush();
        assertNull(sink.error);
        assertEquals(3, sink.committed.size());
        List<String> row0 = new ArrayList<String>(ROW0);
        row0.add(DATETIME_TEXT);
        assertEquals(row0, sink.committed.get(0));
        // The all-null row fills thirteen columns, the record counting for two.
        assertEquals(Arrays.asList(new String[13]), sink.committed.get(1));
        // Row 2 keeps b "y" in column 10; the empty list and the unset DATETIME both read as null.
        assertEquals(Arrays.asList(null, null, null, null, null, null, null, null, null, null, "y", null, null), sink.committed.get(2));

        // Records as JSON text: the record spans one column, and the limit ends the stream.
        int[] jsonColumns = COLUMNS.clone();
        jsonColumns[10] = 1;
        RowBatchSink jsonSink = new RowBatchSink();
        ArrowRowReader jsonReader = arrowReader(jsonSink, schema, jsonColumns, typeCodes);
        // With raw values off and the record counted as one column, the record comes out as JSON
        // object text.
        jsonReader.setRawValues(false);
        jsonReader.setLimit(1);
        jsonReader.onMessage(new BigQueryStorageRequest(full));
        // The second batch arrives after the limit of one row is reached: nothing more is
        // committed, and the sink is marked ended.
        jsonReader.onMessage(new BigQueryStorageRequest(full));
        jsonReader.flush();
        assertTrue(jsonSink.ended);
        assertNull(jsonSink.error);
        assertEquals(1, jsonSink.committed.size());
        // With the record as one column, each row has twelve values, so the record, the list and
        // the DATETIME sit at positions 9 to 11.
        assertEquals(Arrays.asList("{\"a\":7,\"b\":\"x\"}", "[1,2]", DATETIME_TEXT), jsonSink.committed.get(0).subList(9, 12));
        // Closing the root releases the vectors' buffers.
        root.close();
    }

    @Test
    public void aNullRecordMemberIsNullInTheJson() throws Exception {
        // A one-field table: a record with a DOUBLE lat that is set and a DATE since that is never
        // set.
        StructVector rec = StructVector.empty("rec", new RootAllocator());
        rec.addOrGet("lat", FieldType.nullable(new org.apache.arrow.vector.types.pojo.ArrowType.FloatingPoint(
            org.apache.arrow.vector.types.FloatingPointPrecision.DOUBLE)), Float8Vector.class).setSafe(0, 51.5);
        rec.addOrGet("since", FieldType.nullable(new org.apache.arrow.vector.types.pojo.ArrowType.Date(
            org.apache.arrow.vector.types.DateUnit.DAY)), DateDayVector.class);
        rec.setIndexDefined(0);
        VectorSchemaRoot root = new VectorSchemaRoot(Arrays.<FieldVector>asList(rec));
        root.setRowCount(1);
        ByteArrayOutputStream schemaBytes = new ByteArrayOutputStream();
        MessageSerializer.serialize(new WriteChannel(Channels.newChannel(schemaBytes)), root.getSchema());
        ArrowMessageReader schemaReader = new ArrowMessageReader(schemaBytes.toByteArray());
        RowBatchSink sink = new RowBatchSink();
        ArrowRowReader reader = new ArrowRowReader(sink, schemaReader.readSchema(schemaReader.readMessage().getHeader()));
        // The tables are written for this schema: the record skips itself and its two members,
        // each fills one column, and nothing is a JSON-flagged array.
        reader.setSkipCounts(new int[] { 0, 3, 1, 1 });
        reader.setNullCounts(new int[] { 0, 1, 1, 1 });
        reader.setJsonFlags(new boolean[4]);
        reader.setTypeCodes(new int[4]);
        // With raw values off, the record becomes one JSON text in which the unset member appears
        // as null rather than being left out.
        reader.setRawValues(false);
        reader.onMessage(new BigQueryStorageRequest(arrowResponse(root)));
        reader.flush();
        assertNull(sink.error);
        assertEquals(Arrays.asList("{\"lat\":51.5,\"since\":null}"), sink.committed.get(0));
    }

    /**
     * Reader setup: SKIPS and ARRAYS are shared by every Arrow case, while the column counts and
     * type codes change per case.
     */
    private static ArrowRowReader arrowReader(RowBatchSink sink, ArrowSchema schema, int[] nullCounts, int[] typeCodes) {
        ArrowRowReader reader = new ArrowRowReader(sink, schema);
        reader.setSkipCounts(SKIPS);
        reader.setNullCounts(nullCounts);
        reader.setJsonFlags(ARRAYS);
        reader.setTypeCodes(typeCodes);
        return reader;
    }

    private static Storage.ReadRowsResponse arrowResponse(VectorSchemaRoot root) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The batch is closed once it has been serialized.
        try (ArrowRecordBatch batch = new VectorUnloader(root).getRecordBatch()) {
            MessageSerializer.serialize(new WriteChannel(Channels.newChannel(out)), batch);
        }
        // The row count is copied from the root, three or zero, so the response matches the batch
        // it carries.
        return Storage.ReadRowsResponse.newBuilder().setArrowRecordBatch(ArrowProto.ArrowRecordBatch.newBuilder()
            .setSerializedRecordBatch(ByteString.copyFrom(out.toByteArray())).setRowCount(root.getRowCount())).build();
    }

    /**
     * Avro writer schema with the same fields: every field is a null union except rep, which is a
     * plain array, and dt is a string tagged as datetime.
     */
    private static final String AVRO_SCHEMA = "{\"type\":\"record\",\"name\":\"__root__\",\"fields\":["
        + "{\"name\":\"i64\",\"type\":[\"null\",\"long\"]},{\"name\":\"f64\",\"type\":[\"null\",\"double\"]},"
        + "{\"name\":\"bool\",\"type\":[\"null\",\"boolean\"]},{\"name\":\"str\",\"type\":[\"null\",\"string\"]},"
        + "{\"name\":\"bin\",\"type\":[\"null\",\"bytes\"]},"
        + "{\"name\":\"num\",\"type\":[\"null\",{\"type\":\"bytes\",\"logicalType\":\"decimal\",\"precision\":38,\"scale\":9}]},"
        + "{\"name\":\"date\",\"type\":[\"null\",{\"type\":\"int\",\"logicalType\":\"date\"}]},"
        + "{\"name\":\"time\",\"type\":[\"null\",{\"type\":\"long\",\"logicalType\":\"time-micros\"}]},"
        + "{\"name\":\"ts\",\"type\":[\"null\",{\"type\":\"long\",\"logicalType\":\"timestamp-micros\"}]},"
        + "{\"name\":\"rec\",\"type\":[\"null\",{\"type\":\"record\",\"name\":\"__rec\",\"fields\":["
        + "{\"name\":\"a\",\"type\":[\"null\",\"long\"]},{\"name\":\"b\",\"type\":[\"null\",\"string\"]}]}]},"
        + "{\"name\":\"rep\",\"type\":{\"type\":\"array\",\"items\":\"long\"}},"
        + "{\"name\":\"dt\",\"type\":[\"null\",{\"type\":\"string\",\"logicalType\":\"datetime\"}]}]}";

    /**
     * The same three rows as Avro: raw rows from a blocking encoder (arrays as negative counts with
     * a byte size), and container files with the null and deflate codecs fed in two chunks.
     */
    @Test
    public void avroRowsAndContainerFilesBecomeRows() throws Exception {
        org.apache.avro.Schema schema = new org.apache.avro.Schema.Parser().parse(AVRO_SCHEMA);
        // The record's own schema is the second branch of its null union.
        org.apache.avro.Schema recSchema = schema.getField("rec").schema().getTypes().get(1);
        GenericRecord full = new GenericData.Record(schema);
        full.put("i64", -42L);
        full.put("f64", 1.5);
        full.put("bool", true);
        full.put("str", "h\u00e9");
        full.put("bin", ByteBuffer.wrap(new byte[] { 1, 2, 3 }));
        // Avro decimal bytes are the unscaled two's-complement integer; the scale 9 comes from the
        // schema.
        full.put("num", ByteBuffer.wrap(new BigDecimal("-123.450000000").unscaledValue().toByteArray()));
        full.put("date", 19000);
        full.put("time", 3723004005L);
        full.put("ts", 1700000000123456L);
        GenericRecord record = new GenericData.Record(recSchema);
        record.put("a", 7L);
        record.put("b", "x");
        full.put("rec", record);
        full.put("rep", Arrays.asList(1L, 2L));
        // DATETIME in Avro is text with a T separator; the collector turns it into ticks, not
        // text.
        full.put("dt", "2023-11-14T22:13:20.123456");
        GenericRecord nulls = new GenericData.Record(schema);
        // rep is not nullable, so even the null row needs an empty list.
        nulls.put("rep", new ArrayList<Long>());
        GenericRecord partial = new GenericData.Record(schema);
        GenericRecord partialRecord = new GenericData.Record(recSchema);
        partialRecord.put("b", "y");
        partial.put("rec", partialRecord);
        partial.put("rep", new ArrayList<Long>());
        List<GenericRecord> records = Arrays.asList(full, nulls, partial);

        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        org.apache.avro.io.BinaryEncoder encoder = EncoderFactory.get().blockingBinaryEncoder(raw, null);
        GenericDatumWriter<GenericRecord> datumWriter = new GenericDatumWriter<GenericRecord>(schema);
        for (GenericRecord row : records) {
            datumWriter.write(row, encoder);
        }
        encoder.flush();
        Storage.ReadRowsResponse response = Storage.ReadRowsResponse.newBuilder().setAvroRows(AvroProto.AvroRows.newBuilder()
            .setSerializedBinaryRows(ByteString.copyFrom(raw.toByteArray())).setRowCount(3)).build();

        RowBatchSink sink = new RowBatchSink();
        // The raw rows carry no file header, so the collector is given the parsed schema.
        JsonRowCollector collector = avroCollector(sink, new AvroSchemaParser().parse(AVRO_SCHEMA));
        // With a flush threshold of 2, two rows are committed while the message is read, and the
        // third waits for flush.
        collector.setFlushThreshold(2);
        collector.onMessage(new BigQueryStorageRequest(response));
        assertEquals(2, sink.committed.size());
        collector.flush();
        assertNull(sink.error);
        List<String> row0 = new ArrayList<String>(ROW0);
        row0.add(DATETIME_TICKS);
        List<Vector> expected = Arrays.asList(new Vector<String>(row0), new Vector<String>(Arrays.asList(new String[13])),
            new Vector<String>(Arrays.asList(null, null, null, null, null, null, null, null, null, null, "y", null, null)));
        assertEquals(expected, sink.committed);

        // Each codec writes a complete container file; the collector gets no schema because the
        // file header carries one.
        for (CodecFactory codec : new CodecFactory[] { CodecFactory.nullCodec(), CodecFactory.deflateCodec(6) }) {
            ByteArrayOutputStream file = new ByteArrayOutputStream();
            DataFileWriter<GenericRecord> fileWriter = new DataFileWriter<GenericRecord>(datumWriter).setCodec(codec);
            // An extra metadata entry sits beside the codec entry, so the reader has to pick the
            // codec by its key.
            fileWriter.setMeta("writer", "a key of its own, not the codec");
            fileWriter.create(schema, file);
            for (GenericRecord row : records) {
                fileWriter.append(row);
            }
            fileWriter.close();
            byte[] bytes = file.toByteArray();
            RowBatchSink fileSink = new RowBatchSink();
            JsonRowCollector fileCollector = avroCollector(fileSink, null);
            RowDataDecoder decoder = new RowDataDecoder(fileCollector);
            // The full length is declared first, then the bytes arrive as a 100-byte chunk and the
            // rest, so decoding has to resume across the split.
            decoder.setMessageLength(bytes.length);
            decoder.decodeFramed(bytes, 0, 100);
            decoder.decodeFramed(bytes, 100, bytes.length - 100);
            fileCollector.flush();
            // Both codecs must give exactly the rows of the raw encoding.
            assertEquals(expected, fileSink.committed);
        }
    }

    /**
     * Thirteen output columns, with the shared skip, count, array and type tables.
     */
    private static JsonRowCollector avroCollector(RowBatchSink sink, AvroSchema schema) {
        JsonRowCollector collector = new JsonRowCollector(sink, schema);
        collector.setColumnCount(13);
        collector.setFieldSkips(SKIPS);
        collector.setFieldCounts(COLUMNS);
        collector.setArrayFlags(ARRAYS);
        collector.setFieldTypes(TYPES);
        return collector;
    }
}
