/*
 * Rewrites a single-table grouped query into a derived query that aggregates over a subquery built
 * from the original. rewrite checks the statement shape and the grouping support modes, then calls
 * buildAggregate once at root level and, when the original has a WHERE or ORDER BY, a second time
 * around the first result. Each buildAggregate level splits into an inner query and an outer
 * aggregate that share one TableRef, and select items, order, grouping and the condition are
 * remapped between them. The result keeps only the projection items whose alias carries the
 * generated prefix.
 */
package VelreBex;

import java.util.Hashtable;
import java.util.List;

class AggregateRewriter extends QueryRewriteRule {
    /**
     * Aggregate names handed to the remappers at root level only: COUNT maps to SUM, while SUM,
     * MIN and MAX map to themselves; it is filled once when the class loads and only read
     * afterwards.
     */
    private static Hashtable<String, String> aggregateMap;

    static {
        aggregateMap = new Hashtable<String, String>();
        aggregateMap.put("COUNT", "SUM");
        aggregateMap.put("SUM", "SUM");
        aggregateMap.put("MIN", "MIN");
        aggregateMap.put("MAX", "MAX");
    }

    public AggregateRewriter(QueryRewriter rewriter) {
        super(rewriter);
    }

    @Override
    public boolean isPushdownSupported() {return false;}

    @Override
    protected ExprNode2 rewrite(QueryRewriter rewriter, RewriteContext unit) throws Exception {
        SelectStatement selectStmt = rewriter.getStatement();
        // Null means no rewrite; only a UnaryNode that is not a DerivedQuery goes on.
        if (!(selectStmt instanceof UnaryNode)) {
            return null;
        }

        if (selectStmt instanceof DerivedQuery) {
            return null;
        }

        List groupingModes = rewriter.getSupportModes(ClauseType.Grouping);

        // With no declared grouping mode the base rule's rewrite decides instead of this one.
        if (groupingModes == null || groupingModes.size() == 0) {
            return super.rewrite(rewriter, unit);
        }

        // Every mode must be AGGREGATE; a single other mode also hands the query to the base rule.
        for (Object o : groupingModes) {
            if (o != SupportMode.AGGREGATE) {
                return super.rewrite(rewriter, unit);
            }
        }

        UnaryNode querySpec = (UnaryNode) selectStmt;
        ExprList fromlist = querySpec.getFromList();
        // fromItem is null for an empty FROM list, which the check below rejects along with joins
        // and derived sources.
        TableRef fromItem = (fromlist.size() > 0 ? (TableRef) fromlist.get(0) : null);

        // only a single plain table source can be rewritten
        if (fromlist.size() > 1 || fromItem == null || fromItem.isDerived()) {
            return null;
        }

        // The root level keeps the original GROUP BY and moves the original WHERE into the outer
        // query's HAVING.
        DerivedQuery child = buildAggregate(rewriter, querySpec, true, true);
        if(child == null){
            return null;
        }
        // A WHERE or ORDER BY on the original adds a second, non-root level around the first one,
        // built with an empty GROUP BY and without the aggregate map.
        if (querySpec.getWhere() != null || querySpec.getOrderBy().size() > 0) {
            child = buildAggregate(rewriter, child, false, false);
            if (child == null) {
                return null;
            }
        }

        // keep only the generated output columns
        ExprList newSelectItems = new ExprList();
        // Items with no alias or another alias are dropped; the projection list is cleared and
        // refilled in place, so the same list object stays attached to child.
        for (ExpressionNode item : child.getProjection()) {
            if (item.getAlias() != null && item.getAlias().startsWith("HPC0123456789")) {
                newSelectItems.add(item);
            }
        }

        child.getProjection().clear();
        child.getProjection().addAll(newSelectItems);

        return child;
    }

    /**
     * Wraps child twice: query, the inner subquery, gets its own select items rebuilt into
     * subqueryItems, and aggregate, the outer query, reads from query through subqueryRef with
     * items built into aggregateItems. isRoot picks the aggregate map, the GROUP BY remapping and
     * HAVING as the place for the condition; isAggregateOnGroupBy picks the inner query's mode.
     * Returns null when the select items cannot be remapped.
     */
    private static DerivedQuery buildAggregate(QueryRewriter rewriter, UnaryNode child, boolean isRoot,
            boolean isAggregateOnGroupBy) throws Exception {
        // Read from child before the wrappers' WHERE and HAVING are cleared below, so it can be
        // remapped at the end.
        SearchCondition where = child.getWhere();

        DerivedQuery aggregate = new DerivedQuery(child, false, DerivedQuery.Mode.Immediate);

        DerivedQuery query;
        if (isAggregateOnGroupBy) {
            query = new DerivedQuery(child, false, DerivedQuery.Mode.None);
        } else {
            query = new DerivedQuery(child, false, DerivedQuery.Mode.Immediate);
        }
        // Limit, offset and HAVING stay off the inner query; the outer one starts without WHERE
        // and HAVING, which are set from the remapped condition at the end.
        query.setLimit(null);
        query.setOffset(null);
        query.setHaving(null);
        aggregate.setWhere(null);
        aggregate.setHaving(null);

        String subName = child.getAlias();
        String subTable = child.getSource().getName();
        TableRef subqueryRef = new TableRef(query, subName, subTable);
        aggregate.setFrom(subqueryRef);
        // The inner query's existing items are kept here as the remapping source before its list
        // is swapped for the empty subqueryItems.
        ExprList queryItems = query.getSelectItems();
        ExprList aggregateItems = new ExprList();
        aggregate.setSelectItems(aggregateItems);
        ExprList subqueryItems = new ExprList();
        query.setSelectItems(subqueryItems);

        if (!remapSelectItems(rewriter, queryItems, subqueryRef, aggregateItems, subqueryItems, isRoot ? aggregateMap : null,
                aggregate.getProjection())) {
            return null;
        }

        // ORDER BY is read from the inner query and remapped onto the outer one, with the same map
        // choice as the select items.
        aggregate.setOrderBy(SortRemapper.remap(rewriter, query.getOrderBy(), subqueryRef, aggregateItems, subqueryItems, isRoot ? aggregateMap : null, aggregate.getProjection()));

        if (isRoot) {
            // group items missing from the subquery are added to it and referenced by alias
            ExprList groups = query.getGroupBy();
            ExprList remappedGroups = new ExprList();
            for (Expression e : (ExprList<Expression>) groups) {
                if (!(e instanceof ExpressionNode)) {
                    remappedGroups.add(e);
                    continue;
                }

                boolean exists = false;
                boolean asterisk = false;
                ExpressionNode g = (ExpressionNode) e;
                // Both flags scan the whole list: exists when an inner alias matches the group
                // name ignoring case, asterisk when an inner item is named *. Example: GROUP BY
                // region over inner items a AS x and b AS y adds a clone of region to the inner
                // items and groups the outer query by a column reference named region; with a *
                // item present the clone is skipped but the reference is still used.
                for (ExpressionNode subqueryItem : (ExprList<ExpressionNode>) subqueryItems) {
                    if (!exists) {
                        if (StringUtil.equalsIgnoreCase(subqueryItem.getAlias(), g.getName())) {
                            exists = true;
                        }
                    }

                    if (!asterisk) {
                        if (StringUtil.equalsIgnoreCase(subqueryItem.getName(), "*")) {
                            asterisk = true;
                        }
                    }

                }

                if (!exists) {
                    if (!asterisk) {
                        subqueryItems.add((ExpressionNode) g.clone());
                    }

                    remappedGroups.add(new ColumnReference(g.getName()));
                } else {
                    remappedGroups.add(g);
                }
            }
            // The group-by modifier flag is taken from the inner query; a non-root level groups by
            // nothing.
            aggregate.setGroupBy(remappedGroups, query.hasGroupByModifier());
        } else {
            aggregate.setGroupBy(new ExprList<Expression>(), false);
        }

        // Without a WHERE the aggregate is returned with neither HAVING nor WHERE set.
        if (where == null) {
            return aggregate;
        }

        SearchCondition expr = ConditionRemapper.remap(rewriter, where, subqueryRef, aggregateItems, subqueryItems,
                isRoot ? aggregateMap : null, aggregate.getProjection());
        // At root the remapped condition becomes the outer HAVING, otherwise the outer WHERE.
        if (isRoot) {
            aggregate.setHaving(expr);
        } else {
            aggregate.setWhere(expr);
        }
        return aggregate;
    }
}
