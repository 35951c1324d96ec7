/*
 * Sends rows to BigQuery as bigquery#tableDataInsertAllRequest JSON bodies. It splits the rows
 * into batches capped by row count and body length, and keeps up to maxInFlight requests open at
 * once. insertRows builds each body and hands it to startRequest. throttle and awaitOldest wait
 * for finished requests, and collectResults passes their per-row outcomes to reportRows in batch
 * order. The lists requests, requestBodies, rowsPerRequest and rowCounts share one slot per batch.
 * On a failure, retryFailedBatch drains the open requests and resends the failed bodies with
 * doubling back-off; if some still fail, it reports rejected and unsent rows, and the load stops.
 */
package DalbeNia;

import java.util.ArrayList;
import java.util.Vector;

class BatchInsertRequest extends BaseInsertRequest {

  public static final int MAX_ROWS_PER_REQUEST = 10000;
  public static final int MAX_PAYLOAD_BYTES = 10 * 1024 * 1024;
  /**
   * Default cap is 10 MiB / 4 = 2,621,440. It is compared against StringBuilder lengths, so it
   * counts chars, not encoded bytes.
   */
  public static final int DEFAULT_REQUEST_BYTES = MAX_PAYLOAD_BYTES / 4;

  private String batchPrefix;
  private int maxInFlight;
  private int retryBackoffMillis;
  private int maxRetries;

  private int maxRequestBytes;

  /**
   * A slot turns null once its request has finished or failed, which is what collectResults(false)
   * waits for.
   */
  private ArrayList<ResponseHandle> requests;
  /**
   * These are per-batch response items; an empty list means the response listed no rows. The list
   * is set to null after the batch is reported.
   */
  private ArrayList<ArrayList<ItemInfo>> rowsPerRequest;
  private ArrayList<Integer> rowCounts;

  /**
   * Counts requests started and not yet accounted for. startRequest raises it, and each caller of
   * awaitOldest lowers it after the call returns.
   */
  private int inFlight;
  private int requestCount;
  /**
   * nextToCollect is the first batch not yet reported, so results reach the sink in batch order
   * even when later requests finish first.
   */
  private int nextToCollect;
  private int affectedRows;
  private ArrayList<String> requestBodies;

  /**
   * Starts at reader.getRowCount() and drops by a batch's row count when that batch succeeds or is
   * given up.
   */
  private int unsentRows;
  /**
   * retrying stays true after a retry run gives up, which stops insertRows from reading more rows.
   * failedFlags marks slots awaiting a resend and exists only during a retry run.
   */
  private boolean retrying;
  private boolean[] failedFlags;

  public BatchInsertRequest(ConnectionProperties connectionInfo, ItemInfo requestInfo,
          ResultSink resultSink, String batchPrefix, int maxInFlight,
          int retryBackoffMillis, int maxRetries) {
    super(connectionInfo, requestInfo, resultSink);

    this.batchPrefix = batchPrefix;
    this.maxInFlight = maxInFlight;
    this.retryBackoffMillis = retryBackoffMillis;
    this.maxRetries = maxRetries;
    this.maxRequestBytes = DEFAULT_REQUEST_BYTES;
  }

  public void setMaxRequestBytes(int value) {
    maxRequestBytes = value;
  }

  /**
   * The handle may make only one attempt, so resending happens only through retryFailedBatch. The
   * timeout comes from the Timeout attribute and defaults to 60.
   */
  private ResponseHandle startRequest(String sendId, String body, int rowCount) throws CoreException {
    ItemInfo ni = connection.createItem();
    PlatformUtil.copyAttributes(requestInfo, ni, true);

    ni.put("Request", body);
    ni.put("LoggingBatchId", sendId);

    ResponseHandle handle = connection.execute(new BigQueryInsertCommand(), ni);
    handle.setBufferSize(10000);
    handle.setMaxAttempts(1);
    handle.setTimeout(PlatformUtil.parseInt(requestInfo.get("Timeout"), 60));
    handle.poll(0);

    // During a retry the slot already exists. The caller stores the handle with requests.set, and
    // requestBodies keeps the body so it can be resent.
    if (!retrying) {
      requests.add(handle);
      requestBodies.add(body);
      rowsPerRequest.add(new ArrayList<>());
      rowCounts.add(rowCount);
    }
    inFlight++;

    return handle;
  }

  /**
   * It scans slots from the first and returns at the first request that has ended, draining that
   * request's items into rowsPerRequest. It loops until some request ends, so call it only while
   * inFlight > 0. It never lowers inFlight itself.
   */
  private void awaitOldest() throws CoreException {
    while (true) {
      for (int i = 0; i < requests.size(); i++) {
        ResponseHandle handle = requests.get(i);
        ArrayList<ItemInfo> rowInfos = rowsPerRequest.get(i);
        if (handle != null) {
          boolean error = false;
          try {
            while (handle.poll(10)) {
              rowInfos.add(handle.nextItem());
            }
          } catch (ResponseException e) {
            error = true;
          }
          // The slot is cleared and the handle closed before the outcome is handled, so later
          // scans skip it.
          if (error || handle.isComplete()) {
            requests.set(i, null);
            handle.close();
            // A first failure starts a retry run from inside this call. A failure during a retry
            // run only flags the slot.
            if (error) {
              if (!retrying) {
                retryFailedBatch(i);
              }
              else {
                failedFlags[i] = true;
              }
              return;
            }
            // Only a success lowers unsentRows and drops the body; a failed batch keeps its body
            // for resending.
            unsentRows -= rowCounts.get(i);
            requestBodies.set(i, null);
            return;
          }
        }
      }
    }
  }

  /**
   * Each item becomes six columns: "False"/"True", "1"/"0", message, errors_debuginfo, "0"/"1" and
   * index. Any non-empty message is an error, and it is thrown when there is no resultSink. Rows
   * are placed by index, so items with indexes 2 and 0 give rows 0, null, 2.
   */
  private int reportRows(ArrayList<ItemInfo> rowInfos, int rowCount) throws Exception {
    ArrayList<Vector> orderedRows = new ArrayList<>();
    for (ItemInfo ni : rowInfos) {
      String message = ni.get("message");
      boolean isError = !PlatformUtil.isNullOrEmpty(message);

      String index = ni.get("index");
      int rowIndex = PlatformUtil.parseInt(index, -1);

      if (isError && resultSink == null) {
        throw new CoreException("BigQuery", "Could not process bulk insert request: " + message);
      }

      Vector<String> row = new Vector<>();
      row.add(isError ? "False" : "True");
      row.add(isError ? "1" : "0");
      row.add(message);

      row.add(ni.get("errors_debuginfo"));
      row.add(isError ? "0" : "1");
      row.add(index);

      while (rowIndex >= orderedRows.size()) {
        orderedRows.add(null);
      }
      orderedRows.set(rowIndex, row);
    }

    // The batch counts as affected only when the response listed no rows. A single listed row,
    // error or not, makes the whole batch count 0.
    int affectedCount = rowInfos.size() == 0 ? rowCount : 0;

    if (resultSink == null) {
      return affectedCount;
    }

    // With no items, every row of the batch is reported as a success, numbered 0 to rowCount-1.
    if (rowInfos.size() == 0) {
      for (int i = 0; i < rowCount; i++) {
        Vector<String> columns = new Vector<>();
        columns.add("True");
        columns.add("0");
        columns.add("Success");
        columns.add("CREATED");
        columns.add("1");
        columns.add(i + "");

        resultSink.addRow(ResultSink.ROW_RESULT, columns);
      }
    }
    else {
      for (Vector<String> row : orderedRows) {
        resultSink.addRow(ResultSink.ROW_RESULT, row);
      }
    }

    return affectedCount;
  }

  /**
   * Without flush, it stops at the first batch whose request is still open, so an early finisher
   * waits for the batches before it. With flush, it reports everything up to requestCount.
   */
  private void collectResults(boolean flush) throws CoreException {
    while (nextToCollect < requestCount && (flush || requests.get(nextToCollect) == null)) {
      try {
        affectedRows += reportRows(rowsPerRequest.get(nextToCollect), rowCounts.get(nextToCollect));
      } catch (Exception e) {
        throw new CoreException("BigQuery", PlatformUtil.getErrorMessage(e), e);
      }
      rowsPerRequest.set(nextToCollect, null);
      nextToCollect++;
    }
  }

  /**
   * It lowers inFlight for the failed request and waits for every other open one, flagging further
   * failures. Each round sleeps, then resends the flagged bodies one at a time, and a repeat
   * failure ends the round early. With retryBackoffMillis 500 and maxRetries 3, the sleeps are
   * 500, 1000 and 2000 ms.
   */
  private void retryFailedBatch(int index) throws CoreException {
    retrying = true;

    inFlight--;

    failedFlags = new boolean[requests.size()];
    failedFlags[index] = true;

    while (inFlight > 0) {
      awaitOldest();
      inFlight--;
    }

    int failures = 0;
    for (int i = 0; i < failedFlags.length; i++) {
      if (failedFlags[i]) {
        failures++;
      }
    }

    int backoff = retryBackoffMillis;
    for (int i = 0; i < maxRetries && failures != 0; i++) {
      try {
        Thread.sleep(backoff);
      } catch (InterruptedException e) {
        // Ignore and continue to next retry.
      }

      backoff *= 2;

      for (int k = 0; k < failedFlags.length; k++) {	      
        if (failedFlags[k]) {
          ResponseHandle handle = startRequest(batchPrefix + ":" +
                  "retry-batch-" + (k + 1), requestBodies.get(k), rowCounts.get(k));
          requests.set(k, handle);
          failedFlags[k] = false;

          awaitOldest();
          if (failedFlags[k]) {
            break;
          }
          failures--;
        }
      }
    }
    // The caller of awaitOldest lowers inFlight after this returns, so setting it to 1 leaves 0,
    // since nothing is open now.
    inFlight = 1;

    // When giving up, each row of a still-failed batch gets a rejection item, and every started
    // batch is reported. The remaining unsentRows are then reported as never sent, indexed from 0,
    // and retrying stays true.
    if (failures > 0) {
      if (resultSink == null) {
        throw new CoreException("BigQuery", "Batch insert failed because the project quota limit was exceeded");
      }

      for (int i = 0; i < failedFlags.length; i++) {
        if (failedFlags[i]) {
          ArrayList<ItemInfo> rowInfos = rowsPerRequest.get(i);
          for (int k = 0; k < rowCounts.get(i); k++) {
            ItemInfo ni = connection.createItem();
            ni.put("message", "This row was rejected because the project quota limit was exceeded.");
            ni.put("index", k + "");
            rowInfos.add(ni);
          }
          unsentRows -= rowCounts.get(i);
        }
      }

      collectResults(true);

      ArrayList<ItemInfo> rowInfos = new ArrayList<>();
      for (int i = 0; i < unsentRows; i++) {
        ItemInfo ni = connection.createItem();
        ni.put("message", "This row was never sent to BigQuery because the project quota limit was exceeded.");
        ni.put("index", i + "");
        rowInfos.add(ni);
      }
      try {
        reportRows(rowInfos, unsentRows);
      }
      catch (Exception e) {
        throw new CoreException("BigQuery", "Could not report failed batch status: " +
                PlatformUtil.getErrorMessage(e), e);
      }
    } else {
      // Every resend succeeded, so loading continues and finished batches are reported in order.
      retrying = false;
      failedFlags = null;

      collectResults(false);
    }
  }

  /**
   * Blocks only when maxInFlight requests are open. A failure found while waiting can start a
   * retry run, so callers check retrying afterwards.
   */
  private void throttle() throws CoreException {
    if (inFlight == maxInFlight) {
      awaitOldest();
      inFlight--;
      collectResults(false);
    }
  }

  /**
   * Each row's selected columns are written through their ColumnWriters into one JSON object.
   * Fields that columnState treats as record members are held back and appended after the plain
   * fields. When a retry run gives up, reading stops. Otherwise every open request is awaited and
   * all batches are reported.
   */
  @Override
  public void insertRows(RowReader reader, int[] columns, Argument[] outputParams) throws CoreException {
    prepare();

    String batchHeader = "{\"kind\":\"bigquery#tableDataInsertAllRequest\",\"rows\":[";
    String batchFooter = "]}";

    StringBuilder batchBuilder = new StringBuilder();
    StringBuilder valueBuilder = new StringBuilder();
    StringBuilder fieldBuilder = new StringBuilder();

    requests = new ArrayList<ResponseHandle>();
    rowCounts = new ArrayList<Integer>();
    rowsPerRequest = new ArrayList<>();
    requestBodies = new ArrayList<String>();
    nextToCollect = 0;
    inFlight = 0;
    affectedRows = 0;
    unsentRows = reader.getRowCount();
    retrying = false;

    String batchPrefix = this.batchPrefix + ":batch-";
    requestCount = 0;
    int batchRows = 0;

    // Counts down per row; 0 means the current row is the last one, which forces its batch to be
    // sent.
    int rowCount = reader.getRowCount();

    boolean batchHasRows = false;

    ColumnState columnState = new ColumnState();

    ColumnWriter[] columnWriters = createColumnWriters(outputParams);

    while (reader.next()) {
      rowCount--;
      fieldBuilder.setLength(0);

      if (batchRows == 0) {
        batchBuilder.append(batchHeader);
      } else {
        // batchHasRows is true once the batch holds a row, so the next row needs a leading
        // comma.
        batchHasRows = true;
      }
      batchRows++;

      fieldBuilder.append("{\"json\":{");
      boolean nothingWritten = true;

      for (int s = 0; s < columns.length; s++) {
        valueBuilder.setLength(0);

        ColumnWriter columnWriter = columnWriters[s];
        String value;

        try {
          value = reader.getString(columns[s]);
        } catch (Exception e) {
          throw new CoreException("BigQuery", PlatformUtil.getErrorMessage(e), e);
        }

        columnWriter.write(value, valueBuilder);

        if (columnState.isRecordMember(columnWriter.name)) {
          columnState.set(columnWriter.name, valueBuilder.toString());
        } else {
          if (!nothingWritten) {
            fieldBuilder.append(",");
          }
          nothingWritten = false;

          fieldBuilder.append("\"").append(columnWriter.name).append("\":");
          fieldBuilder.append(valueBuilder.toString());
        }
      }

      columnState.appendTo(fieldBuilder, nothingWritten);
      columnState.clear();

      fieldBuilder.append("}}");

      // A row that would push the body past the limit is kept out of it. The batch is sent with
      // batchRows - 1 rows, and this row starts the next batch. A row alone in its batch stays.
      if (batchRows > 1 && fieldBuilder.length() + batchBuilder.length() + batchFooter.length() >
              maxRequestBytes) {
        throttle();
        if (!retrying) {
          batchBuilder.append(batchFooter);
          requestCount++;
          startRequest(batchPrefix + requestCount, batchBuilder.toString(),
                  batchRows - 1);

          batchBuilder.setLength(0);
          batchBuilder.append(batchHeader);

          batchBuilder.append(fieldBuilder.toString());
          batchRows = 1;
          batchHasRows = true;

          // The last row started a new batch, so send it now.
          if (rowCount == 0) {
            throttle();
            if (retrying) {
              break;
            }
            batchBuilder.append(batchFooter);
            requestCount++;
            startRequest(batchPrefix + requestCount, batchBuilder.toString(), batchRows);

            batchBuilder.setLength(0);
            batchHasRows = false;
            batchRows = 0;
          }
        } else {
          break;
        }
      } else {
        if (batchHasRows) {
          batchBuilder.append(",");
        }
        batchBuilder.append(fieldBuilder.toString());

        // For example, with a large enough byte cap, 25,000 rows go out as batches of 10,000,
        // 10,000 and 5,000; the last is sent because rowCount reached 0.
        if (batchRows == MAX_ROWS_PER_REQUEST || rowCount == 0) {
          throttle();
          if (!retrying) {
            batchBuilder.append(batchFooter);
            requestCount++;
            startRequest(batchPrefix + requestCount, batchBuilder.toString(), batchRows);

            batchBuilder.setLength(0);
            batchHasRows = false;
            batchRows = 0;
          } else {
            break;
          }
        }
      }
    }

    while (inFlight > 0) {
      awaitOldest();
      inFlight--;
    }
    // After a give-up, retryFailedBatch has already reported everything.
    if (!retrying) {
      collectResults(true);
    }
    // affectedRows counts only rows of batches whose response listed no rows.
    if (reportAffectedRows) {
      connection.setValue("@affectedrows", affectedRows + "");
      connection.commit();
    }
  }

}
