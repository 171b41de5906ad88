package VelreBex;

/**
 * The base of the SQL dialects (SqlDialect), under the name the dialect of a REPLICATE target
 * (JtdsDriverAdapter) gives it.
 */
public abstract class DialectBase extends SqlFormatter
{
}
