/*
 * A rewrite pass that replaces GROUP BY or ORDER BY expressions, chosen by mode, with references
 * to select-list aliases. An expression is replaced when its SettingsHolder key equals the key of
 * an aliased function-call column. For each select node it first runs a NestedRewriteVisitor, then
 * loads the aliased columns into the shared ColumnMatcher. ExpressionRewriter then consults the
 * matcher for each clause expression. For a WrappedNode, the pass recurses into both sides
 * instead.
 */
package VelreBex;

import java.util.ArrayList;
import java.util.List;

final class GroupOrderByRewriter extends RewritePass {

    private final ClauseType mode;

    public GroupOrderByRewriter(RewritePass pred,
            List<Exception> errors,
            ClauseType mode) {
        super(pred, errors);
        this.mode = mode;
    }

    private final ColumnMatcher matcher = new ColumnMatcher();

    @Override
    public void rewriteGroupOrderBy(SelectStatement statement,
            MetadataSource metaSource) throws Exception {
        if (!(statement instanceof ExprNode2)) return;

        if (statement instanceof WrappedNode) {
            rewriteGroupOrderBy(((WrappedNode) statement).getLeft(),
                    metaSource);
            rewriteGroupOrderBy(((WrappedNode) statement).getRight(),
                    metaSource);
            return;
        }
        UnaryNode selectNode = (UnaryNode) statement;
        // Only select nodes with a source are rewritten.
        if (selectNode.getSource() == null) return;

        statement.accept(new NestedRewriteVisitor(this, errors, metaSource));

        // The nested visitor has already run before these early returns, so nested statements are
        // processed even when this node has no clause to rewrite.
        if (mode == ClauseType.GROUPBY
                        && selectNode.getGroupBy().size() == 0) return;
        if (mode == ClauseType.ORDERBY
                        && selectNode.getOrderBy().size() == 0) return;

        ExprList<ExpressionNode> cols =
                new ExprList<ExpressionNode>();
        for (ExpressionNode col : selectNode.getColumns()) {
            // Only aliased columns can be targets, because a match is replaced by
            // ColumnRef(alias).
            if (!col.hasAlias()) continue;
            cols.add(col);
        }

        // Comes after the visitor, which receives this pass, so the shared matcher holds this
        // node's columns when the clause is rewritten.
        matcher.prepareColumns(cols);

        if (mode == ClauseType.GROUPBY) {
            ExprList groupBy = selectNode.getGroupBy();
            for (int i = 0; i < groupBy.size(); i++) {
                Expression expr = (Expression) groupBy.get(i);
                Expression rewritten =
                        ExpressionRewriter.rewrite(expr, null, matcher);
                // Identity comparison: the list is modified only when the rewriter returned a new
                // expression.
                if (rewritten != expr) groupBy.set(i, rewritten);
            }
            // The list is written back with the node's existing group-by modifier flag.
            selectNode.setGroupBy(groupBy, selectNode.hasGroupByModifier());
        }

        if (mode == ClauseType.ORDERBY) {
            ExprList orderByItems = selectNode.getOrderBy();
            for (int i = 0; i < orderByItems.size(); i++) {
                OrderItem item =
                        (OrderItem) orderByItems.get(i);
                Expression expr = item.getExpression();
                Expression rewritten =
                        ExpressionRewriter.rewrite(expr, null, matcher);
                if (rewritten != expr) {
                    // OrderItem is rebuilt so that the direction, nulls ordering and collation
                    // survive the replacement.
                    orderByItems.set(i,
                            new OrderItem(rewritten,
                                    item.getDirection(),
                                    item.getNullsOrder(),
                                    item.getCollation()));
                }
            }
            selectNode.setOrderBy(orderByItems);
        }
    }

    class ColumnMatcher implements ExpressionMatcher {

        private ExprList<ExpressionNode> columns;
        private ArrayList<String> columnKeys;
        private SettingsHolder nameResolver;

        public ColumnMatcher() {
            try {
                // If the settings instance cannot be obtained, nameResolver stays null, and
                // matches and rewrite then leave every expression unchanged.
                nameResolver = SettingsHolder.getInstance();
            } catch (Exception e) {
            }
        }

        public void prepareColumns(
                ExprList<ExpressionNode> cols) {
            columns = cols;
            // columnKeys parallels columns index by index; null marks a column that is not a
            // FunctionCall or whose key could not be computed, so it can never match.
            columnKeys = new ArrayList<String>();
            for (ExpressionNode col : cols) {
                boolean keyed = false;
                try {
                    if (nameResolver != null
                                    && (col instanceof FunctionCall)) {
                        columnKeys.add(nameResolver
                                .keyOf(col));
                        keyed = true;
                    }
                } catch (Exception e) {
                }
                if (!keyed) columnKeys.add(null);
            }
        }

        @Override
        public boolean matches(Expression expr,
                Expression parent) {
            if (nameResolver == null
                            || !(expr instanceof FunctionCall))
                return false;
            String key;
            try {
                key = nameResolver.keyOf(expr);
            } catch (Exception e) {
                return false;
            }
            for (int i = 0; i < columns.size(); i++) {
                String colKey = columnKeys.get(i);
                if (ExceptionFormatter.isNullOrEmpty(colKey))
                    continue;
                if (key.equals(colKey)) return true;
            }
            return false;
        }

        @Override
        public Expression rewrite(
                Expression expr,
                Expression parent) {
            if (nameResolver == null
                            || !(expr instanceof FunctionCall))
                return expr;
            String key;
            try {
                key = nameResolver.keyOf(expr);
            } catch (Exception e) {
                return expr;
            }
            // The first column with an equal key wins, so if two aliased columns share a key, the
            // earlier alias is used.
            for (int i = 0; i < columns.size(); i++) {
                ExpressionNode col = columns.get(i);
                String colKey = columnKeys.get(i);
                if (ExceptionFormatter.isNullOrEmpty(colKey))
                    continue;
                if (key.equals(colKey)) return new ColumnRef(
                        col.getAlias());
            }
            return expr;
        }

    };
}
