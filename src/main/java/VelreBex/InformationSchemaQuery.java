/*
 * Rejects every statement routed here: execute always throws an error naming the query text.
 */
package VelreBex;

final class InformationSchemaQuery extends SqlStatement
{
    @Override
    protected Cursor execute() throws Exception {
        throw ErrorFactory.create("INFORMATION_SCHEMA", "The SQL statement '{0}' is not supported.", new Object[] { this.query.getText() });
    }
}
