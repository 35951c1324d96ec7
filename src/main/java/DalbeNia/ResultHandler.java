package DalbeNia;

/**
 * Turns the ReadRows responses of one stream into rows for a RowBatchSink. rawValues true
 * flattens records into their member columns; false keeps each record as one JSON text.
 */
interface ResultHandler {
    void setLimit(int limit);

    void setFlushThreshold(int flushThreshold);

    void setRawValues(boolean rawValues);

    void onMessage(BigQueryStorageRequest message);

    void flush() throws CoreException;
}
