package DalbeNia;

import java.util.Vector;

/**
 * The connection handlers a command translates its statements with.
 */
public class ConnectionHandlerList {
	protected Vector<ConnectionHandler> handlers = new Vector<ConnectionHandler>();

	public void add(ConnectionHandler handler) {
		handlers.add(handler);
	}
}
