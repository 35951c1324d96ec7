package DalbeNia;

/**
 * The window of an aggregate: OVER (PARTITION BY ... ORDER BY ... frame). Its lists are empty,
 * never null; the frame is its SQL text, or null when there is none.
 */
public class OverClause extends SqlNode {
	private NodeList partitionBy;
	private NodeList orderBy;
	private String frame;

	public OverClause(NodeList partitionBy, NodeList orderBy, String frame) {
		this.partitionBy = partitionBy == null ? new NodeList() : partitionBy;
		this.orderBy = orderBy == null ? new NodeList() : orderBy;
		this.frame = frame;
	}

	public NodeList getPartitionBy() {
		return partitionBy;
	}

	public NodeList getOrderBy() {
		return orderBy;
	}

	public Object getFrame() {
		return frame;
	}

	@Override
	public Object clone() {
		OverClause copy = (OverClause) super.clone();
		copy.partitionBy = (NodeList) copy(partitionBy);
		copy.orderBy = (NodeList) copy(orderBy);
		return copy;
	}

	@Override
	protected void rewriteChildren(ExpressionRewriter rewriter) throws Exception {
		rewrite(partitionBy, rewriter);
	}

	@Override
	public String toString() {
		StringBuilder sql = new StringBuilder();
		if (partitionBy.size() > 0) sql.append("PARTITION BY ").append(partitionBy);
		if (orderBy.size() > 0) sql.append(sql.length() > 0 ? " " : "").append("ORDER BY ").append(orderBy);
		if (frame != null) sql.append(sql.length() > 0 ? " " : "").append(frame);
		return "OVER (" + sql + ")";
	}
}
