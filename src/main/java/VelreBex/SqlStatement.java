package VelreBex;

/**
 * A statement of the driver's own engine (a REPLICATE, a query it runs itself), the one a status table
 * serves.
 */
abstract class SqlStatement
{
}
