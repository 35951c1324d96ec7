/*
 * Decodes each streamed read response's serialized Arrow record batch against a flattened schema
 * and appends one Vector per row, holding text or null, to the row list supplied by the sink.
 * Scalar columns become strings. List and struct columns become JSON text through a shared
 * JsonBuilder, or are filled with nulls; in raw mode a struct is instead flattened recursively
 * into several columns. The per-field arrays from the setters must be set before the first
 * message, and cursor walks them in step with the schema. Buffered rows are committed at the flush
 * threshold and by flush; after fail, later messages are ignored.
 */
package DalbeNia;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import com.google.cloud.bigquery.storage.v1beta1.Storage;

class ArrowRowReader implements ResultHandler
{
	/**
	 * Maximum number of rows to append across all batches; -1 means no limit.
	 */
	private int limit;
	/**
	 * Number of buffered rows at or above which onMessage commits them to the sink.
	 */
	private int flushThreshold;
	/**
	 * When true, struct columns are flattened into one entry per member instead of one JSON text.
	 */
	private boolean rawValues;
	private int[] skipCounts;
	private int[] nullCounts;
	private boolean[] jsonFlags;
	private int[] typeCodes;
	private RowBatchSink sink;
	private ArrowSchema schema;
	/**
	 * Row list obtained from the sink; null until the first message and again after each commit,
	 * so the next message fetches a new one.
	 */
	private ArrayList<Vector> rowBuffers;
	private JsonBuilder jsonWriter;
	/**
	 * Rows appended so far across all batches; compared with limit to clamp later batches.
	 */
	private int rowCount;
	/**
	 * Set by fail; once true, onMessage returns without reading anything.
	 */
	private boolean failed;
	/**
	 * Scratch buffer for escaped JSON strings, cleared before each use.
	 */
	private StringBuilder textBuffer;
	/**
	 * Index into the parallel arrays nullCounts, skipCounts, jsonFlags and typeCodes, one entry
	 * per field of the flattened schema. It starts at 1 for each batch and must advance exactly as
	 * the schema is walked.
	 */
	private int cursor;
	
	/**
	 * Defaults are no row limit, raw mode on and a commit every 10000 buffered rows, until the
	 * setters change them.
	 */
	ArrowRowReader(RowBatchSink sink, ArrowSchema schema)
	{
		this.sink = sink;
		this.schema = schema;
		this.limit = -1;		
		this.rowCount = 0;
		this.rawValues = true;
		this.failed = false;
		this.jsonWriter = new JsonBuilder();
		this.flushThreshold = 10000;
		this.textBuffer = new StringBuilder();
	}
	
	/**
	 * Called with null when the row limit is reached and with the caught exception on any decoding
	 * error; either way the sink is told and no further batches are read.
	 */
	private void fail(Exception ex)
	{
		this.failed = true;
		this.sink.reportError(ex);
	}
	
	@Override
	public void setLimit(int limit)
	{
		this.limit = limit;
	}
	
	public void onIgnored(int size)
	{			
	}
	
	@Override
	public void setFlushThreshold(int flushThreshold)
	{
		this.flushThreshold = flushThreshold;
	}
	
	@Override
	public void setRawValues(boolean rawValues)
	{
		this.rawValues = rawValues;
	}
	
	/**
	 * Entries are read at cursor positions, which start at 1 for each batch, so every array needs
	 * an entry for each flattened field position the schema walk reaches.
	 */
	public void setSkipCounts(int[] skipCounts)
	{
		this.skipCounts = skipCounts;
	}
	
	public void setNullCounts(int[] nullCounts)
	{
		this.nullCounts = nullCounts;
	}
	
	public void setJsonFlags(boolean[] value)
	{
		this.jsonFlags = value;
	}
	
	public void setTypeCodes(int[] value)
	{
		this.typeCodes = value;
	}
	
	@Override
	public void onMessage(BigQueryStorageRequest message)
	{
		if (this.failed) return;
		List list;
		
		try
		{
			// The response's serialized record batch is read in two steps: the message header
			// first, then the body, located by the header's metadata, length and offset.
			byte[] buffer = ((Storage.ReadRowsResponse)message.getRequest()).getArrowRecordBatch().getSerializedRecordBatch().toByteArray();
			ArrowMessageReader reader = new ArrowMessageReader(buffer);
			MessageHeader header = reader.readHeader();
			RecordBatch batch = reader.readBatch(header.getMetadata(), header.getBodyLength(), header.getBodyOffset(), this.schema);
			
			// The first column's value count is taken as the batch row count; with a limit it is
			// clamped, e.g. limit 100, rowCount 95 and a 20-row batch give maxRows 5.
			int maxRows = batch.getColumn(0).getValueCount();			
			if (this.limit != -1)
			{
				maxRows = Math.min(maxRows, this.limit - this.rowCount);
			}
			
			// Reaching the limit is reported through fail with null, which also stops all later
			// batches. An empty batch below the limit adds no rows.
			if (this.limit != -1 && this.rowCount == this.limit)
			{
				this.fail(null);
				return;
			}
						
			// The sink's list is fetched lazily and reused across batches until a commit clears
			// it.
			if (this.rowBuffers == null)
			{
				this.rowBuffers = this.sink.getRows();
			}
			
			ArrowColumn column;
			MetadataTable field;
			Vector rowBuffer;
			
			int colCount = batch.getColumnCount();
			// Rows already buffered from earlier batches come first, so row x of this batch sits
			// at x + bufferIndex; with 30 rows buffered, row 0 is at index 30.
			int bufferIndex = this.rowBuffers.size();
			
			// All rows are created before any column is read because values are appended column by
			// column, so each row's entries follow schema order.
			for (int x = 0; x < maxRows; x++)
			{
				rowBuffer = new Vector(colCount);
				this.rowBuffers.add(rowBuffer);
			}
							
			this.cursor = 1;

			for (int i = 0; i < colCount; i++)
			{
				column = batch.getColumn(i);
				field = this.schema.getField(i);
				
				switch(field.readByte())					
				{
					case ArrowType.TYPE_NULL: // NULL
						
						// A NULL column may stand for several flattened positions: each row gets
						// nullCounts[cursor] nulls, and cursor then skips skipCounts[cursor]
						// entries.
						int nullCount = nullCounts[cursor];
						
						for (int x = 0; x < maxRows; x++)
						{
							rowBuffer = this.rowBuffers.get(x + bufferIndex);
							
							for (int y = 0; y < nullCount; y++)
							{
								rowBuffer.add(null);
							}
						}
						
						cursor += skipCounts[cursor];
						
						break;
						
					case ArrowType.TYPE_INT:
					case ArrowType.TYPE_FLOATING_POINT:
					case ArrowType.TYPE_DECIMAL:
						
						for (int x = 0; x < maxRows; x++)
						{
							Object value = column.getValue(x);
							
							rowBuffer = this.rowBuffers.get(x + bufferIndex);
							if (value == null)
							{
								rowBuffer.add(null);								
							}
							else
							{
								// Numbers are stored as their toString text.
								rowBuffer.add("" + value);
							}
						}

						cursor++;
						
						break;
					
					case ArrowType.TYPE_BINARY: // BINARY
						
						byte[] bytes;
						
						for (int x = 0; x < maxRows; x++)
						{
							bytes = (byte[])column.getValue(x);
							
							rowBuffer = this.rowBuffers.get(x + bufferIndex);
							if (bytes == null)
							{
								rowBuffer.add(null);								
							}
							else
							{
								// Binary values are stored as text produced by
								// PlatformUtil.encodeBytes.
								rowBuffer.add(PlatformUtil.encodeBytes(bytes));
							}
						}

						cursor++;
						
						break;						

					case ArrowType.TYPE_UTF8: // STRING
						
						for (int x = 0; x < maxRows; x++)
						{
							String value = (String)column.getValue(x);
							
							rowBuffer = this.rowBuffers.get(x + bufferIndex);
							if (value == null)
							{
								rowBuffer.add(null);								
							}
							else
							{
								rowBuffer.add(value);
							}
						}

						cursor++;
						
						break;

					case ArrowType.TYPE_BOOL: // BOOL
						
						for (int x = 0; x < maxRows; x++)
						{
							Object value = column.getValue(x);
						
							rowBuffer = this.rowBuffers.get(x + bufferIndex);
							if (value == null)
							{
								rowBuffer.add(null);
							}
							else
							{
								if ((boolean)value)
								{
									rowBuffer.add("true");
								}
								else
								{
									rowBuffer.add("false");
								}
							}
						}
						
						cursor++;

						break;
					
					case ArrowType.TYPE_DATE: // DATE
						
						for (int x = 0; x < maxRows; x++)
						{
							Object value = column.getValue(x);
							
							rowBuffer = this.rowBuffers.get(x + bufferIndex);
							if (value == null)
							{
								rowBuffer.add(null);
							}
							else
							{
								// Dates arrive as a day count and are stored as a tick count.
								rowBuffer.add(ArrowRowReader.formatDaysAsTicks(((Integer)value)));
							}
						}
						
						cursor++;
						
						break;

					case ArrowType.TYPE_TIME: // TIME
						
						for (int x = 0; x < maxRows; x++)
						{
							Object value = column.getValue(x);
							
							rowBuffer = this.rowBuffers.get(x + bufferIndex);
							if (value == null)
							{
								rowBuffer.add(null);
							}
							else
							{
								// Times arrive in microseconds and are stored as ticks truncated
								// to whole milliseconds.
								rowBuffer.add(ArrowRowReader.formatMicros((long)value));
							}
						}
						
						cursor++;
						
						break;
					
					case ArrowType.TYPE_TIMESTAMP: // TIMESTAMP
						
						for (int x = 0; x < maxRows; x++)
						{
							Object value = column.getValue(x);
							
							rowBuffer = this.rowBuffers.get(x + bufferIndex);
							if (value == null)
							{
								rowBuffer.add(null);
							}
							else
							{
								// A DATETIME column gives formatted text; any other type gives a
								// tick count.
								if (this.typeCodes[cursor] == BigQueryResultHandler.TYPE_DATETIME)
								{
									value = ArrowRowReader.formatDatetime((long)value);
									rowBuffer.add(value);
								}
								else
								{
									value = ArrowRowReader.formatTicks((long)value);
									rowBuffer.add(value);
								}
							}
						}

						cursor++;

						break;
				
					case ArrowType.TYPE_LIST: // LIST
						
						// Each row restarts at the list's own cursor position, because how far a
						// row advances depends on whether it writes JSON (one entry) or nulls
						// (skipCounts entries).
						int startCursor = cursor;
						
						for (int x = 0; x < maxRows; x++)
						{
							cursor = startCursor;
							
							list = (List)column.getValue(x);

							rowBuffer = this.rowBuffers.get(x + bufferIndex);
							// JSON output is used only when this field's flag is set and the row
							// has a list; an empty list, written as "[]", is stored as null.
							if (this.jsonFlags[cursor] && list != null)
							{
								jsonWriter.reset();
								this.writeJson(field, false, list);
								String text = jsonWriter.getText();
								
								if (text.equals("[]"))
								{
									rowBuffer.add(null);
								}
								else
								{
									rowBuffer.add(text);
								}
								
								cursor++;
							}
							else
							{
								// Without JSON, or for a null list, the row gets
								// nullCounts[cursor] nulls and cursor skips the list's flattened
								// entries.
								nullCount = nullCounts[cursor];
								cursor += skipCounts[cursor];
								
								for (int y = 0; y < nullCount; y++)
								{
									rowBuffer.add(null);
								}
							}
						}

						break;
						
					case ArrowType.TYPE_STRUCT: // STRUCT
						
						// As with lists, each row restarts at the struct's cursor position, since
						// the branches below advance it by different amounts.
						startCursor = cursor;
				
						for (int x = 0; x < maxRows; x++)
						{
							cursor = startCursor;
							list = (List)column.getValue(x);
							
							rowBuffer = this.rowBuffers.get(x + bufferIndex);
							// Raw mode flattens struct members into separate columns recursively.
							// Otherwise the whole struct becomes one JSON text, and "{}" is stored
							// as null. A null struct fills the columns it spans with nulls.
							if (list == null)
							{
								nullCount = nullCounts[cursor];
								cursor += skipCounts[cursor];
								
								for (int y = 0; y < nullCount; y++)
								{
									rowBuffer.add(null);
								}
							}
							else if (this.rawValues)
							{							
								int y = 0;
								
								// Steps past the struct's own entry so each member reads its own
								// entry; appendValue then advances cursor once per member position
								// it fills.
								cursor++;
								for (Object item : list)
								{
									this.appendValue(field.readTableElement(y), item, rowBuffer);
									y++;
								}
							}
							else
							{
								jsonWriter.reset();
								this.writeJson(field, false, list);
								String text = jsonWriter.getText();
								
								if (text.equals("{}"))
								{
									rowBuffer.add(null);
								}
								else
								{
									rowBuffer.add(text);
								}
								
								// After JSON output, skipCounts moves cursor past the struct and
								// all its nested entries at once.
								cursor += skipCounts[cursor];
							}
						}						
						
						break;
						
					default:
										
						break;				
				}
			}
						
			// Only rows actually appended count toward the limit.
			this.rowCount += maxRows;
			
			// The threshold is checked against all buffered rows, not just this batch, so a commit
			// may follow several small batches.
			if (this.rowBuffers.size() >= this.flushThreshold)
			{
				this.sink.commitRows();
				this.rowBuffers = null;
			}
		}
		catch(Exception ex)
		{
			this.fail(ex);
		}
	}
	
	@Override
	public void flush() throws CoreException
	{
		// Commits only when rows are buffered; an empty or never-fetched list leaves the sink
		// untouched.
		if (this.rowBuffers != null && this.rowBuffers.size() > 0)
		{
			this.sink.commitRows();
		}
	}
	
	/**
	 * Appends one struct member in raw mode and recurses into nested structs; each branch advances
	 * cursor by exactly the positions its value fills. A null value or NULL type fills
	 * nullCounts[cursor] nulls and skips skipCounts[cursor]. An unsupported type throws, which
	 * onMessage turns into fail.
	 */
	private void appendValue(MetadataTable field, Object value, Vector rowBuffer) throws Exception
	{
		if (value == null || field.readByte() == ArrowType.TYPE_NULL) // NULL
		{
				int nullCount = nullCounts[cursor];
				cursor += skipCounts[cursor];
				
				for (int x = 0; x < nullCount; x++)
				{
					rowBuffer.add(null);
				}
			
				return;
		}

		long longValue = 0L;
		
		switch(field.readByte())
		{
			case ArrowType.TYPE_INT:
			case ArrowType.TYPE_FLOATING_POINT:
			case ArrowType.TYPE_DECIMAL:
				
				rowBuffer.add("" + value);
				cursor++;
				
				break;
			
			case ArrowType.TYPE_BINARY: // BINARY
				
				rowBuffer.add(PlatformUtil.encodeBytes((byte[])value));
				cursor++;
				
				break;
			
			case ArrowType.TYPE_UTF8: // STRING
				
				rowBuffer.add((String)value);
				cursor++;
				
				break;

			case ArrowType.TYPE_BOOL: // BOOLEAN
				
				if ((boolean)value)
				{
					rowBuffer.add("true");
				}
				else
				{
					rowBuffer.add("false");
				}
				cursor++;

				break;
			
			case ArrowType.TYPE_DATE: // DATE
				
				rowBuffer.add(ArrowRowReader.formatDaysAsTicks(((Integer)value)));
				cursor++;
				
				break;
				
			case ArrowType.TYPE_TIME: // TIME
				
				rowBuffer.add(ArrowRowReader.formatMicros((long)value));
				cursor++;
				
				break;
			
			case ArrowType.TYPE_TIMESTAMP: // TIMESTAMP
				
				if (this.typeCodes[cursor] == BigQueryResultHandler.TYPE_DATETIME)
				{
					value = ArrowRowReader.formatDatetime((long)value);
					rowBuffer.add(value);
				}
				else
				{
					value = ArrowRowReader.formatTicks((long)value);
					rowBuffer.add(value);
				}

				cursor++;
				
				break;

			case ArrowType.TYPE_LIST: // LIST
				
				int nullCount = this.nullCounts[cursor];
				// Lists inside flattened structs follow the same JSON flag as top-level lists:
				// without it they become nulls over their span.
				if (this.jsonFlags[cursor] == false)
				{
					cursor += skipCounts[cursor];
					for (int x = 0; x < nullCount; x++)
					{
						rowBuffer.add(null);
					}
					
					return;
				}
					
				jsonWriter.reset();
				writeJson(field, false, value);

				String text = jsonWriter.getText();
				
				if (text.equals("[]"))
				{
					rowBuffer.add(null);
				}
				else
				{
					rowBuffer.add(text);
				}
					
				cursor++;

				break;

			// A nested struct steps past its own entry and then appends each member in order, so
			// its members take consecutive columns in the row.
			case ArrowType.TYPE_STRUCT: // STRUCT
				
				cursor++;
				
				int i = 0;
				List list = (List)value;

				for (Object item : list)
				{
					this.appendValue(field.readTableElement(i), item, rowBuffer);
					i++;
				}

				break;
			
			default: //Not yet supported types
				
				throw new CoreException("BigQuery", "Arrow type " + field.readByte() + " is not supported");
		}
	}
	
	/**
	 * Writes value as JSON into the shared jsonWriter without touching cursor. Struct members pass
	 * writeName true so they become named properties, while list elements and the top-level value
	 * are written unnamed. A null value of any supported type is written as JSON null.
	 */
	private void writeJson(MetadataTable field, boolean writeName, Object value) throws Exception
	{
		String name = null;
		Object item = null;
		
		switch (field.readByte())
		{
			case ArrowType.TYPE_NULL: //NULL
				
				 name = (writeName) ? field.readString() : null;
				 jsonWriter.writeValue(name, "null");
				 
				 break;

			case ArrowType.TYPE_INT:
			case ArrowType.TYPE_FLOATING_POINT:
			case ArrowType.TYPE_DECIMAL:
				
				name = (writeName) ? field.readString() : null;
				jsonWriter.writeValue(name, (value == null) ? "null" : value.toString());
				 
				break;
			
			case ArrowType.TYPE_BINARY: // BINARY
				
				name = (writeName) ? field.readString() : null;
				jsonWriter.writeValue(name, (value == null) ? "null" : "\"" + PlatformUtil.encodeBytes((byte[])value) + "\"");
				
				break;			
			
			case ArrowType.TYPE_UTF8: // STRING
				
				name = (writeName) ? field.readString() : null;
				if (value != null)
				{
					// The shared buffer is cleared first, so it holds only this string's escaped
					// form when read below.
					textBuffer.setLength(0);
					PlatformUtil.appendJsonString((String)value, true, textBuffer);
				}
				
				jsonWriter.writeValue(name, (value == null) ? "null" : textBuffer.toString());
								
				break;
				
			case ArrowType.TYPE_BOOL: // BOOL
				
				String boolText;
				
				if (value == null)
				{
					boolText = "null";
				}
				else 
				{
					if ((boolean)value)
					{
						boolText = "true";
					}
					else
					{
						boolText = "false";
					}
				}
				
				name = (writeName) ? field.readString() : null;
				jsonWriter.writeValue(name, boolText);
				
				break;
			
			case ArrowType.TYPE_DATE: // DATE
				
				// Days are turned into seconds, e.g. value 2 gives 172800, then formatted as a
				// quoted yyyy-MM-dd text.
				DateContext dateValue = (value == null) ? null : DateContext.fromSeconds(((int)value) * 86400L, false);
				name = (writeName) ? field.readString() : null;
				jsonWriter.writeValue(name, (value == null) ? "null" : "\"" + dateValue.format("yyyy-MM-dd") + "\"");
				
				break;
			
			case ArrowType.TYPE_TIME: // TIME
					
				// Integer division by MICROS_PER_SECOND drops the sub-second part before
				// formatting as HH:mm:ss.
				dateValue = (value == null) ? null : DateContext.fromSeconds(((long)value / BigQueryResultHandler.MICROS_PER_SECOND), false);
				name = (writeName) ? field.readString() : null;
				jsonWriter.writeValue(name, (value == null) ? "null" : "\"" + dateValue.format("HH:mm:ss") + "\"");
				
				break;
				
			case ArrowType.TYPE_TIMESTAMP: // TIMESTAMP
				
				dateValue = (value == null) ? null : DateContext.fromSeconds(((long)value / BigQueryResultHandler.MICROS_PER_SECOND), false);
				name = (writeName) ? field.readString() : null;
				jsonWriter.writeValue(name, (value == null) ? "null" : "\"" + dateValue.toString() + "\"");
				
				break;
			
			case ArrowType.TYPE_LIST: // LIST
					
				if (value == null)
				{
					jsonWriter.writeValue((writeName) ? field.readString() : null, "null");
					break;
				}
				// A named list is written as a name with a null value, then the array is opened.
				if (writeName)
				{
					jsonWriter.writeValue(field.readString(), null);
				}
					
				jsonWriter.beginArray();
				for (Object child : (List)value)
				{
					// Every element uses the list's single child metadata at index 0.
					this.writeJson(field.readTableElement(0), false, child);
				}
					
				jsonWriter.endArray();
				
				break;

			case ArrowType.TYPE_STRUCT: // STRUCT
			
				if (value == null)
				{
					jsonWriter.writeValue((writeName) ? field.readString() : null, "null");
					break;
				}
				if (writeName)
				{
					jsonWriter.writeValue(field.readString(), null);
				}
		
				jsonWriter.beginObject();
				
				int i = 0;
				List list = (List)value;

				for (Object child : list)
				{
					// Members are matched to metadata by position, so the list order must follow
					// the struct's field order.
					this.writeJson(field.readTableElement(i), true, child);
					i++;
				}				

				jsonWriter.endObject();
				
				break;
				
			default: //Not yet supported types
				
				throw new CoreException("BigQuery", "Arrow type " + field.readByte() + " is not supported");
		}
	}
	
	/**
	 * Shifts the microsecond value by EPOCH_OFFSET_MICROS, converts it to ticks, and formats it
	 * with six fractional digits.
	 */
	public static String formatDatetime(long tDate)
	{
		DateContext value = new DateContext((tDate + BigQueryResultHandler.EPOCH_OFFSET_MICROS) * BigQueryResultHandler.TICKS_PER_MICRO, false, true);
		return value.format("yyyy-MM-dd HH:mm:ss.FFFFFF");
	}	
	
	/**
	 * Same tick count as formatDatetime, returned as a decimal number text instead of a formatted
	 * date.
	 */
	public static String formatTicks(long tDate)
	{
		return "" + ((tDate + BigQueryResultHandler.EPOCH_OFFSET_MICROS) * BigQueryResultHandler.TICKS_PER_MICRO);
	}	

	/**
	 * Converts microseconds to ticks, then subtracts the remainder modulo TICKS_PER_MILLI so the
	 * result is a whole number of milliseconds.
	 */
	public static String formatMicros(long value)
	{
		value *= BigQueryResultHandler.TICKS_PER_MICRO;
		value = value - (value % BigQueryResultHandler.TICKS_PER_MILLI);
		return "" + value;
	}

	/**
	 * Shifts the day count by EPOCH_OFFSET_DAYS before scaling to ticks, so day 0 maps to the
	 * offset's day, not tick 0.
	 */
	public static String formatDaysAsTicks(int value)
	{
		return "" + (value + BigQueryResultHandler.EPOCH_OFFSET_DAYS) * BigQueryResultHandler.TICKS_PER_DAY;
	}		
}
