package DalbeNia;

import java.util.ArrayList;
import java.util.Vector;

/**
 * Takes the rows of a stream in batches: a handler adds rows to the open batch from getRows and
 * hands it on with commitRows, which appends them to committed. reportError ends the stream,
 * with null when a row limit is reached.
 * Run as a loader, it reads the Storage API stream StorageStreamName from row StartingRow with
 * the SessionStreamHandler that StorageReadSetup put in the "statestore" under that name, and
 * committed rows go to the store's shared "rowbuffer" instead, a page at a time: when a page is
 * full it commits an item (RowCount) to the context and waits for the page to be taken, and the
 * last page is committed when the stream ends. A caller that takes pages while the stream is read
 * runs it on its own thread.
 */
public class RowBatchSink implements MetadataLoader {
    protected final ArrayList<Vector> committed = new ArrayList<Vector>();
    protected ArrayList<Vector> rows;
    protected Exception error;
    protected boolean ended;
    protected ConnectionProperties context;
    protected RowBuffer buffer;

    public ArrayList<Vector> getRows() {
        if (this.rows == null) {
            this.rows = new ArrayList<Vector>();
        }
        return this.rows;
    }

    public ArrayList<Vector> getBatch() throws CoreException {
        return getRows();
    }

    public void commitRows() throws CoreException {
        if (this.rows != null) {
            if (this.buffer == null) {
                this.committed.addAll(this.rows);
            } else {
                for (Vector row : this.rows) {
                    if (this.buffer.isFull()) {
                        commitPage();
                    }
                    this.buffer.add(row);
                }
            }
            this.rows = null;
        }
    }

    public void commitBatch() throws CoreException {
        commitRows();
    }

    public void reportError(Exception ex) {
        this.error = ex;
        this.ended = true;
    }

    @Override
    public String getOperationName() {
        return "";
    }

    @Override
    public void execute(ConnectionProperties context) throws CoreException {
        StateStore store = (StateStore)context.getObject("statestore");
        String streamName = context.getValue("StorageStreamName");
        SessionStreamHandler handler = (SessionStreamHandler)store.get(streamName);
        if (handler == null) {
            throw new CoreException("GoogleBigQuery", "No Storage API read session holds the stream " + streamName + ".");
        }
        this.context = context;
        this.buffer = (RowBuffer)store.get("rowbuffer");
        this.buffer.columns = handler.getColumnIndexes();
        handler.read(this, PlatformUtil.toLong(context.getValue("StartingRow"), 0L), context.getSettings(),
            PlatformUtil.toBoolean(context.getValue("FlattenObjects"), true), this.buffer.pageSize);
        if (this.error instanceof CoreException) {
            throw (CoreException)this.error;
        } else if (this.error != null) {
            throw new CoreException("GoogleBigQuery", PlatformUtil.getErrorMessage(this.error), this.error);
        }
        commitPage();
    }

    /**
     * Tells the context that the buffer holds a page to take.
     */
    private void commitPage() throws CoreException {
        int count = this.buffer.getRows().size();
        if (count > 0) {
            this.context.setValue("RowCount", "" + count);
            this.context.commit();
        }
    }
}
