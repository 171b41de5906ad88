package VelreBex;

/**
 * The statement kinds under the name the bulk-load and COPY batch operations give them ({@link StatementKind}).
 */
final class StatementType
{
    static final StatementKind INSERT = StatementKind.INSERT;

    private StatementType() { }
}
