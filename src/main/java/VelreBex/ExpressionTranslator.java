/*
 * Contract that turns a parsed Expression into a StatementHandler, possibly throwing.
 */
package VelreBex;

public interface ExpressionTranslator
{
    StatementHandler translate(final Expression expression) throws Exception;
}
