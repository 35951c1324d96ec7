/*
 * Links handlers into a chain that leads toward a root. run calls this handler's process and puts
 * any Exception into the shared errors list. It then runs the parent with the same context and
 * payload, so handlers further up still run after a failure.
 */
package DalbeNia;

import java.util.List;

public abstract class ChainedHandler implements Handler {
    protected final ChainedHandler parent;
    protected final List<Exception> errors;

    protected ChainedHandler(ChainedHandler parent, List<Exception> errors) {
        this.parent = parent;
        this.errors = errors;
    }

    @Override
    public abstract void process(Context ctx, Payload payload) throws Exception;

    // Runs this handler, collecting any failure, then always runs the parent.
    public void run(Context ctx, Payload payload) {
        try {
            this.process(ctx, payload);
        } catch (Exception e) {
            // With a null list, failures are discarded and the chain simply continues.
            if (this.errors != null) {
                this.errors.add(e);
            }
        } finally {
            if (this.parent != null) {
                this.parent.run(ctx, payload);
            }

        }

    }
}
