package VelreBex;

/**
 * Pieces of T-SQL syntax.
 */
final class SqlSyntax
{
    /** Between the parts of a qualified name: [catalog].sys.sp_tables. */
    static final String NAME_SEPARATOR = ".";

    private SqlSyntax()
    {
    }
}
