/*
 * Walks select statements and rewrites their expressions in place. Any exception is added to the
 * shared errors list instead of propagating. Wrapped nodes recurse into their left and right
 * sides. Any other node is treated as a unary node: each of its first and second expressions goes
 * through one ExpressionRewriter and is replaced by that rewriter's result.
 */
package VelreBex;

import java.util.List;

final class RewriteVisitor extends ExceptionCollector
{
    public RewriteVisitor(final MetadataSource source, final List<Exception> errors) {
        super(PredictionMode.PredictTrue, source, errors);
    }
    
    @Override
    protected void visit(final SelectStatement ss) {
        try {
            rewriteNode((ExprNode2)ss);
        }
        catch (Exception e) {
            this.errors.add(e);
        }
    }
    
    @Override
    protected boolean matches(final SelectStatement ss) {
        return this.shouldVisit(ss);
    }
    
    private static ExprNode2 rewriteNode(final ExprNode2 selectStatement) throws Exception {
        if (selectStatement instanceof WrappedNode) {
            rewriteNode(((WrappedNode)selectStatement).getLeft());
            rewriteNode(((WrappedNode)selectStatement).getRight());
            return selectStatement;
        }
        // A node that is not wrapped is cast here, so any other node type throws and visit records
        // the exception.
        final UnaryNode queryExpr = (UnaryNode)selectStatement;
        final ExpressionRewriter rewriter = new ExpressionRewriter();
        final ExpressionNode first = queryExpr.getFirst();
        if (first != null) {
            rewriter.rewrite(first);
            queryExpr.setFirst((ExpressionNode)rewriter.getResult());
        }
        final ExpressionNode second = queryExpr.getSecond();
        if (second != null) {
            rewriter.rewrite(second);
            queryExpr.setSecond((ExpressionNode)rewriter.getResult());
        }
        return queryExpr;
    }
}
