/*
 * Rewrites a simple SELECT whose aggregates use OVER with only PARTITION BY into a query joined to
 * grouped subqueries. rewriteQuery returns null when the query does not fit that shape, and throws
 * when the query already has GROUP BY. For SELECT a, SUM(x) OVER (PARTITION BY a) AS s FROM t, the
 * column becomes a reference to s in SELECT SUM(x) AS s, a FROM t GROUP BY a. That subquery is
 * inner-joined where a equals the subquery's a.
 */
package DalbeNia;

import java.util.ArrayList;
import java.util.List;

/**
 * Query rewriter that turns windowed aggregates (OVER with PARTITION BY only) into
 * joins against grouped subqueries.
 */
class GroupByOverRewriter extends QueryRewriter
{
  public GroupByOverRewriter(ParsedQuery query, TranslationContext translationContext)
  {
    super(query, translationContext);
  }

  @Override
  protected SelectStatement rewriteQuery(ParsedQuery query) throws Exception
  {
    SelectStatement select = query.getStatement().getBody().getSelect();
    if (!(select instanceof SimpleSelect)) {
      return null;
    }

    NodeList columns = select.getColumns();

    List colsWithGroupBy = null;
    for (ColumnExpression column : (NodeList<ColumnExpression>) columns) {
      if (column instanceof AggregateColumn) {
        AggregateColumn aggregate = (AggregateColumn) column;
        if (aggregate.getOver() == null) {
          continue;
        }

        if (colsWithGroupBy == null) {
          colsWithGroupBy = new ArrayList();
        }

        // A single unsupported windowed function cancels the whole rewrite.
        if (!AggregateFunctions.isSupported(aggregate.getFunction())) {
          return null;
        }

        colsWithGroupBy.add(aggregate);
      }
    }

    if (colsWithGroupBy == null) {
      return null;
    }

    NodeList groupByItems = select.getGroupBy();
    if ((groupByItems != null) && (groupByItems.size() > 0)) {
      throw new Exception("Cannot use GROUP BY in a query containing OVER clause.");
    }

    SimpleSelect selectNew = (SimpleSelect) select.clone();
    NodeList columnsNew = selectNew.getColumns();
    List<TableReference> tables = new ArrayList<TableReference>();
    List<Condition> joins = new ArrayList<Condition>();

    for (int i = 0; i < colsWithGroupBy.size(); i++)
    {
      AggregateColumn orig = (AggregateColumn)colsWithGroupBy.get(i);
      OverClause over = orig.getOver();
      NodeList partitions = over.getPartitionBy();
      NodeList orderings = over.getOrderBy();
      // Windows with ORDER BY or a frame, and partitions on anything other than a plain column,
      // leave the query unrewritten.
      if ((orderings != null) && (orderings.size() > 0)) {
        return null;
      }
      if (over.getFrame() != null) {
        return null;
      }

      String alias = orig.getAlias();

      // The index keeps two windows of one function apart: SUM_partition, SUM_partition1.
      String tableName = IdentifierUtil.toIdentifier(orig.getFunction()) + "_partition" + (i > 0 ? String.valueOf(i) : "");

      AggregateColumn aggr = new AggregateColumn(orig.getFunction(), alias, orig.getArguments());

      NodeList selectCols = new NodeList();
      selectCols.add(aggr);

      // Each subquery copies the original SELECT, keeping its sources. Its only column is this
      // aggregate, it is grouped by the partition columns, and its ordering is removed.
      SimpleSelect selectSub = (SimpleSelect) select.clone();
      selectSub.setColumns(selectCols);
      selectSub.setGroupBy(partitions, false);
      selectSub.setOrderBy(new NodeList());

      TableReference ptbl = new TableReference(selectSub, tableName, tableName);

      // Positions in the clone match the original column list, so the aggregate found by identity
      // is replaced at the same index.
      for (int j = 0; j < columns.size(); j++) {
        if (columns.get(j) == orig) {
          ColumnExpression ref = new ColumnReference(ptbl, alias);
          columnsNew.remove(j);
          columnsNew.add(j, ref);
          break;
        }
      }

      List exprJoin = new ArrayList();
      for (Expression partition : (NodeList<Expression>) partitions) {
        if (!(partition instanceof ColumnExpression)) {
          return null;
        }

        ColumnExpression joinColumn = (ColumnExpression) partition.clone();
        ColumnExpression groupColumn = (ColumnExpression) partition.clone();

        selectCols.add(groupColumn);

        BinaryExpression join = new BinaryExpression(joinColumn, Operator.EQUAL, new ColumnReference(ptbl, joinColumn.getAlias()));
        exprJoin.add(join);
      }

      // Partition conditions are joined with AND from left to right; with no partition columns,
      // the condition stays null.
      Condition exprJoinFinal = null;
      if (exprJoin.size() > 0) {
        exprJoinFinal = (Condition)exprJoin.get(0);
        for (int j = 1; j < exprJoin.size(); j++) {
          exprJoinFinal = new BinaryExpression(exprJoinFinal, Operator.AND, (Expression)exprJoin.get(j));
        }
      }

      tables.add(ptbl);
      joins.add(exprJoinFinal);
    }

    // Built from the last subquery backwards, so the first subquery ends up outermost, wrapping
    // the joins of those after it.
    Join join = null;
    for (int i = tables.size() - 1; i >= 0; i--) {
      TableReference table = tables.get(i);
      table = JoinUtil.withJoin(table, join);

      Condition cond = joins.get(i);
      join = new Join(JoinType.INNER, table, cond);
    }

    // The existing sources are chained again from the end. Each keeps the type and condition of
    // the join stored on the table before it, and the subquery joins attach to the last source. A
    // missing join between sources cancels the rewrite.
    NodeList tablesExisting = selectNew.getTables();
    boolean singleSource = tablesExisting.size() == 1;
    for (int i = tablesExisting.size() - 1; i >= 1; i--) {
      TableReference table = (TableReference)tablesExisting.get(i);
      table = JoinUtil.withJoin(table, join);

      TableReference tablePrev = (TableReference)tablesExisting.get(i - 1);
      Join joinPrev = tablePrev.getJoin();
      if (joinPrev == null) {
        return null;
      }

      join = new Join(joinPrev.getType(), table, joinPrev.getCondition());
    }

    TableReference tbl = (TableReference)tablesExisting.get(0);
    tbl = JoinUtil.withJoin(tbl, join);

    selectNew.setColumns(columnsNew);
    selectNew.setSource(tbl);

    // processSource runs only when the original query had exactly one source.
    if (singleSource) {
      processSource(tbl);
    }

    return selectNew;
  }
}
