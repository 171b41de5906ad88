package VelreBex;

/**
 * The connection's options for the columns of its results: how their types are described. The data
 * connection hands it with each reply to the column factory.
 */
class SchemaContext extends TypeInfoProvider
{
}
