package VelreBex;

/**
 * A cell of {@link TypeCodeTable}: the handler of one JDBC type code.
 */
public interface TypeHandler
{
}
