package DalbeNia;

import java.util.ArrayList;
import java.util.Vector;

/**
 * Takes the rows of a stream in batches: a handler adds rows to the open batch from getRows and
 * hands it on with commitRows, which appends them to committed. reportError ends the stream,
 * with null when a row limit is reached.
 */
public class RowBatchSink {
    protected final ArrayList<Vector> committed = new ArrayList<Vector>();
    protected ArrayList<Vector> rows;
    protected Exception error;
    protected boolean ended;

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
            this.committed.addAll(this.rows);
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
}
