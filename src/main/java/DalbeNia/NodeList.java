package DalbeNia;

import java.util.ArrayList;

/**
 * An ordered list of syntax-tree nodes. It renders as its items separated by ", ", and clone()
 * copies every node in it.
 */
public class NodeList<T> extends ArrayList<T> {
	@Override
	public Object clone() {
		NodeList<T> copy = (NodeList<T>) super.clone();
		for (int i = 0; i < copy.size(); i++) {
			copy.set(i, (T) SqlNode.copy(copy.get(i)));
		}
		return copy;
	}

	@Override
	public String toString() {
		StringBuilder sql = new StringBuilder();
		for (int i = 0; i < size(); i++) {
			if (i > 0) sql.append(", ");
			sql.append(get(i));
		}
		return sql.toString();
	}
}
