/*
 * Turns Avro rows from BigQuery Storage ReadRowsResponse messages into row Vectors and hands them
 * to a RowBatchSink in batches. onMessage feeds the bytes to a RowDataDecoder, which calls back
 * with record starts (onStringValue), record ends, array bounds and values. Top-level values are
 * formatted as strings, indexed by valueIndex into the per-column arrays, which the setters must
 * fill before the first message. Nested objects and arrays become one JSON text cell built with
 * JsonBuilder. An error or the row limit sets failed, and every later callback then does nothing.
 */
package DalbeNia;

import java.util.ArrayList;
import java.util.Vector;

import com.google.cloud.bigquery.storage.v1beta1.Storage;

class JsonRowCollector implements RowListener, ResultHandler {

  private RowBatchSink batchSink;

  private RowDataDecoder byteDecoder;
  private ArrayList<Vector> batch;

  /**
   * maxRows is -1 for no limit; batchSize is the row count at which a batch is committed.
   */
  private int maxRows;
  private int rowCount;
  private int batchSize;

  /**
   * Set through setRawValues. When false, records nested in a row are kept as JSON text instead of
   * being walked as columns.
   */
  private boolean atRowStart;
  private boolean inRecord;

  private boolean failed;

  private int columnCount;
  /**
   * All are indexed by valueIndex. fieldSkips is how far a null or skipped value moves it,
   * fieldCounts how many null cells it adds, arrayFlags whether an array column is kept, and
   * fieldTypes the code passed to formatValue.
   */
  private int[] fieldSkips;
  private int[] fieldCounts;
  private boolean[] arrayFlags;
  private int[] fieldTypes;

  private Vector currentRow;
  private int valueIndex;

  /**
   * nestingDepth counts open objects and arrays rendered as text. skipDepth counts nested records
   * walked as columns, so their ends are not taken as the row's end. skipping discards an array
   * column's events. namedStart records that the previous start had a non-internal name.
   */
  private int nestingDepth;
  private int skipDepth;
  private boolean skipping;
  private boolean namedStart;

  private JsonBuilder textBuffer;
  /**
   * Holds one entry per counted start, 1 for a start that opened nothing, so each end pops its
   * match.
   */
  private FlagStack flagStack;

  JsonRowCollector(RowBatchSink batchSink, AvroSchema schema) {
    this.batchSink = batchSink;

    byteDecoder = new RowDataDecoder(this);
    byteDecoder.setSchema(schema);

    maxRows = -1;
    rowCount = 0;

    atRowStart = true;

    nestingDepth = 0;
    textBuffer = new JsonBuilder();
    flagStack = new FlagStack();

    failed = false;
  }

  @Override
  public void setLimit(int maxRows) {
    this.maxRows = maxRows;
  }

  @Override
  public void setFlushThreshold(int batchSize) {
    this.batchSize = batchSize;
  }

  @Override
  public void setRawValues(boolean atRowStart) {
    this.atRowStart = atRowStart;
  }

  @Override
  public void onMessage(BigQueryStorageRequest request) {
    if (failed) {
      return;
    }
    try {
      byte[] byteString = ((Storage.ReadRowsResponse)request.getRequest()).getAvroRows().getSerializedBinaryRows().toByteArray();
      byteDecoder.decodeBuffer(byteString, 0, byteString.length);
    } catch (Exception e) {
      fail(e);
    }
  }

  @Override
  public void flush() throws CoreException {
    // Commits the partly filled batch left at the end; full batches were already committed and set
    // to null in onRecordEnd.
    if (batch != null && batch.size() > 0) {
      batchSink.commitBatch();
    }
  }

  @Override
  public void onSchema(AvroSchema schema) {
  }

  @Override
  public void onStringValue(String text) {
    if (failed) {
      return;
    }

    // A start event while nested, or inside a record when atRowStart is false, opens a nested
    // object that is captured as text. Only the outermost one resets the buffer, and it gets no
    // name. A record field starts twice, with its name and then its type name: the type name
    // opens no second object (its end pops 1), and a record in an array gets no name.
    if (nestingDepth > 0 || (!atRowStart && inRecord)) {
      boolean typeStart = isInternalName(text) && namedStart;
      namedStart = !isInternalName(text);
      flagStack.push(typeStart ? 1 : 0);
      if (typeStart) {
        return;
      }
      if (nestingDepth == 0) {
        textBuffer.reset();
      }
      if (!skipping) {
        textBuffer.beginObject(nestingDepth == 0 || isInternalName(text) ? null : text);
      }
      nestingDepth++;
      return;
    }

    // Inside a row, a named start is a nested record walked as columns: it advances valueIndex and
    // raises skipDepth. Outside a row, a start opens a new row with valueIndex at 1.
    if (inRecord) {
      boolean isInternal = isInternalName(text);
      flagStack.push(isInternal ? 1 : 0);
      if (!isInternal) {
        valueIndex++;
        skipDepth++;
      }
    } else {
      currentRow = new Vector(columnCount);
      skipDepth = 0;
      inRecord = true;
      valueIndex = 1;
    }
  }

  @Override
  public void onRecordEnd() {
    if (failed) {
      return;
    }

    if (nestingDepth > 0) {
      // A 1 marks a type-name start that opened no object, so its end closes nothing.
      if (flagStack.pop() == 1) {
        return;
      }
      nestingDepth--;
      if (!skipping) {
        textBuffer.endObject();
      }
      if (nestingDepth == 0) {
        if (!skipping) {
          String value = textBuffer.getText();
          // An empty object becomes a null cell.
          if (value.equals("{}")) {
            currentRow.addElement(null);
          }
          else {
            currentRow.addElement(value);
          }
          valueIndex++;
        }
        skipping = false;
      }
    } else {
      // An internal-name end leaves skipDepth unchanged.
      if (skipDepth > 0) {
        boolean isInternal = flagStack.pop() == 1;
        if (!isInternal) {
          skipDepth--;
        }
      } else {
        // End of a row: the batch is fetched from the sink on demand and replaced after each
        // commit.
        inRecord = false;
        if (batch == null) {
          try {
            batch = batchSink.getBatch();
          } catch(CoreException e) {
            fail(e);
            return;
          }
        }
        batch.add(currentRow);

        rowCount++;
        // Reaching the limit sets failed before the commit check, so a full batch still goes out.
        // fail(null) then reports the stop with no exception.
        if (maxRows != -1 && rowCount == maxRows) {
          failed = true;
        }

        if (batch.size() == batchSize) {
          try {
            batchSink.commitBatch();
          } catch (CoreException e) {
            fail(e);
            return;
          }
          batch = null;
        }

        if (failed) {
          fail(null);
        }
      }
    }
  }

  @Override
  public void onArrayStart(String name) {
    if (failed) {
      return;
    }

    // At top level the array is a column. When arrayFlags marks it off, its null cells are added
    // at once and its events are ignored until the matching end. Depth rises in both cases.
    if (nestingDepth == 0) {
      skipping = !arrayFlags[valueIndex];
      if (skipping) {
        int count = fieldCounts[valueIndex];
        valueIndex += fieldSkips[valueIndex];
        for (int i = 0; i < count; i++) {
          currentRow.addElement(null);
        }
      } else {
        textBuffer.reset();
        textBuffer.beginArray(null);
      }
    } else {
      if (!skipping) {
        textBuffer.beginArray(name);
      }
    }

    nestingDepth++;
  }

  @Override
  public void onArrayEnd() {
    if (failed) {
      return;
    }

    nestingDepth--;
    if (!skipping) {
      textBuffer.endArray();
    }

    if (nestingDepth == 0) {
      if (!skipping) {
        String value = textBuffer.getText();
        if (value.equals("[]")) {
          currentRow.addElement(null);
        } else {
          currentRow.addElement(value);
        }
        valueIndex++;
      }
      skipping = false;
    }
  }

  @Override
  public void onRawValue(String value) {
  }

  @Override
  public void onDocumentEnd() {
  }

  @Override
  public void onValue(String fieldName, ValueKind columnType,
          LogicalType logicalType, Object value) {
    if (failed) {
      return;
    }

    if (nestingDepth > 0) {
      if (!skipping) {
        textBuffer.appendTyped(fieldName, columnType, value);
      }
      return;
    }

    // A null fills its entry's cells. With fieldCounts 3 and fieldSkips 4 at valueIndex 5, three
    // nulls are added and valueIndex becomes 9.
    if (value != null) {
      String text = formatValue(fieldTypes[valueIndex], columnType, value);
      currentRow.addElement(text);
      valueIndex++;
    } else {
      int count = fieldCounts[valueIndex];
      valueIndex += fieldSkips[valueIndex];
      for (int i = 0; i < count; i++) {
        currentRow.addElement(null);
      }
    }
  }

  public void setColumnCount(int value) {
    columnCount = value;
  }

  public void setFieldSkips(int[] value) {
    fieldSkips = value;
  }

  public void setFieldCounts(int[] value) {
    fieldCounts = value;
  }

  public void setArrayFlags(boolean[] value) {
    arrayFlags = value;
  }

  public void setFieldTypes(int[] value) {
    fieldTypes = value;
  }

  // Date and time values become 100-nanosecond ticks counted from 0001-01-01.
  static String formatValue(int typeCode, ValueKind columnType, Object value) {
    if (value == null) {
      return null;
    }

    if (typeCode == BigQueryResultHandler.TYPE_TIMESTAMP) {
      // Microseconds are shifted by EPOCH_OFFSET_MICROS before being scaled to ticks.
      long micros = (long)value + BigQueryResultHandler.EPOCH_OFFSET_MICROS;
      long instance = micros * BigQueryResultHandler.TICKS_PER_MICRO;
      return instance + "";
    }
    if (typeCode == BigQueryResultHandler.TYPE_TIME) {
      long instance = (long)value * BigQueryResultHandler.TICKS_PER_MICRO;
      // TIME values are cut to whole milliseconds.
      instance -= instance % BigQueryResultHandler.TICKS_PER_MILLI;
      return instance + "";
    }
    if (typeCode == BigQueryResultHandler.TYPE_DATE) {
      long instance = ((long)value + BigQueryResultHandler.EPOCH_OFFSET_DAYS) * BigQueryResultHandler.TICKS_PER_DAY;
      return instance + "";
    }
    if (typeCode == BigQueryResultHandler.TYPE_DATETIME) {
      // A stage counter advances at '-', '-', 'T', ':', ':' and '.'; every other character is
      // taken as a digit of the current part.
      String data = (String)value;
      int year = 0, month = 0, day = 0, hour = 0, minute = 0, second = 0;
      int fraction = 0, digits = 6;
      int stage = 0;
      for (int i = 0; i < data.length(); i++) {
        char d = data.charAt(i);
        switch (stage) {
          case 0:
            if (d == '-') {
              stage++;
            } else {
              year = year * 10 + (d - '0');
            }
            break;
          case 1:
            if (d == '-') {
              stage++;
            } else {
              month = month * 10 + (d - '0');
            }
            break;
          case 2:
            if (d == 'T') {
              stage++;
            } else {
              day = day * 10 + (d - '0');
            }
            break;
          case 3:
            if (d == ':') {
              stage++;
            }
            else {
              hour = hour * 10 + (d - '0');
            }
            break;
          case 4:
            if (d == ':') {
              stage++;
            } else {
              minute = minute * 10 + d - '0';
            }
            break;
          case 5:
            if (d == '.') {
              stage++;
            } else {
              second = second * 10 + (d - '0');
            }
            break;
          case 6:
            fraction = fraction * 10 + (d - '0');
            digits--;
            break;
        }
      }
      // The fraction keeps its digit count: ".25" leaves fraction 25 with digits 4, and this loop
      // scales it to 250000 microseconds.
      while (fraction != 0 && digits > 0) {
        fraction = fraction * 10;
        digits--;
      }

      long instance = new DateContext(year, month, day, hour, minute, second).toInstant().toUtcTicks() + (fraction * BigQueryResultHandler.TICKS_PER_MICRO);
      return instance + "";
    }
    // Byte arrays become Base64, or null if encoding throws. CString values are returned
    // unchanged, and anything else uses its string form.
    if (typeCode != BigQueryResultHandler.TYPE_NUMERIC && typeCode != BigQueryResultHandler.TYPE_BIGNUMERIC) {
      if (value instanceof byte[]) {
        try {
          return PlatformUtil.toBase64((byte[])value);
        }
        catch (Exception e) {
          return null;
        }
      }
      if (columnType == ValueKind.CString) {
        return (String)value;
      }
      return value + "";
    }
    // NUMERIC and BIGNUMERIC arrive as bytes, decoded with a scale of 9 or 38.
    int scale = typeCode == BigQueryResultHandler.TYPE_NUMERIC ? 9 : 38;
    return BinaryEncoder.encode((byte[])value, scale).toString();
  }

  /**
   * Internal names never advance valueIndex and never become JSON member names.
   */
  static boolean isInternalName(String value) {
    return value.startsWith("__");
  }

  /**
   * Sets failed so later callbacks return at once; error is null when the row limit was reached.
   */
  private void fail(Exception error) {
    failed = true;
    batchSink.reportError(error);
  }

}
