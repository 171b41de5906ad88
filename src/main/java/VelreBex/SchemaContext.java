package VelreBex;

/**
 * The connection's options for the columns of its results; the data connection hands it with each
 * reply to the column factory.
 */
class SchemaContext
{
}
